package com.ralrorix.wandamovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralrorix.wandamovie.activity.LoginActivity;
import com.ralrorix.wandamovie.bean.User;
import com.ralrorix.wandamovie.host.Host;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.task.OAuth2SignUpTask;
import com.ralrorix.wandamovie.task.UsersShowTask;
import com.ralrorix.wandamovie.xmpp.XmppManager;

import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * What every test stands on: the host's set-up, the app's singletons back to a fresh start (the
 * JVM outlives one test's application), and driving the app against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static final String[][] SINGLETONS = {
        {"manager.CacheManager", "instance"}, {"manager.NotificationManager", "mInstance"},
        {"manager.MessageManager", "mInstance"}, {"notification.CustomNotification", "mInstance"},
        {"utils.AsyncImageLoader", "asyncImageLoader"}, {"utils.AsyncImageLoaderNew", "asyncImageLoaderNew"},
        {"activity.MainPathActivity", "activity"},
    };

    @Before
    public void startFresh() throws Exception {
        Host.prepare();
        UserManager.getInstance().clear();
        for (String[] singleton : SINGLETONS) {
            java.lang.reflect.Field field = Class.forName("com.ralrorix.wandamovie." + singleton[0])
                    .getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        if (XmppManager.getConnection() != null) {
            XmppManager.getConnection().disconnect();
            XmppManager.setConnection(null);
        }
    }

    /** Runs the main thread (and its clock) until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static String newEmail() {
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    /** A new account, made through the app's own sign-up task. */
    protected static String signUp(String name, String email, String password, String gender) {
        OAuth2SignUpTask task = new OAuth2SignUpTask(email, password, name, gender, "631152000", null);
        task.run();
        assertEquals(task.getResponse().toString(), 200, task.getResponse().getStatusCode());
        return email;
    }

    /** Signs in through the login screen, as a user does; the signed-in user. */
    protected static User signIn(String email, String password) {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = login.get();
        ((TextView) activity.findViewById(R.id.edtAccount)).setText(email);
        ((TextView) activity.findViewById(R.id.edtPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        waitFor("the sign-in", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        login.destroy();
        return UserManager.getInstance().getUser();
    }

    /** Another user's account, seen from the server (users/show). */
    protected static User showUser(int id) {
        UsersShowTask task = new UsersShowTask();
        task.setUserId(String.valueOf(id));
        task.run();
        return new User(task.getResponse().asJsonObject());
    }

    protected static JSONObject json(Response response) {
        return response.asJsonObject();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The view with that id under root, looking inside embedded screens too (findViewById stops at them). */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, int id) {
        if (root.getId() == id) {
            return (T) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static <T extends View> T find(Activity activity, int id) {
        return find(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) find(root, id)).getText().toString();
    }
}
