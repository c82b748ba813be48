package com.ralrorix.wandamovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralrorix.wandamovie.activity.LoginActivity;
import com.ralrorix.wandamovie.activity.MainPathActivity;
import com.ralrorix.wandamovie.activity.SplashActivity;
import com.ralrorix.wandamovie.bean.User;
import com.ralrorix.wandamovie.host.Host;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.task.OAuth2AccessTokenTask;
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
import org.robolectric.RuntimeEnvironment;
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
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(task -> {
            RUNNING.incrementAndGet();
            WORKERS.execute(() -> {
                try {
                    task.run();
                } finally {
                    RUNNING.decrementAndGet();
                }
            });
        });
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

    /** The app's background tasks (AsyncTask) not yet done, counted from their hand-over. */
    private static final java.util.concurrent.atomic.AtomicInteger RUNNING = new java.util.concurrent.atomic.AtomicInteger();
    private static final java.util.concurrent.ExecutorService WORKERS = java.util.concurrent.Executors.newCachedThreadPool();

    /** Runs the main thread until the app's tasks are all done and their answers handled. */
    protected static void settle() {
        waitFor("the app's tasks", () -> RUNNING.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    protected static String newEmail() {
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    /** A new account, made through the app's own sign-up task, never signed in yet. */
    protected static String signUpOnly(String name, String email, String password, String gender) {
        OAuth2SignUpTask task = new OAuth2SignUpTask(email, password, name, gender, "631152000", null);
        task.run();
        assertEquals(task.getResponse().toString(), 200, task.getResponse().getStatusCode());
        return email;
    }

    /** A new account as registering makes it: signed up, then signed in once (the token grant). */
    protected static String signUp(String name, String email, String password, String gender) {
        signUpOnly(name, email, password, gender);
        OAuth2AccessTokenTask token = new OAuth2AccessTokenTask();
        token.setGrantType("password");
        token.setEmail(email);
        token.setPassword(password);
        token.run();
        assertEquals(token.getResponse().toString(), 200, token.getResponse().getStatusCode());
        return email;
    }

    /**
     * Plays a sign-in service's page (Robolectric's WebView loads none): the named user authorizes
     * the app, and the page's redirect, which carries the token, is returned.
     */
    protected static String authorizePage(String page, String login) throws java.io.IOException {
        java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(page + "&login=" + login)
                .openConnection();
        conn.setInstanceFollowRedirects(false);
        assertEquals(302, conn.getResponseCode());
        return conn.getHeaderField("Location");
    }

    /** A Sina account authorized for the app, its token kept as the authorize screen keeps it. */
    protected static void authorizeSina(String login) throws java.io.IOException {
        java.util.HashMap<String, String> values = com.ralrorix.wandamovie.utils.URLUtil.parseUrl(
                authorizePage(com.ralrorix.wandamovie.oauth.sina.SinaOAuth.buildOAuth2Url(), login));
        com.ralrorix.wandamovie.oauth.sina.SinaAccessToken token = UserManager.getInstance().getSinaToken();
        token.setAccessToken(values.get("access_token"));
        token.setRemindIn(Long.parseLong(values.get("expires_in")));
        token.setUserId(values.get("uid"));
    }

    /** A status posted to Sina (with a picture file, or none) by the authorized account: the Weibo stream's. */
    protected static void postWeibo(String text, java.io.File picture) {
        com.ralrorix.wandamovie.task.BaseTask task;
        if (picture == null) {
            com.ralrorix.wandamovie.task.SinaStatusesUpdateTask update = new com.ralrorix.wandamovie.task.SinaStatusesUpdateTask();
            update.setText(text);
            task = update;
        } else {
            com.ralrorix.wandamovie.task.SinaStatusesUploadTask upload = new com.ralrorix.wandamovie.task.SinaStatusesUploadTask();
            upload.setText(text);
            upload.setFilePath(picture.getAbsolutePath());
            task = upload;
        }
        task.run();
        assertEquals(task.getResponse().toString(), 200, task.getResponse().getStatusCode());
    }

    /** A tap: the click, then what it posts to the main thread (dialogs answer through it). */
    protected static void click(View view) {
        assertTrue("cannot click " + view, view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger held on the list's row at that position past the long-press time, then lifted. */
    protected static void longPress(android.widget.ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 480);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 200));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                android.view.MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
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

    /** The launcher as a user starts it: SplashActivity (a guest token for a guest), then the main screen. */
    protected static MainPathActivity startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("the splash to move on", splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainPathActivity.class.getName(), next.getComponent().getClassName());
        MainPathActivity main = Robolectric.buildActivity(MainPathActivity.class, next).setup().get();
        waitFor("the first module's screen", () -> find(main, R.id.pull_to_refresh_view_layout_list) != null);
        return main;
    }

    /** A tap on the side menu's channel with that id (1 Weibo ... 9 settings). */
    protected static void openChannel(MainPathActivity main, int channelId) {
        android.widget.ListView menu = main.findViewById(R.id.lstMenu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((com.ralrorix.wandamovie.bean.GridViewItem) menu.getAdapter().getItem(i)).getItemId() == channelId) {
                menu.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no channel " + channelId);
    }

    /** The screen the module on show embeds. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T embedded(MainPathActivity main) {
        try {
            java.lang.reflect.Field field = MainPathActivity.class.getDeclaredField("mLocalActivityManager");
            field.setAccessible(true);
            return (T) ((android.app.LocalActivityManager) field.get(main)).getCurrentActivity();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen the app started last (from any screen), built and shown. */
    protected static <T extends Activity> ActivityController<T> started(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Hands a finished screen's result back to the screen that started it for one. */
    protected static void returnResult(Activity child, Activity parent) {
        assertTrue("the screen has not finished", child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The dialog a screen has just asked for (showDialog), built as Android builds it, through
     * onCreateDialog(id, args): Robolectric calls only onCreateDialog(id), and so misses a screen
     * that builds its dialogs in the first.
     */
    protected static android.app.AlertDialog dialogAskedFor(Activity activity, int id) {
        Dialog dialog = org.robolectric.util.ReflectionHelpers.callInstanceMethod(activity, "onCreateDialog",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, id),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.os.Bundle.class, null));
        dialog.show();
        return (android.app.AlertDialog) dialog;
    }

    /** Moves the focus to the view, as a touch does; Robolectric's Activity.getCurrentFocus only knows it so. */
    protected static void focus(Activity activity, View view) {
        view.requestFocus();
        shadowOf(activity).setCurrentFocus(view);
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
