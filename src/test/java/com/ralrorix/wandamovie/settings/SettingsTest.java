/*
 * Tests the settings screen embedded in the main activity. Each test taps a row of the settings
 * list by position, usually answers the dialog it opens through ok(), and then checks the stored
 * preference, a toast, the file system or the server. Rows 0, 1, 3 and 4 are used in turn for
 * picture mode, password, cache clearing and feedback. The two authorization tests skip the list:
 * they start from the post screen or the share dialog, drive WebViewActivity with
 * SnsSignInTest.authorizeAs, and check what UserManager kept.
 */
package com.ralrorix.wandamovie.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorix.wandamovie.AppTest;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.account.SnsSignInTest;
import com.ralrorix.wandamovie.activity.DragImageActivity;
import com.ralrorix.wandamovie.activity.MainPathActivity;
import com.ralrorix.wandamovie.activity.PublishStatusActivity;
import com.ralrorix.wandamovie.activity.SettingsActivity;
import com.ralrorix.wandamovie.activity.SuggestionFeedbacksActivity;
import com.ralrorix.wandamovie.activity.WebViewActivity;
import com.ralrorix.wandamovie.activity.WeiboDetailActivity;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.task.CountsPointsTask;
import com.ralrorix.wandamovie.task.OAuth2AccessTokenTask;
import com.ralrorix.wandamovie.utils.ImageSDCard;
import com.ralrorix.wandamovie.utils.PreferenceUtil;
import com.ralrorix.wandamovie.weibo.WeiboTest;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings: the list, picture loading, the password, the cache, feedback, authorizing accounts. */
public class SettingsTest extends AppTest {

    /**
     * Opens channel 9 and returns the activity embedded in the main screen, typed as
     * SettingsActivity by the caller's assignment.
     */
    private static SettingsActivity settings(MainPathActivity main) {
        openChannel(main, 9);
        return embedded(main);
    }

    /**
     * Clicks with a null view. Idling the main looper runs the posted work, so the dialog or
     * activity opened by the row exists when the caller looks for it.
     */
    private static void tapRow(SettingsActivity settings, int position) {
        ((ListView) settings.findViewById(R.id.settings_layout_settings_listview)).performItemClick(null, position, position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Presses the positive button of the most recent AlertDialog. If no dialog has been shown, the
     * latest dialog is null and the call throws.
     */
    private static void ok() {
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void theListShowsEverySetting() {
        SettingsActivity settings = settings(startApp());
        ListView list = settings.findViewById(R.id.settings_layout_settings_listview);
        String[] names = settings.getResources().getStringArray(R.array.settings_list);
        // There must be one row per entry in R.array.settings_list. Row 3's view is built through
        // the adapter to compare its label.
        assertEquals(names.length, list.getCount());
        assertEquals(names[3], ((TextView) list.getAdapter().getView(3, null, list)
                .findViewById(R.id.listitem_settings_layout_name_textview)).getText().toString());
    }

    @Test
    public void thePictureModeIsKeptAndTheViewersFollowItFromTheNextStart() {
        SettingsActivity settings = settings(startApp());
        tapRow(settings, 0);
        // Choosing item 1 stores 1 under LOAD_PIC_KEY at once, while WeiboTopicApp.APP.LoadPic
        // stays 0 until the application is created again.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ok();
        assertEquals(1, PreferenceUtil.getInstance().getInt(SettingsActivity.LOAD_PIC_KEY));
        assertEquals(0, WeiboTopicApp.APP.LoadPic);

        // The next start reads it; off Wi-Fi, a viewer then asks before it loads.
        RuntimeEnvironment.getApplication().onCreate();
        // Calling onCreate again reads the stored preference into LoadPic.
        assertEquals(1, WeiboTopicApp.APP.LoadPic);
        Intent picture = new Intent(RuntimeEnvironment.getApplication(), DragImageActivity.class)
                .putExtra("url", "http://api.weibo.com/pictures/one.png");
        DragImageActivity viewer = Robolectric.buildActivity(DragImageActivity.class, picture).setup().get();
        // With LoadPic at 1, the viewer must have created dialog id 1039 during setup.
        assertNotNull(shadowOf(viewer).getDialogById(1039));
    }

    @Test
    public void aChangedPasswordIsTheOneThatSignsIn() throws Exception {
        String email = signUp("改密码", newEmail(), "secret1", "m");
        signIn(email, "secret1");
        SettingsActivity settings = settings(startApp());
        tapRow(settings, 1);
        // The dialog is kept so its fields can be filled after the empty attempt. The later ok()
        // calls still reach it as the latest dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Pressing OK with both fields empty must give the input_new_password toast.
        ok();
        settle();
        assertEquals(settings.getString(R.string.input_new_password), ShadowToast.getTextOfLatestToast());

        ((EditText) shadowOf(dialog).getView().findViewById(R.id.dialogitem_settings_layout_new_password_edittext)).setText("secret2");
        ((EditText) shadowOf(dialog).getView().findViewById(R.id.dialogitem_settings_layout_new_password_again_edittext)).setText("secret3");
        // Two different values, secret2 and secret3, must give password_inconsistent, and the
        // dialog is reused for the next try.
        ok();
        assertEquals(settings.getString(R.string.password_inconsistent), ShadowToast.getTextOfLatestToast());

        ((EditText) shadowOf(dialog).getView().findViewById(R.id.dialogitem_settings_layout_new_password_again_edittext)).setText("secret2");
        // Matching values are sent to the server, and settle waits for the success toast.
        ok();
        settle();
        assertEquals(settings.getString(R.string.update_password_success), ShadowToast.getTextOfLatestToast());

        // Asks for a token with the old password directly. Any status other than 200 passes, and
        // then the new password must sign in.
        OAuth2AccessTokenTask old = new OAuth2AccessTokenTask();
        old.setGrantType("password");
        old.setEmail(email);
        old.setPassword("secret1");
        old.run();
        assertFalse(old.getResponse().getStatusCode() == 200);
        signIn(email, "secret2");
    }

    @Test
    public void clearingTheCacheDeletesTheCachedImages() throws Exception {
        // Creates an empty file inside the image cache directory. mkdirs creates the directory,
        // because it may not exist in a fresh test environment.
        File cached = new File(ImageSDCard.IMAGE_PATH, "cached.png");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        SettingsActivity settings = settings(startApp());
        tapRow(settings, 3);
        ok();
        // Clearing finishes asynchronously, and the success toast marks the end before the file is
        // checked.
        waitFor("the cache cleared",
                () -> settings.getString(R.string.setting_clear_cache_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() {
        SettingsActivity settings = settings(startApp());
        tapRow(settings, 4);
        SuggestionFeedbacksActivity feedback = started(SuggestionFeedbacksActivity.class).get();
        ((EditText) feedback.findViewById(R.id.suggestion_feedback_layout_email_edittext)).setText("fan@example.com");
        click(feedback.findViewById(R.id.btnRight));
        assertEquals(feedback.getString(R.string.main_about_suggest_error_empty_email), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.suggestion_feedback_layout_text_edittext)).setText("希望多些影评");
        click(feedback.findViewById(R.id.btnRight));
        // The activity finishing marks a successful send, and the success toast is checked after
        // it.
        waitFor("the feedback sent", feedback::isFinishing);
        assertEquals(feedback.getString(R.string.main_about_suggest_submit_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAccountAuthorizedFromThePostScreenIsKeptAndBound() throws Exception {
        signIn(signUp("同步者", newEmail(), "secret1", "m"), "secret1");
        // PublishStatusActivity is built directly. Tapping its QQ Weibo sync icon starts the
        // authorization web view.
        Activity post = Robolectric.buildActivity(PublishStatusActivity.class).setup().get();
        click(post.findViewById(R.id.iv_sync_to_qq_weibo));
        WebViewActivity web = started(WebViewActivity.class).get();
        SnsSignInTest.authorizeAs(web, "sync" + WeiboTest.tag());
        waitFor("the binding", web::isFinishing);
        assertEquals(web.getString(R.string.sdk_webview_bind_success), ShadowToast.getTextOfLatestToast());
        // A bound account is confirmed on the server through CountsPointsTask, whose points field
        // must read "100".
        assertTrue(UserManager.getInstance().getQQToken().isAccessTokenValid());
        CountsPointsTask points = new CountsPointsTask();
        points.run();
        assertEquals("100", json(points.getResponse()).getString("points"));
    }

    @Test
    public void aGuestsAuthorizationFromTheShareDialogIsKeptUnbound() throws Exception {
        // Only Sina is authorized and nobody signs in, so the user stays a guest. Item 4 of the
        // share dialog then starts the web authorization.
        authorizeSina("guestshare" + WeiboTest.tag());
        String text = "guest share " + WeiboTest.tag();
        postWeibo(text, null);
        WeiboDetailActivity detail = WeiboTest.openDetail(startApp(), text);
        click(detail.findViewById(R.id.txvShareButton));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        WebViewActivity web = started(WebViewActivity.class).get();
        SnsSignInTest.authorizeAs(web, "guestqq" + WeiboTest.tag());
        // For a guest, authorizeAs must finish the web view with RESULT_OK and authorize_success
        // instead of bind_success, keep a valid QQ token, and leave isGuest true.
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertEquals(web.getString(R.string.sdk_webview_authorize_success), ShadowToast.getTextOfLatestToast());
        assertTrue(UserManager.getInstance().getQQToken().isAccessTokenValid());
        assertTrue(UserManager.getInstance().isGuest());
    }
}
