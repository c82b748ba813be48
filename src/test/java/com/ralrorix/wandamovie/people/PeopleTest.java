/*
 * Robolectric tests of the people lists. Each test seeds users with BuzzTest.userAt at given
 * coordinates, starts the app through AppTest and opens a channel, then drives the views and polls
 * until the list's adapter holds the expected names. The public helpers position and follow let
 * other tests find a user row by name, or create a follow directly with FriendshipsCreateTask
 * without going through the screens. The filter test installs a JVM-wide ResponseCache to record
 * request URIs, and stopWatching removes it after every test so the recorder cannot reach later
 * tests.
 */
package com.ralrorix.wandamovie.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralrorix.wandamovie.AppTest;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.activity.MainPathActivity;
import com.ralrorix.wandamovie.activity.MyFansActivity;
import com.ralrorix.wandamovie.activity.ZoneActivity;
import com.ralrorix.wandamovie.bean.User;
import com.ralrorix.wandamovie.buzz.BuzzTest;
import com.ralrorix.wandamovie.task.FriendshipsCreateTask;
import com.ralrorix.wandamovie.weibo.WeiboTest;

import java.io.IOException;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The people lists: nearby, search and filter, followed, recommended, followers. */
public class PeopleTest extends AppTest {

    /**
     * Scans the adapter in order and returns the index of the first User row whose name equals
     * name, or -1. Non-User rows are skipped. A null adapter also gives -1, so waitFor conditions
     * can poll a list that has not loaded yet without a null pointer.
     */
    public static int position(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof User && name.equals(((User) item).getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Runs the follow request synchronously as whichever account is current. Any status other than
     * 200 fails the test, so callers either get the follow or an assertion error.
     */
    public static void follow(User user) {
        FriendshipsCreateTask task = new FriendshipsCreateTask();
        task.setUserId(String.valueOf(user.getId()));
        task.run();
        assertEquals(200, task.getResponse().getStatusCode());
    }

    /** The module's button, then a choice of its popup: search or filter. */
    private static void popup(MainPathActivity main, int choice) {
        // The latest popup is read from the application shadow, so the click on btnRight must
        // already have shown the popup for the menu lookup to find the choice view.
        click(find(main, R.id.btnRight));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        click(menu.findViewById(choice));
    }

    @Test
    public void nearbyPeopleAreOrderedByDistanceAndOpenTheirZone() {
        // The unique tag keeps these names apart from users left by earlier runs. Near and far
        // differ by 0.5 degrees of latitude at the same longitude, and the third user sits at
        // -45.01, only 0.01 from near.
        String near = "近人" + WeiboTest.tag();
        String far = "远人" + WeiboTest.tag();
        BuzzTest.userAt(near, -45.0, 170.0);
        BuzzTest.userAt(far, -45.5, 170.0);
        BuzzTest.userAt("找人", -45.01, 170.0);
        MainPathActivity main = startApp();
        openChannel(main, 4);
        ListView list = find(main, R.id.pull_to_refresh_view_layout_list);
        // The list fills asynchronously, so both rows must be present before their indices are
        // compared.
        waitFor("the people", () -> position(list, near) >= 0 && position(list, far) >= 0);
        assertTrue(position(list, near) < position(list, far));
        int at = position(list, near);
        // The clicked row must start ZoneActivity with the same User passed as the serializable
        // extra "extra_user".
        list.performItemClick(null, at, at);
        ZoneActivity zone = started(ZoneActivity.class).get();
        assertEquals(near, ((User) zone.getIntent().getSerializableExtra("extra_user")).getName());
    }

    @Test
    public void peopleAreSearchedByKeyword() {
        // Only the first user's name contains the tag, which is the keyword typed below.
        String tag = WeiboTest.tag();
        BuzzTest.userAt("搜我" + tag, 30.0, 120.0);
        BuzzTest.userAt("别人", 30.0, 120.0);
        MainPathActivity main = startApp();
        openChannel(main, 4);
        popup(main, R.id.fans_search);
        assertEquals(View.VISIBLE, find(main, R.id.search_layout).getVisibility());
        // The keyword is typed: the keys go through the main screen to the embedded search box.
        find(main, R.id.fans_search_content).requestFocus();
        // tag() is the eight characters before the first hyphen of a UUID, so it contains only hex
        // digits and the letters a to f. All of these exist on the virtual keyboard, so getEvents
        // returns a down and an up event for each character.
        for (android.view.KeyEvent key : android.view.KeyCharacterMap.load(android.view.KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(tag.toCharArray())) {
            main.dispatchKeyEvent(key);
        }
        // Confirms that the key events reached the search EditText before the search is started.
        assertEquals(tag, ((EditText) find(main, R.id.fans_search_content)).getText().toString());
        click(find(main, R.id.search_img));
        ListView list = find(main, R.id.pull_to_refresh_view_layout_list);
        // The condition holds only when the adapter has exactly two rows and the tagged user is at
        // index 0.
        waitFor("the match", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && position(list, "搜我" + tag) == 0);
    }

    /**
     * URIs recorded by the ResponseCache in the filter test. It is a CopyOnWriteArrayList so that
     * HTTP calls on other threads can add entries while the test thread reads the list.
     */
    private final List<URI> requests = new CopyOnWriteArrayList<URI>();

    @After
    public void stopWatching() {
        // ResponseCache.setDefault is JVM-wide, so it is reset to null after each test.
        ResponseCache.setDefault(null);
    }

    @Test
    public void theFilterSendsTheChosenGenderAndActiveTime() {
        String tag = WeiboTest.tag();
        BuzzTest.userAt("男影迷" + tag, "m", 30.0, 120.0);
        User she = BuzzTest.userAt("女影迷" + tag, "f", 30.0, 120.0);
        BuzzTest.userAt("筛选者", 30.0, 120.0);
        MainPathActivity main = startApp();
        openChannel(main, 4);
        // The recorder is installed after the channel has opened, so the requests made at start
        // are not recorded. get returns null, so every request still goes to the network. put
        // returns null, so nothing is stored.
        ResponseCache.setDefault(new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                requests.add(uri);
                return null;
            }

            @Override
            public CacheRequest put(URI uri, URLConnection conn) throws IOException {
                return null;
            }
        });
        popup(main, R.id.fans_to_filter);
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the second gender option and the third time option. The query check below expects
        // gender=f and period=86400 for these choices.
        click(filter.findViewById(R.id.radio_button_sex_2));
        click(filter.findViewById(R.id.radio_button_time_3));
        click(filter.getButton(AlertDialog.BUTTON_POSITIVE));
        settle();
        // The last recorded URI is taken as the filter's search, so settle must have let every
        // request of the list finish before this line runs.
        String search = requests.get(requests.size() - 1).getQuery();
        assertTrue(search, search.contains("gender=f") && search.contains("period=86400"));
        ListView list = find(main, R.id.pull_to_refresh_view_layout_list);
        assertTrue(position(list, she.getName()) >= 0);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Every non-null row must have the gender "f". Null items are allowed.
            assertTrue(item == null || "f".equals(((User) item).getGender()));
        }
    }

    @Test
    public void theFollowedAndTheRecommendedTabsListTheirPeople() {
        String star = "明星" + WeiboTest.tag();
        User followed = BuzzTest.userAt(star, 30.0, 120.0);
        String fresh = "新人" + WeiboTest.tag();
        BuzzTest.userAt(fresh, 30.0, 120.0);
        BuzzTest.userAt("粉丝", 30.0, 120.0);
        // The follow is made before startApp, so the followed tab's first load already includes
        // star.
        follow(followed);
        MainPathActivity main = startApp();
        openChannel(main, 4);
        click(find(main, R.id.rBtnFollowing));
        ListView following = find(main, R.id.pull_to_refresh_view_layout_list);
        waitFor("the followed", () -> position(following, star) >= 0);
        assertEquals(-1, position(following, fresh));

        click(find(main, R.id.rBtnRecommend));
        ListView recommended = find(main, R.id.pull_to_refresh_view_layout_list);
        // The wait also ends once at least 20 rows are loaded, even if fresh is not among them.
        // Either way, star must not appear in the recommended list.
        waitFor("the recommended", () -> position(recommended, fresh) >= 0 || recommended.getAdapter() != null && recommended.getAdapter().getCount() >= 20);
        assertEquals(-1, position(recommended, star));
    }

    @Test
    public void myFollowersOpenFromMyZone() {
        // Signs up and in as me. follow(me) then runs as whatever account is current after userAt.
        // The second signIn switches back to me before the app starts, so the zone and its
        // follower list are me's.
        String myEmail = signUp("被粉", newEmail(), "secret1", "f");
        User me = signIn(myEmail, "secret1");
        String fan = "铁粉" + WeiboTest.tag();
        BuzzTest.userAt(fan, 30.0, 120.0);
        follow(me);
        signIn(myEmail, "secret1");
        MainPathActivity main = startApp();
        openChannel(main, 6);
        // Lets the zone's loading finish before its fans entry is clicked.
        settle();
        click(find(main, R.id.zone_layout_fans));
        MyFansActivity fans = started(MyFansActivity.class).get();
        ListView list = fans.findViewById(R.id.pull_to_refresh_view_layout_list);
        waitFor("my follower", () -> position(list, fan) >= 0);
    }
}
