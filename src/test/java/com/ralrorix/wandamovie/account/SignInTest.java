/*
 * Drives e-mail sign-in and registration through the real login and registration screens under
 * Robolectric, with accounts prepared beforehand by the inherited signUp and signUpOnly helpers.
 * Each test types into fields, clicks, then polls with waitFor until a screen finishes or shows a
 * toast or dialog, and passes a finished screen's result back to the screen that started it with
 * returnResult. Outcomes are read from the UserManager singleton, whose guest flag and current
 * user the sign-in changes. fillRegistration is shared with SnsSignInTest, which passes a null
 * e-mail to fill only the nickname, sex and birthday.
 */
package com.ralrorix.wandamovie.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrorix.wandamovie.AppTest;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.activity.LoginActivity;
import com.ralrorix.wandamovie.activity.MainPathActivity;
import com.ralrorix.wandamovie.activity.RegActivity;
import com.ralrorix.wandamovie.bean.User;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.utils.FormatUtil;
import com.ralrorix.wandamovie.view.WheelView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Signing in with e-mail and password, and registering. */
public class SignInTest extends AppTest {

    @Test
    public void theMenuSignsInAndShowsTheUser() {
        String email = signUp("影迷甲", newEmail(), "secret1", "m");
        MainPathActivity main = startApp();
        click(main.findViewById(R.id.btnLogin));
        LoginActivity login = started(LoginActivity.class).get();
        ((EditText) login.findViewById(R.id.edtAccount)).setText(email);
        ((EditText) login.findViewById(R.id.edtPassword)).setText("secret1");
        click(login.findViewById(R.id.btnLogin));
        // The login screen finishing marks the end of the sign-in; returnResult hands its result
        // to the main screen before the menu's name label is read.
        waitFor("the sign-in", login::isFinishing);
        returnResult(login, main);

        assertFalse(UserManager.getInstance().isGuest());
        assertEquals("影迷甲", text(main.getWindow().getDecorView(), R.id.txvUserName));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        String email = signUp("影迷乙", newEmail(), "secret1", "f");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtAccount)).setText(email);
        ((EditText) login.findViewById(R.id.edtPassword)).setText("wrong-password");
        click(login.findViewById(R.id.btnLogin));
        // A refusal changes nothing to wait on, so the test waits for the latest toast to match
        // this string resource.
        String refused = login.getString(R.string.sdk_login_account_or_password_is_error);
        waitFor("the refusal", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // A refused sign-in leaves the screen open and UserManager still a guest.
        assertFalse(login.isFinishing());
        assertTrue(UserManager.getInstance().isGuest());
    }

    @Test
    public void aFirstSignInGoesOnToCompleteTheProfile() {
        String email = signUpOnly("新影迷", newEmail(), "secret1", "m");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtAccount)).setText(email);
        ((EditText) login.findViewById(R.id.edtPassword)).setText("secret1");
        click(login.findViewById(R.id.btnLogin));
        waitFor("the sign-in", login::isFinishing);
        // With an account from signUpOnly the login screen finishes with result code 106 rather
        // than RESULT_OK, and hands over the account's user in the extra_user extra.
        assertEquals(106, shadowOf(login).getResultCode());
        assertEquals("新影迷", ((User) shadowOf(login).getResultIntent().getSerializableExtra("extra_user")).getName());
    }

    @Test
    public void registeringSignsTheNewAccountIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.btnReg));
        RegActivity reg = started(RegActivity.class).get();
        String email = newEmail();
        fillRegistration(reg, email, "secret2", "新注册");
        click(reg.findViewById(R.id.btnRight));
        waitFor("the sign-up", reg::isFinishing);
        // The registration screen's result, passed back to the login screen, is what lets that
        // screen finish with RESULT_OK.
        returnResult(reg, login);
        waitFor("the sign-in", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        User user = UserManager.getInstance().getUser();
        assertEquals("新注册", user.getName());
        assertEquals("m", user.getGender());
        // The stored birthday must equal FormatUtil's conversion of 1990, 5, 20, the date set on
        // the wheels in fillRegistration.
        assertEquals(FormatUtil.parseBirthdayBySeconds(1990, 5, 20), user.getBirthday());
        assertTrue(user.getAvatar().contains("origin"));
    }

    @Test
    public void anEmailAlreadyTakenIsPointedOut() {
        String email = signUp("老影迷", newEmail(), "secret1", "m");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.btnReg));
        RegActivity reg = started(RegActivity.class).get();
        EditText edtEmail = reg.findViewById(R.id.edtEmail);
        // Focus enters the e-mail field and then leaves it for the password field; the dialog
        // titled with the e-mail check string is awaited after that move.
        focus(reg, edtEmail);
        edtEmail.setText(email);
        focus(reg, reg.findViewById(R.id.edtPassword));
        waitFor("the e-mail check", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(reg.getString(R.string.sdk_reg_check_email),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    /** Fills the form as a user does: the fields, the sex, the birthday wheel and an avatar picked from the gallery. */
    static void fillRegistration(RegActivity reg, String email, String password, String nickname) throws Exception {
        // Focus starts on the nickname, so typing the e-mail below does not move focus into or out
        // of the e-mail field.
        focus(reg, reg.findViewById(R.id.edtNickname));
        // The password is filled only with an e-mail, and the same condition guards the avatar
        // steps below.
        if (email != null) {
            ((EditText) reg.findViewById(R.id.edtEmail)).setText(email);
            ((EditText) reg.findViewById(R.id.edtPassword)).setText(password);
        }
        ((EditText) reg.findViewById(R.id.edtNickname)).setText(nickname);
        click(reg.findViewById(R.id.layoutSex));
        AlertDialog sex = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(sex).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        click(sex.getButton(AlertDialog.BUTTON_POSITIVE));

        click(reg.findViewById(R.id.layoutBirthday));
        AlertDialog birthday = ShadowAlertDialog.getLatestAlertDialog();
        ((WheelView) birthday.findViewById(R.id.wvYear)).setCurrentItem(1990 - 1963);
        ((WheelView) birthday.findViewById(R.id.wvMonth)).setCurrentItem(4);
        ((WheelView) birthday.findViewById(R.id.wvDay)).setCurrentItem(19);
        // The wheels are zero-based: year index 1990 - 1963 = 27, month index 4 and day index 19
        // select 1990, 5 and 20, so the label must read 1990-5-20.
        click(birthday.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("1990-5-20", ((TextView) reg.findViewById(R.id.txvBirthday)).getText().toString());

        if (email != null) {
            click(reg.findViewById(R.id.layoutAvatar));
            // Item 1 starts a gallery pick; its intent is taken next and answered with the URI of
            // a fresh, empty temp PNG.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            Intent gallery = shadowOf(reg).getNextStartedActivity();
            File picture = File.createTempFile("gallery", ".png");
            shadowOf(reg).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            // The gallery answer must lead to a crop request, answered with a 180 by 180 bitmap in
            // the data extra.
            Intent crop = shadowOf(reg).getNextStartedActivity();
            assertEquals("com.android.camera.action.CROP", crop.getAction());
            Bitmap cropped = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
            shadowOf(reg).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
            File avatar = avatarFile(reg);
            // The form is complete only once the avatar file at RegActivity's path exists.
            waitFor("the avatar to be saved", avatar::exists);
        }
    }

    /**
     * Reads the path in RegActivity's private avatarUrl field by reflection and wraps it as a
     * File; a null value makes the File constructor throw NullPointerException.
     */
    private static File avatarFile(RegActivity reg) throws Exception {
        java.lang.reflect.Field field = RegActivity.class.getDeclaredField("avatarUrl");
        field.setAccessible(true);
        return new File((String) field.get(reg));
    }
}
