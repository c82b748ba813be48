/*
 * Tests notifications for a user who has a follow and a comment waiting. The followedAndCommented
 * helper sets up both accounts and the buzz, and fills the fields the tests read. Notifications
 * are fetched once as the app starts, then counted on the badges and kept in NotificationManager.
 * The notification screen, embedded in the main screen, lists unread ones by default. A tap opens
 * a target chosen by type and drops the item from the unread list. A long press deletes one, and
 * the options menu clears them all.
 */
package com.ralrorix.wandamovie.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.ralrorix.wandamovie.AppTest;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.activity.BuzzDetailActivity;
import com.ralrorix.wandamovie.activity.GoldCoinActivity;
import com.ralrorix.wandamovie.activity.MainPathActivity;
import com.ralrorix.wandamovie.activity.NearByFansActivity;
import com.ralrorix.wandamovie.activity.NotificationActivity;
import com.ralrorix.wandamovie.activity.WeiboDetailActivity;
import com.ralrorix.wandamovie.activity.ZoneActivity;
import com.ralrorix.wandamovie.bean.Buzz;
import com.ralrorix.wandamovie.bean.Notification;
import com.ralrorix.wandamovie.bean.User;
import com.ralrorix.wandamovie.manager.NotificationManager;
import com.ralrorix.wandamovie.people.PeopleTest;
import com.ralrorix.wandamovie.task.CommentsCreateTask;
import com.ralrorix.wandamovie.task.NotificationsUnreadTask;
import com.ralrorix.wandamovie.task.StatusesUpdateTask;
import com.ralrorix.wandamovie.zone.ZoneTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Notifications: fetched at the start, unread and all, a tap's target by type, deleting. */
public class NotificationTest extends AppTest {

    /**
     * These fields are filled by followedAndCommented and stay null in any test that does not call
     * it.
     */
    private String myEmail;
    private User me;
    private User visitor;
    private String buzzId;

    /** Me with a buzz, then a visitor who follows me and comments on it: two notifications for me. */
    private void followedAndCommented() throws Exception {
        myEmail = signUp("被通知", newEmail(), "secret1", "f");
        me = signIn(myEmail, "secret1");
        StatusesUpdateTask post = new StatusesUpdateTask();
        post.setText("我的点滴");
        post.run();
        // The buzz id is kept so the comment can target it and the buzz-detail intent can be
        // checked against it.
        buzzId = json(post.getResponse()).getString("id");
        visitor = signIn(signUp("来访者", newEmail(), "secret1", "m"), "secret1");
        // The visitor is signed in at this point, so the follow and the comment come from the
        // visitor and the notifications go to me.
        PeopleTest.follow(me);
        CommentsCreateTask comment = new CommentsCreateTask();
        comment.setType("1");
        comment.setSourceId(buzzId);
        comment.setText("评论一下");
        comment.run();
        assertEquals(200, comment.getResponse().getStatusCode());
        // Signing me in last makes me the current user, so startApp fetches my notifications.
        signIn(myEmail, "secret1");
    }

    private static NotificationActivity notifications(MainPathActivity main) {
        click(main.findViewById(R.id.btnNotify));
        // The notify button embeds the notification screen in the main screen, and embedded
        // returns it.
        return embedded(main);
    }

    private static ListView list(NotificationActivity screen) {
        return screen.findViewById(R.id.notification_layout_notifications_listview);
    }

    /**
     * Returns the first index whose notification has this type; a missing type fails the test.
     */
    private static int position(ListView list, String type) {
        for (int i = 0; i < list.getCount(); i++) {
            if (type.equals(((Notification) list.getItemAtPosition(i)).getType())) {
                return i;
            }
        }
        throw new AssertionError("no notification of type " + type);
    }

    /** MENU on the main screen, then 清空 in the menu the notification screen offers, and OK. */
    private static void clearAll(MainPathActivity main, NotificationActivity screen) {
        // The key goes to the main screen, but the menu is read from the embedded screen, which
        // supplies it. Its first item must be the clear action before it runs and the confirm
        // dialog is accepted.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Menu menu = shadowOf(screen).getOptionsMenu();
        assertEquals(screen.getString(R.string.clean_notifications), menu.getItem(0).getTitle().toString());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private static void tap(ListView list, String type) {
        int at = position(list, type);
        list.performItemClick(null, at, at);
        settle();
    }

    @Test
    public void notificationsFetchedAtTheStartAreKeptAndCounted() throws Exception {
        followedAndCommented();
        MainPathActivity main = startApp();
        settle();
        // Both the follow and the comment count as unread.
        assertEquals("2", text(main.getWindow().getDecorView(), R.id.txvNnotifyUnreadCount));
        // The Weibo module's badge counts them too.
        assertEquals("2", text(main.getWindow().getDecorView(), R.id.txvNewMsgCount));
        assertEquals(View.VISIBLE, find(main, R.id.txvNewMsgCount).getVisibility());
        // The manager holds both notifications under my id after the start-up fetch.
        assertEquals(2, NotificationManager.getInstance().getNotifications(String.valueOf(me.getId()), false).size());
        // Fetched once: the server hands them out no more.
        NotificationsUnreadTask again = new NotificationsUnreadTask();
        again.run();
        assertEquals(0, json(again.getResponse()).getJSONArray("notifications").length());
    }

    @Test
    public void theModuleButtonSwitchesBetweenUnreadAndAllAndLeavesThePeopleAlone() throws Exception {
        followedAndCommented();
        MainPathActivity main = startApp();
        settle();
        // The channel at index 4 embeds the people screen, which the last asserts check is left
        // untouched.
        openChannel(main, 4);
        NearByFansActivity people = embedded(main);
        NotificationActivity screen = notifications(main);
        ListView list = list(screen);
        assertEquals(2, list.getCount());
        // Tapping the follow opens the follower's zone and marks it read, so the unread list drops
        // from 2 to 1.
        tap(list, "4");
        assertEquals(1, list.getCount());
        assertEquals(ZoneActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // The first click shows all notifications and relabels the button to point back to unread;
        // the second click returns to the single unread one.
        click(find(main, R.id.btnRight));
        assertEquals(2, list(screen).getCount());
        assertEquals(screen.getString(R.string.unreaded), text(main.getWindow().getDecorView(), R.id.btnRight));
        click(find(main, R.id.btnRight));
        assertEquals(1, list(screen).getCount());
        // No dialog 1008 and a hidden search layout on the people screen show that the button's
        // clicks stayed with the notification screen.
        assertNull(shadowOf(people).getDialogById(1008));
        assertEquals(View.GONE, people.findViewById(R.id.search_layout).getVisibility());
    }

    @Test
    public void aTapOpensTheTargetOfItsType() throws Exception {
        followedAndCommented();
        // The list then holds four: the follow, the comment, one of type 3 left by earnPoints, and
        // the type-13 reply added below.
        ZoneTest.earnPoints();
        // A reply to my Weibo comment, as the server sends it.
        NotificationManager.getInstance().addNotification(Notification.constructNotifications(new JSONObject(
                "{notifications: [{id: '900000', type: '13', text: '回复了你的微博评论', source_id: '4242', readed: 'false', sended_at: '1797600000',"
                + " receiver_id: '" + me.getId() + "'}]}")).get(0));
        MainPathActivity main = startApp();
        settle();
        ListView list = list(notifications(main));
        assertEquals(4, list.getCount());

        tap(list, "4");
        Intent zone = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ZoneActivity.class.getName(), zone.getComponent().getClassName());
        // The zone opens on the visitor, the one who followed.
        assertEquals(visitor.getId(), zone.getIntExtra("extra_user_id", 0));

        tap(list, "5");
        Intent buzz = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BuzzDetailActivity.class.getName(), buzz.getComponent().getClassName());
        // The buzz detail screen gets the commented buzz itself as a serializable extra.
        assertEquals(buzzId, String.valueOf(((Buzz) buzz.getSerializableExtra("extra_buzz")).getId()));

        tap(list, "3");
        assertEquals(GoldCoinActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        tap(list, "13");
        Intent weibo = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WeiboDetailActivity.class.getName(), weibo.getComponent().getClassName());
        assertEquals("4242", weibo.getStringExtra("weibo_id"));
        // Each of the four taps marked one read, so nothing is left unread.
        assertEquals(0, list.getCount());
    }

    @Test
    public void oneIsDeletedThenAllAreClearedAndAnEmptyListIsNotSent() throws Exception {
        followedAndCommented();
        MainPathActivity main = startApp();
        settle();
        NotificationActivity screen = notifications(main);
        ListView list = list(screen);
        int at = position(list, "4");
        // The long press raises a confirm dialog; accepting it deletes the follow and leaves the
        // comment, of type 5.
        longPress(list, at);
        // The long press only asks to delete: the tap's target does not open as well.
        assertEquals(null, shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        settle();
        assertEquals(1, list.getCount());
        assertEquals("5", ((Notification) list.getItemAtPosition(0)).getType());

        // Clearing empties both the screen's list and what the manager keeps for me.
        clearAll(main, screen);
        settle();
        assertEquals(0, list.getCount());
        assertEquals(0, NotificationManager.getInstance().getNotifications(String.valueOf(me.getId()), true).size());

        // A second clear with nothing left ends in the no-notifications toast, and no confirm
        // dialog is accepted in the test.
        clearAll(main, screen);
        assertEquals(screen.getString(R.string.no_notifications_to_clean), ShadowToast.getTextOfLatestToast());
    }
}
