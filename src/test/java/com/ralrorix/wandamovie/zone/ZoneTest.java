/*
 * Drives the user zone screen end to end: headers and counts, follow, profile edit, avatar crop,
 * album paging and deletion, winks, reports, blacklist handling and account binding. Each test
 * first creates users and server state through tasks run directly and the shared sign-in helpers,
 * then starts the main screen and reaches a zone either through the avatar click (own zone,
 * embedded in the main screen) or through ActivityUtil (another user's zone). The signed-in
 * account at the moment startApp runs decides whose view the zone shows, so the order of sign-ins
 * is significant throughout. Results are checked on views, toasts, dialogs, caches and fresh
 * server reads.
 */
package com.ralrorix.wandamovie.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorix.wandamovie.AppTest;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.account.SnsSignInTest;
import com.ralrorix.wandamovie.activity.AccountEditActivity;
import com.ralrorix.wandamovie.activity.AlbumDetailActivity;
import com.ralrorix.wandamovie.activity.AvatarCutActivity;
import com.ralrorix.wandamovie.activity.BlackListActivity;
import com.ralrorix.wandamovie.activity.MainPathActivity;
import com.ralrorix.wandamovie.activity.ReportsCreateActivity;
import com.ralrorix.wandamovie.activity.WebViewActivity;
import com.ralrorix.wandamovie.activity.ZoneActivity;
import com.ralrorix.wandamovie.bean.Buzz;
import com.ralrorix.wandamovie.bean.User;
import com.ralrorix.wandamovie.buzz.BuzzTest;
import com.ralrorix.wandamovie.manager.MessageManager;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.people.PeopleTest;
import com.ralrorix.wandamovie.task.BlackListAddTask;
import com.ralrorix.wandamovie.task.GiftsSendTask;
import com.ralrorix.wandamovie.task.OpenAccountBindTask;
import com.ralrorix.wandamovie.task.StatusesUploadTask;
import com.ralrorix.wandamovie.utils.ActivityUtil;
import com.ralrorix.wandamovie.weibo.PictureTest;
import com.ralrorix.wandamovie.weibo.WeiboTest;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A user's zone: the header, photos and gifts, the profile, the avatar, the album, and acting on another user. */
public class ZoneTest extends AppTest {

    /**
     * Runs the upload task in the calling thread and fails the test unless the server answers 200;
     * the tests that call it later look for the photo on the account signed in at that moment.
     */
    public static void uploadPhoto(String text) throws Exception {
        StatusesUploadTask task = new StatusesUploadTask();
        task.setText(text);
        // Each call writes a picture file through PictureTest and sends its absolute path, so the
        // task reads a real file from disk.
        task.setImagePath(PictureTest.picture(PictureTest.PNG, ".png").getAbsolutePath());
        task.run();
        assertEquals(200, task.getResponse().getStatusCode());
    }

    /** Points for the signed-in user, earned by binding a Sina account. */
    public static void earnPoints() {
        // Only the status code is checked here; callers that need the points read them back from
        // the user later.
        OpenAccountBindTask bind = new OpenAccountBindTask();
        bind.setType(1);
        bind.setOpenid("bound" + WeiboTest.tag());
        bind.run();
        assertEquals(200, bind.getResponse().getStatusCode());
    }

    /**
     * The own zone opens from the main screen's avatar and is embedded there rather than started
     * on its own, so it is fetched from main after settling.
     */
    static ZoneActivity myZone(MainPathActivity main) {
        click(main.findViewById(R.id.imgUserAvatar));
        settle();
        return embedded(main);
    }

    /**
     * Going through ActivityUtil uses the same intent the app builds; the zone is settled before
     * it is returned, so callers can read its views at once.
     */
    public static ZoneActivity zoneOf(Activity from, User user) {
        ActivityUtil.showZoneActivity(from, user);
        ZoneActivity zone = started(ZoneActivity.class).get();
        settle();
        return zone;
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void myZoneShowsTheHeaderPhotosGiftsAndCounts() throws Exception {
        // The owner signs up and uploads two photos; userAt then switches to a second user who
        // earns points, sends gift 101 to the owner and follows them, and the final signIn puts
        // the owner back before the app starts.
        String email = signUp("有照片", newEmail(), "secret1", "f");
        User me = signIn(email, "secret1");
        uploadPhoto("一");
        uploadPhoto("二");
        BuzzTest.userAt("送礼人", 30.0, 120.0);
        earnPoints();
        GiftsSendTask gift = new GiftsSendTask();
        gift.setId("101");
        gift.setReceiverId(String.valueOf(me.getId()));
        gift.run();
        PeopleTest.follow(me);
        signIn(email, "secret1");

        MainPathActivity main = startApp();
        ZoneActivity zone = myZone(main);
        assertEquals("有照片", text(zone, R.id.zone_layout_header_name));
        // With two uploads the strip's second slot is shown; the deletion test sees the same slot
        // turn INVISIBLE once its only photo is gone.
        assertEquals(View.VISIBLE, zone.findViewById(R.id.zone_layout_photos_list_photo2).getVisibility());
        assertEquals("1", text(zone, R.id.zone_layout_gift_count));
        // The one fan is the gift sender, through PeopleTest.follow.
        assertEquals("1", text(zone, R.id.zone_layout_fans_count));
        // The own-zone menu is shown and, by the next check, the no-gift text is hidden because
        // one gift arrived.
        assertEquals(View.VISIBLE, zone.findViewById(R.id.zone_layout_bottom_menu_myself).getVisibility());
        assertEquals(View.GONE, zone.findViewById(R.id.zone_layout_no_gift_textview).getVisibility());
    }

    @Test
    public void anotherUsersZoneFollowsAndUnfollows() {
        // The second user created is the one the zone is viewed as, which is why the zone shows
        // the other-user menu.
        User star = BuzzTest.userAt("被关注者", 30.0, 120.0);
        BuzzTest.userAt("访客", 30.0, 120.0);
        MainPathActivity main = startApp();
        ZoneActivity zone = zoneOf(main, star);
        assertEquals(View.VISIBLE, zone.findViewById(R.id.zone_layout_bottom_menu_other).getVisibility());
        TextView follow = zone.findViewById(R.id.zone_layout_menu_other_follow);
        assertEquals(zone.getString(R.string.follow), follow.getText().toString());
        click(follow);
        // The label flips only after the server replies, so it is polled; the fans count is read
        // only after the flip.
        waitFor("the follow", () -> zone.getString(R.string.unfollow).equals(follow.getText().toString()));
        assertEquals("1", text(zone, R.id.zone_layout_fans_count));

        // A fresh zone reads the follow state again, so the unfollow label here shows the change
        // outlived the first screen.
        ZoneActivity again = zoneOf(main, star);
        TextView followAgain = again.findViewById(R.id.zone_layout_menu_other_follow);
        assertEquals(zone.getString(R.string.unfollow), followAgain.getText().toString());
        click(followAgain);
        waitFor("the unfollow", () -> zone.getString(R.string.follow).equals(followAgain.getText().toString()));
        assertEquals("0", text(again, R.id.zone_layout_fans_count));
    }

    @Test
    public void myProfileIsEditedAndShownInTheZoneAndTheMenu() {
        User me = signIn(signUp("旧名字", newEmail(), "secret1", "m"), "secret1");
        MainPathActivity main = startApp();
        ZoneActivity zone = myZone(main);
        click(zone.findViewById(R.id.zone_layout_menu_myprofile));
        AccountEditActivity edit = started(AccountEditActivity.class).get();
        // The name dialog's view is an EditText, so its text is set directly before confirming.
        click(edit.findViewById(R.id.account_edit_layout_name));
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("新名字");
        click(name.getButton(AlertDialog.BUTTON_POSITIVE));
        // An introduction left empty is not saved as the "not filled in" text.
        click(edit.findViewById(R.id.account_edit_layout_intro));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // The right-hand button saves; the edit screen finishes only after the update returns.
        click(edit.findViewById(R.id.btnRight));
        waitFor("the update", edit::isFinishing);
        // Handing the edit screen's result to main is what makes the zone and the side menu show
        // the new name.
        returnResult(edit, main);
        waitFor("the new name", () -> "新名字".equals(text(zone, R.id.zone_layout_header_name)));
        settle();
        assertEquals("新名字", ((TextView) main.findViewById(R.id.txvUserName)).getText().toString());
        // Read from a fresh server copy, so a stored placeholder text would show up here.
        assertNotEquals(main.getString(R.string.no_content), showUser(me.getId()).getIntroduction());
    }

    @Test
    public void theAvatarIsCroppedUploadedAndSet() throws Exception {
        User me = signIn(signUp("换头像", newEmail(), "secret1", "m"), "secret1");
        MainPathActivity main = startApp();
        ZoneActivity zone = myZone(main);
        click(zone.findViewById(R.id.zone_layout_header_avatar));
        AvatarCutActivity cut = started(AvatarCutActivity.class).get();
        click(cut.findViewById(R.id.zone_avatar_gallery));
        // The gallery request is answered with a file Uri to a test picture, which leads the
        // screen to start a crop request next.
        Intent gallery = shadowOf(cut).getNextStartedActivity();
        shadowOf(cut).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(PictureTest.picture(PictureTest.PNG, ".png"))));
        Intent crop = shadowOf(cut).getNextStartedActivity();
        // The crop screen writes the square it cut where it was asked to, and hands it back.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // FileOutputStream cannot create missing folders, so the parent folder of the requested
        // output is made first.
        new File(output.getPath()).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            // The bytes written are those decoded from the Base64 string PictureTest.PNG.
            out.write(java.util.Base64.getDecoder().decode(PictureTest.PNG));
        }
        shadowOf(cut).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888)));
        click(cut.findViewById(R.id.btnRight));
        waitFor("the new avatar", cut::isFinishing);
        returnResult(cut, main);
        settle();
        // The server's avatar address must contain "origin", and the user held in UserManager must
        // match it exactly.
        String avatar = showUser(me.getId()).getAvatar();
        assertTrue(avatar.contains("origin"));
        assertEquals(avatar, UserManager.getInstance().getUser().getAvatar());
    }

    /** A sideways swipe across the album's pager, to the next page. */
    static void swipeLeft(View pager) {
        // The drag runs from x 300 to x 20 at a fixed y of 200 over 150 milliseconds, 280 pixels
        // leftwards; event times count from the current uptime so the pager treats them as one
        // gesture.
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 250, 200, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 20, 200, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 20, 200, 0));
    }

    @Test
    public void anAlbumIsBrowsedPageByPage() throws Exception {
        // The three uploads land on the album owner, who was signed in last; the viewer is created
        // afterwards and is signed in when the app starts.
        User owner = BuzzTest.userAt("相册主", 30.0, 120.0);
        uploadPhoto("照片1");
        uploadPhoto("照片2");
        uploadPhoto("照片3");
        BuzzTest.userAt("看相册", 30.0, 120.0);
        MainPathActivity main = startApp();
        ZoneActivity zone = zoneOf(main, owner);
        click(zone.findViewById(R.id.zone_layout_photos_list_photo1));
        AlbumDetailActivity album = started(AlbumDetailActivity.class).get();
        // The title shows the page's place over the total, starting from 1/3 for the first photo.
        assertEquals("1/3", text(album, R.id.txvTitle));
        View pager = album.findViewById(R.id.offical_album_detail_layout_gallery_pagedview);
        // Without a layout the pager has zero width; 320 pixels wide makes the 280-pixel drag
        // cover most of a page.
        pager.layout(0, 0, 320, 480);
        swipeLeft(pager);
        assertEquals("2/3", text(album, R.id.txvTitle));
        // The album cache for the owner may not yet hold the second page, so the check accepts a
        // null array or slot until the photo with the text 照片2 arrives.
        waitFor("the second photo", () -> {
            Buzz[] loaded = com.ralrorix.wandamovie.manager.CacheManager.getInstance().getAlbums(String.valueOf(owner.getId()));
            return loaded != null && loaded.length > 1 && loaded[1] != null && "照片2".equals(loaded[1].getText());
        });
    }

    @Test
    public void myOwnPhotoIsDeletedFromTheAlbum() throws Exception {
        User me = signIn(signUp("删照片", newEmail(), "secret1", "m"), "secret1");
        uploadPhoto("要删的");
        MainPathActivity main = startApp();
        ZoneActivity zone = myZone(main);
        click(zone.findViewById(R.id.zone_layout_photos_list_photo1));
        AlbumDetailActivity album = started(AlbumDetailActivity.class).get();
        // The delete button asks for confirmation, and the dialog's positive button sends the
        // delete.
        click(album.findViewById(R.id.iv_album_zone));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor("the reply", () -> album.getString(R.string.delete_photo_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(album.isFinishing());
        // The album closes itself with result code 103, which main then receives through
        // returnResult.
        assertEquals(103, shadowOf(album).getResultCode());
        returnResult(album, main);
        settle();
        // Both the server timeline and the strip are checked, so the deletion must reach each of
        // them.
        assertTrue(BuzzTest.timelineOf(me, 4).isEmpty());
        // The strip is back to just the "add" slot.
        assertEquals(View.INVISIBLE, zone.findViewById(R.id.zone_layout_photos_list_photo2).getVisibility());
    }

    @Test
    public void aWinkIsSentAndKept() {
        User friend = BuzzTest.userAt("被喊", 30.0, 120.0);
        BuzzTest.userAt("喊人", 30.0, 120.0);
        MainPathActivity main = startApp();
        ZoneActivity zone = zoneOf(main, friend);
        // The wink is confirmed by toast, then looked up in MessageManager under the friend's id
        // as a string.
        click(zone.findViewById(R.id.zone_layout_menu_other_play));
        waitFor("the wink", () -> zone.getString(R.string.wink_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", MessageManager.getInstance().getFriendMessages(String.valueOf(friend.getId()), null).get(0).getType());
    }

    @Test
    public void aUserIsReportedAndBlacklistedAndLetOffAgain() {
        User bad = BuzzTest.userAt("坏人", 30.0, 120.0);
        BuzzTest.userAt("举报者", 30.0, 120.0);
        MainPathActivity main = startApp();
        ZoneActivity zone = zoneOf(main, bad);

        // Item 0 of the more menu opens the report screen; the report is sent with the right-hand
        // button.
        click(zone.findViewById(R.id.zone_layout_menu_other_more));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ReportsCreateActivity report = started(ReportsCreateActivity.class).get();
        ((EditText) report.findViewById(R.id.reports_create_layout_text_edittext)).setText("发广告");
        click(report.findViewById(R.id.btnRight));
        waitFor("the report", report::isFinishing);
        assertEquals(report.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());

        click(zone.findViewById(R.id.zone_layout_menu_other_more));
        AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1's label reflects the blacklist state: the add text before blocking, the remove
        // text after.
        assertEquals(zone.getString(R.string.zone_more_add_blacklist), shadowOf(more).getItems()[1].toString());
        shadowOf(more).clickOnItem(1);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        settle();
        // removeDialog drops the dialog the zone keeps under id 1034, so the next click builds it
        // again with the updated label.
        zone.removeDialog(1034);
        click(zone.findViewById(R.id.zone_layout_menu_other_more));
        more = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(zone.getString(R.string.zone_more_remove_blacklist), shadowOf(more).getItems()[1].toString());
        shadowOf(more).clickOnItem(1);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor("the release", () -> zone.getString(R.string.black_list_destroy_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theBlacklistScreenListsRemovesAndClears() {
        User first = BuzzTest.userAt("黑一", 30.0, 120.0);
        User second = BuzzTest.userAt("黑二", 30.0, 120.0);
        // A user with an empty name is listed under its account id instead, as the check below
        // shows.
        User nameless = BuzzTest.userAt("", 30.0, 120.0);
        BuzzTest.userAt("拉黑者", 30.0, 120.0);
        for (User user : new User[] {first, second, nameless}) {
            BlackListAddTask block = new BlackListAddTask();
            block.setUserId(String.valueOf(user.getId()));
            block.run();
        }
        MainPathActivity main = startApp();
        // Position 2 of the settings list is the row that opens the blacklist screen, as the next
        // line expects.
        openChannel(main, 9);
        ListView settings = find(main, R.id.settings_layout_settings_listview);
        settings.performItemClick(null, 2, 2);
        BlackListActivity screen = started(BlackListActivity.class).get();
        ListView list = screen.findViewById(R.id.pull_to_refresh_view_layout_list);
        waitFor("the blacklist", () -> PeopleTest.position(list, "黑一") >= 0 && PeopleTest.position(list, "黑二") >= 0);
        // The row is found by the empty name, and its view is built from the adapter to read the
        // shown text.
        int row = PeopleTest.position(list, "");
        TextView name = list.getAdapter().getView(row, null, list).findViewById(R.id.listitem_blacklist_name);
        assertEquals(nameless.getAccountId(), name.getText().toString());

        // A long press on the "more" row does nothing; on a user it asks to let them off, and
        // opens no zone besides.
        longPress(list, list.getAdapter().getCount() - 1);
        // getNextStartedActivity also consumes the intent, so a null here means nothing was
        // started since the last read.
        assertEquals(null, shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
        int at = PeopleTest.position(list, "黑一");
        longPress(list, at);
        assertEquals(null, shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // Only the chosen user goes; the other stays listed, which tells a single removal apart
        // from a clear.
        waitFor("one removed", () -> PeopleTest.position(list, "黑一") < 0 && PeopleTest.position(list, "黑二") >= 0);

        // The right-hand button clears the whole list after its own confirmation dialog.
        click(screen.findViewById(R.id.btnRight));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor("all cleared", () -> PeopleTest.position(list, "黑二") < 0);
    }

    @Test
    public void aSinaAccountIsBoundFromTheZone() throws Exception {
        String email = signUp("绑账号", newEmail(), "secret1", "m");
        signIn(email, "secret1");
        MainPathActivity main = startApp();
        ZoneActivity zone = myZone(main);
        // The account starts unbound, so the dialog's first item leads to the authorization web
        // screen.
        assertFalse(UserManager.getInstance().getUser().isBindSina());
        click(zone.findViewById(R.id.zone_layout_header_openids));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        WebViewActivity web = started(WebViewActivity.class).get();
        // SnsSignInTest drives the web screen to finish the authorization with an openid carrying
        // WeiboTest.tag().
        SnsSignInTest.authorizeAs(web, "bind" + WeiboTest.tag());
        waitFor("the bind", web::isFinishing);
        returnResult(web, main);
        settle();
        assertTrue(UserManager.getInstance().getUser().isBindSina());
        // The bind also gives the account points, read from the user UserManager holds.
        assertNotEquals(0, UserManager.getInstance().getUser().getPoints());

        // Another user's dialog lists only what they bound (QQ here); its row opens no authorization.
        User other = BuzzTest.userAt("只绑QQ", 30.0, 120.0);
        // userAt signed in the new user, so this bind of type 2 is theirs; the owner then signs in
        // again before the zone opens.
        OpenAccountBindTask qq = new OpenAccountBindTask();
        qq.setType(2);
        qq.setOpenid("qq" + WeiboTest.tag());
        qq.run();
        signIn(email, "secret1");
        // The zone gets the user as showUser returns it after the bind, not the object created
        // before it.
        ZoneActivity theirs = zoneOf(main, showUser(other.getId()));
        click(theirs.findViewById(R.id.zone_layout_header_openids));
        // One row, the only account that user bound.
        assertEquals(1, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getAdapter().getCount());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(null, shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
