/*
 * Runs third-party sign-in end to end: a login-screen button opens WebViewActivity, authorizeAs
 * feeds the authorization redirect to its WebView client, and a first-time account detours through
 * RegActivity before the web screen and then the login screen finish with RESULT_OK. signInWith
 * holds that chain, in which each returnResult passes a finished screen's result to the screen
 * that started it, so the calls follow the order the screens finish in. Each test takes a fresh
 * random login from name.
 */
package com.ralrorix.wandamovie.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.ralrorix.wandamovie.AppTest;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.activity.LoginActivity;
import com.ralrorix.wandamovie.activity.RegActivity;
import com.ralrorix.wandamovie.activity.WebViewActivity;
import com.ralrorix.wandamovie.bean.User;
import com.ralrorix.wandamovie.manager.UserManager;

import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Signing in with a Sina, QQ or RenRen account, through the sign-in service's stand-in. */
public class SnsSignInTest extends AppTest {

    /**
     * Plays the sign-in service's page, which Robolectric's WebView does not load: the named user
     * authorizes the app there, and the page's redirect, with the token, reaches the WebView's client.
     */
    public static void authorizeAs(WebViewActivity web, String login) throws Exception {
        android.webkit.WebView view = web.findViewById(R.id.web_view_layout_core_webview);
        // authorizePage receives the URL the WebView was last asked to load, together with the
        // login, and returns the redirect URL.
        String redirect = authorizePage(shadowOf(view).getLastLoadedUrl(), login);
        // Only onPageStarted is called, with a null favicon, so the client has to act on the
        // redirect from there.
        shadowOf(view).getWebViewClient().onPageStarted(view, redirect, null);
    }

    /** The whole sign-in from the login screen's button; the login screen once it has finished. */
    private static LoginActivity signInWith(int button, String login, boolean newUser) throws Exception {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(screen.findViewById(button));
        WebViewActivity web = started(WebViewActivity.class).get();
        authorizeAs(web, login);
        if (newUser) {
            // For a new account the web screen starts the profile form; waiting on its next
            // started activity keeps the form from being read too early.
            waitFor("the profile form", () -> shadowOf(web).peekNextStartedActivity() != null);
            RegActivity reg = started(RegActivity.class).get();
            // The form arrives with the service login already in the nickname.
            assertEquals(login, ((EditText) reg.findViewById(R.id.edtNickname)).getText().toString());
            ((EditText) reg.findViewById(R.id.edtEmail)).setText(login + "@example.com");
            ((EditText) reg.findViewById(R.id.edtPassword)).setText("secret3");
            // A null e-mail keeps the address and password typed just above and skips the avatar
            // pick, since fillRegistration leaves those steps out for null.
            SignInTest.fillRegistration(reg, null, null, login);
            click(reg.findViewById(R.id.btnRight));
            waitFor("the sign-in with the profile", reg::isFinishing);
            returnResult(reg, web);
        }
        waitFor("the service's sign-in", web::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        returnResult(web, screen);
        waitFor("the token for the service", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return screen;
    }

    /**
     * Six characters of a random UUID after sns, for example sns3f2a9c, so logins differ between
     * runs.
     */
    private static String name() {
        return "sns" + UUID.randomUUID().toString().substring(0, 6);
    }

    @Test
    public void aNewSinaUserFillsTheProfileAndIsSignedIn() throws Exception {
        String login = name();
        signInWith(R.id.btnLoginSina, login, true);
        User user = UserManager.getInstance().getUser();
        assertEquals(login, user.getName());
        assertTrue(user.isBindSina());
        assertTrue(user.getAvatar().startsWith("http"));
    }

    @Test
    public void aReturningSinaUserGoesStraightIn() throws Exception {
        String login = name();
        signInWith(R.id.btnLoginSina, login, true);
        int id = UserManager.getInstance().getUser().getId();
        // Clearing UserManager and the stored preferences leaves the app as a guest, so the second
        // pass must sign in again; the same id shows the service login found the existing account.
        UserManager.getInstance().clear();
        com.ralrorix.wandamovie.utils.PreferenceUtil.getInstance().clear();
        signInWith(R.id.btnLoginSina, login, false);
        assertEquals(id, UserManager.getInstance().getUser().getId());
    }

    @Test
    public void aNewQQUserIsSignedIn() throws Exception {
        String login = name();
        signInWith(R.id.btnLoginQQ, login, true);
        assertTrue(UserManager.getInstance().getUser().isBindQQ());
        assertFalse(UserManager.getInstance().isGuest());
    }

    @Test
    public void aNewRenRenUserIsSignedIn() throws Exception {
        String login = name();
        signInWith(R.id.btnLoginRenren, login, true);
        assertTrue(UserManager.getInstance().getUser().isBindRenRen());
        assertEquals(login, UserManager.getInstance().getUser().getName());
    }
}
