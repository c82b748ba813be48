/*
 * Runs the app under Robolectric against the stub server, with the helpers of AppTest, to check
 * logging out from settings, leaving by the back key, the version check on start, the position
 * report and the login screen's link to the other client. The tests make their own accounts, sign
 * in through the login screen and start the app from its splash, so each depends on the earlier
 * steps of the same flow.
 */
package com.ralrorix.wandamovie.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.ListView;

import com.ralrorix.wandamovie.AppTest;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.activity.LoginActivity;
import com.ralrorix.wandamovie.activity.MainPathActivity;
import com.ralrorix.wandamovie.activity.PopularizeWebViewActivity;
import com.ralrorix.wandamovie.activity.SplashActivity;
import com.ralrorix.wandamovie.bean.User;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.task.SearchUsersTask;
import com.ralrorix.wandamovie.task.UsersUpdateLocationTask;
import com.ralrorix.wandamovie.utils.PreferenceUtil;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Logging out, exiting, the update check, the location report and the other client's page. */
public class SessionTest extends AppTest {

    @Test
    public void logOutFromSettingsGoesBackToTheSplashAsAGuest() {
        // A signed-up and signed-in user is needed so that logging out has a session to end.
        String email = signUp("要退出", newEmail(), "secret1", "f");
        signIn(email, "secret1");
        MainPathActivity main = startApp();
        openChannel(main, 9);
        ListView settings = find(main, R.id.settings_layout_settings_listview);
        // Row 5 of the settings list (channel 9) is the row whose tap this test expects to log
        // out.
        settings.performItemClick(null, 5, 5);
        started(SplashActivity.class);
        // Logging out must remove the stored user and leave the manager holding a guest.
        assertNull(PreferenceUtil.getInstance().getString("user_json"));
        assertTrue(UserManager.getInstance().isGuest());
    }

    @Test
    public void theBackKeyAsksThenExits() {
        MainPathActivity main = startApp();
        // The back key on the main screen opens the exit confirmation rather than closing at once.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.exit_app), shadowOf(exit).getTitle());
        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows everything, so only leaving the JVM is refused; checkExit throws
        // instead, which keeps the test alive and carries the status in the message.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(exit.getButton(AlertDialog.BUTTON_POSITIVE));
            fail("the app did not exit");
        } catch (SecurityException exited) {
            // Confirming must end the process with status 0.
            assertEquals("exit 0", exited.getMessage());
        } finally {
            // The previous manager is put back even on failure so later tests can exit and set
            // managers normally.
            System.setSecurityManager(previous);
        }
        assertTrue(main.isFinishing());
    }

    private static void installedVersion(String versionName) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Changes the version name the package manager reports for the app, which the update check
        // compares with the server's.
        shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .versionName = versionName;
    }

    @Test
    public void anOlderVersionIsOfferedTheUpdate() {
        // An older installed version should make the start-up check show the update notice.
        installedVersion("0.9.0");
        MainPathActivity main = startApp();
        String title = main.getString(R.string.new_version_app);
        waitFor("the update notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
    }

    @Test
    public void theSameVersionIsOfferedNothing() throws Exception {
        startApp();
        // settle waits for every background task and its answer, so a late update notice would be
        // seen.
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog == null || !RuntimeEnvironment.getApplication().getString(R.string.new_version_app)
                .equals(shadowOf(dialog).getTitle()));
    }

    @Test
    public void theStartReportsThePositionTheNearbyListsUse() {
        String emailA = signUp("定位甲", newEmail(), "secret1", "m");
        signIn(emailA, "secret1");
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        // A's position reaches the server through the app's start; B's is sent directly 0.01
        // degree of latitude further north.
        here.setLatitude(39.9042);
        here.setLongitude(116.4074);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(here);
        startApp();

        String emailB = signUp("定位乙", newEmail(), "secret1", "f");
        signIn(emailB, "secret1");
        UsersUpdateLocationTask report = new UsersUpdateLocationTask();
        report.setLat("39.9142");
        report.setLng("116.4074");
        report.run();
        // Polls because A's report is sent by a background task; 0.01 degree of latitude is about
        // 1.11 km, the distance expected from B, the user signed in last.
        waitFor("A's position on the server", () -> {
            SearchUsersTask search = new SearchUsersTask();
            search.setKeyWord("定位甲");
            search.run();
            java.util.List<User> found = User.constructUsers(json(search.getResponse()));
            return !found.isEmpty() && Math.abs(found.get(0).getDistance() - 1.11) < 0.01;
        });
        // The first fix ends the wait: the app asks for no more positions.
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void theOtherClientLinkOpensItsPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.txvLoginOther));
        // The tap posts the start of the page screen; its WebView must have loaded the other
        // client's page.
        PopularizeWebViewActivity page = started(PopularizeWebViewActivity.class).get();
        assertEquals("http://m.nduoa.com/search?q=ralrorix",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.mWebView)).getLastLoadedUrl());
    }
}
