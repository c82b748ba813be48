/*
 * Covers the buzz module: posting through StatusesUpdateTask or the publish screen, reading
 * timelines with StatusesUserTimelineTask, and the feed, detail, comment, repost, photo and GIF
 * screens reached from the main screen. Setup calls tasks' run() directly and reads getResponse()
 * at once, and they act for whichever user signed in last, so each userAt switches the author of
 * the next post. UI checks find a buzz by its text with position, poll with waitFor until it
 * shows, and pass each finished screen's result back with returnResult before settle lets queued
 * work run.
 */
package com.ralrorix.wandamovie.buzz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorix.wandamovie.AppTest;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.activity.BuzzCommentActivity;
import com.ralrorix.wandamovie.activity.BuzzDetailActivity;
import com.ralrorix.wandamovie.activity.BuzzRepostActivity;
import com.ralrorix.wandamovie.activity.EditPhotoActivity;
import com.ralrorix.wandamovie.activity.MainPathActivity;
import com.ralrorix.wandamovie.activity.PublishStatusActivity;
import com.ralrorix.wandamovie.activity.ZoneActivity;
import com.ralrorix.wandamovie.bean.Buzz;
import com.ralrorix.wandamovie.bean.Comments;
import com.ralrorix.wandamovie.bean.User;
import com.ralrorix.wandamovie.bean.WeiboStatus;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.task.CommentsTask;
import com.ralrorix.wandamovie.task.FriendshipsCreateTask;
import com.ralrorix.wandamovie.task.StatusesUpdateTask;
import com.ralrorix.wandamovie.task.StatusesUserTimelineTask;
import com.ralrorix.wandamovie.task.UsersUpdateLocationTask;
import com.ralrorix.wandamovie.task.WeiboStatusTask;
import com.ralrorix.wandamovie.utils.ActivityUtil;
import com.ralrorix.wandamovie.weibo.PictureTest;
import com.ralrorix.wandamovie.weibo.WeiboTest;
import com.ralrorix.wandamovie.zone.ZoneTest;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The buzz feeds, posting, a buzz's detail and comments, reposting. */
public class BuzzTest extends AppTest {

    /** A new user, signed in, at that position. */
    public static User userAt(String name, double lat, double lng) {
        return userAt(name, "m", lat, lng);
    }

    public static User userAt(String name, String gender, double lat, double lng) {
        // Signs up with a new e-mail and password secret1 and signs straight in, so the location
        // report below is sent as this user.
        User user = signIn(signUp(name, newEmail(), "secret1", gender), "secret1");
        // The latitude and longitude go as strings; the nearby feed test depends on these
        // positions for its order.
        UsersUpdateLocationTask report = new UsersUpdateLocationTask();
        report.setLat(String.valueOf(lat));
        report.setLng(String.valueOf(lng));
        report.run();
        return user;
    }

    static void post(String text) {
        StatusesUpdateTask task = new StatusesUpdateTask();
        task.setText(text);
        task.run();
        // A status other than 200 fails here, at the post, rather than later when the buzz is
        // missing from a feed.
        assertEquals(200, task.getResponse().getStatusCode());
    }

    public static List<Buzz> timelineOf(User user, int type) {
        return timeline(user, type);
    }

    static List<Buzz> timeline(User user, int type) {
        StatusesUserTimelineTask task = new StatusesUserTimelineTask();
        task.setUserId(String.valueOf(user.getId()));
        task.setType(type);
        task.run();
        // json reads the response body and constructBuzz turns it into the list; callers take
        // get(0) as the buzz just posted.
        return Buzz.constructBuzz(json(task.getResponse()));
    }

    static int position(ListView list, String text) {
        // An absent adapter ends the loop at once, giving -1; items that are not Buzz, or Buzz
        // with other text, are skipped and the first match wins.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Buzz && text.equals(((Buzz) item).getText())) {
                return i;
            }
        }
        return -1;
    }

    static BuzzDetailActivity openDetail(MainPathActivity main, String text) {
        ListView list = find(main, R.id.pull_to_refresh_view_layout_list);
        waitFor("the buzz", () -> position(list, text) >= 0);
        int at = position(list, text);
        // The click is given a freshly built row view, with its position used as the item id too.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        BuzzDetailActivity detail = started(BuzzDetailActivity.class).get();
        settle();
        return detail;
    }

    @Test
    public void theNearbyFeedIsOrderedByDistanceAndOpensDetailAndZone() {
        String near = "near " + WeiboTest.tag();
        String far = "far " + WeiboTest.tag();
        userAt("近处", 31.2304, 121.4737);
        post(near);
        userAt("远处", 39.9042, 116.4074);
        post(far);
        // Worked distances for this viewer at 31.2404, 121.4737: the near author is 0.01 degrees
        // of latitude away, about 1.1 km, the far one about 8.7 degrees of latitude and 5 of
        // longitude away, over a thousand kilometres, so near must sit above far.
        userAt("看点滴", 31.2404, 121.4737);
        MainPathActivity main = startApp();
        openChannel(main, 5);
        ListView list = find(main, R.id.pull_to_refresh_view_layout_list);
        waitFor("both buzzes", () -> position(list, near) >= 0 && position(list, far) >= 0);
        assertTrue(position(list, near) < position(list, far));

        int at = position(list, near);
        // Tapping the portrait on the near buzz's row opens ZoneActivity for its author, checked
        // by the nickname in extra_user.
        click(list.getAdapter().getView(at, null, list).findViewById(R.id.listitem_buzz_layout_portrait_imageview));
        assertEquals("近处", ((User) started(ZoneActivity.class).get().getIntent().getSerializableExtra("extra_user")).getName());
        BuzzDetailActivity detail = openDetail(main, near);
        assertEquals(near, text(detail.getWindow().getDecorView(), R.id.buzz_detail_layout_content_textview));
    }

    @Test
    public void theFollowingFeedShowsOnlyThoseFollowed() {
        String followed = "followed " + WeiboTest.tag();
        String other = "other " + WeiboTest.tag();
        User star = userAt("被关注", 31.0, 121.0);
        post(followed);
        userAt("没关注", 31.0, 121.0);
        post(other);
        userAt("关注者", 31.0, 121.0);
        // The follow is created by the last user signed in, the follower, for the first author
        // only.
        FriendshipsCreateTask follow = new FriendshipsCreateTask();
        follow.setUserId(String.valueOf(star.getId()));
        follow.run();
        MainPathActivity main = startApp();
        openChannel(main, 5);
        click(find(main, R.id.rBtnFollowing));
        ListView list = find(main, R.id.pull_to_refresh_view_layout_list);
        waitFor("the followed buzz", () -> position(list, followed) >= 0);
        // The other author's buzz is checked only after the followed one has appeared, so a loaded
        // list is what shows it absent.
        assertEquals(-1, position(list, other));
    }

    /** The module's write button, the text, an optional sync to Sina, and the post. */
    private static void publish(MainPathActivity main, String text, boolean toSina) {
        click(find(main, R.id.btnRight));
        PublishStatusActivity screen = started(PublishStatusActivity.class).get();
        ((EditText) screen.findViewById(R.id.publish_status_layout_status_input_edittext)).setText(text);
        if (toSina) {
            // The sync button is clicked before posting, so the status also goes to the linked
            // Sina account.
            click(screen.findViewById(R.id.iv_sync_to_sina_weibo));
        }
        click(screen.findViewById(R.id.btnRight));
        waitFor("the post", screen::isFinishing);
        // The publish screen's result goes back to the main screen, and settle runs what that
        // result queued.
        returnResult(screen, main);
        settle();
    }

    @Test
    public void aTextIsPostedToTheFeedAndToSina() throws Exception {
        userAt("发点滴", 22.54, 114.05);
        authorizeSina("buzz" + WeiboTest.tag());
        MainPathActivity main = startApp();
        openChannel(main, 5);
        String text = "posted " + WeiboTest.tag();
        publish(main, text, true);
        ListView list = find(main, R.id.pull_to_refresh_view_layout_list);
        waitFor("the post in the feed", () -> position(list, text) >= 0);
        WeiboStatusTask weibo = new WeiboStatusTask();
        weibo.setPage("1");
        weibo.run();
        // The first status on page 1 of the linked account's timeline must be the text just
        // posted.
        WeiboStatus mirrored = WeiboStatus.constructWeiboStatus(json(weibo.getResponse())).get(0);
        assertEquals(text, mirrored.getText());
    }

    @Test
    public void aPostTakesOneToOneHundredFortyCharacters() {
        userAt("限字数", 22.54, 114.05);
        MainPathActivity main = startApp();
        openChannel(main, 5);
        click(find(main, R.id.btnRight));
        PublishStatusActivity screen = started(PublishStatusActivity.class).get();
        EditText input = screen.findViewById(R.id.publish_status_layout_status_input_edittext);
        // A char array of 141 zeros with every zero replaced makes 141 copies of one character;
        // the counter label must then read 1 and the post be refused with the publish_error toast.
        input.setText(new String(new char[141]).replace('\0', '字'));
        assertEquals("1", text(screen.getWindow().getDecorView(), R.id.publish_status_layout_max_length_textview));
        click(screen.findViewById(R.id.btnRight));
        assertEquals(screen.getString(R.string.publish_error), ShadowToast.getTextOfLatestToast());
        // An empty text is refused with the same toast.
        input.setText("");
        click(screen.findViewById(R.id.btnRight));
        assertEquals(screen.getString(R.string.publish_error), ShadowToast.getTextOfLatestToast());
        // Exactly 140 characters are accepted, which the publish screen finishing shows.
        input.setText(new String(new char[140]).replace('\0', '字'));
        click(screen.findViewById(R.id.btnRight));
        waitFor("the post", screen::isFinishing);
    }

    @Test
    public void aPhotoFromTheGalleryIsEditedAndPosted() throws Exception {
        User me = userAt("发照片", 22.54, 114.05);
        MainPathActivity main = startApp();
        click(main.findViewById(R.id.btnCamera));
        PublishStatusActivity screen = started(PublishStatusActivity.class).get();
        // Item 1 of the source dialog the publish screen shows at start is the gallery; the picked
        // file is a PNG from PictureTest.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(PictureTest.picture(PictureTest.PNG, ".png"))));
        EditPhotoActivity edit = started(EditPhotoActivity.class).get();
        // Five turns to the left come out as one.
        android.widget.ImageView picture = edit.findViewById(R.id.imgPic);
        click(edit.findViewById(R.id.btnRotateLeft));
        // The main looper is advanced by one second so the rotation work finishes before the
        // drawable is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Robolectric's shadow bitmap description records how the bitmap was produced, so equal
        // descriptions mean the same result.
        String once = shadowOf(((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap()).getDescription();
        for (int i = 0; i < 4; i++) {
            click(edit.findViewById(R.id.btnRotateLeft));
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(once, shadowOf(((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap()).getDescription());
        click(edit.findViewById(R.id.btnRotateRight));
        // Saving waits until the save button is clickable again after the rotate-right.
        waitFor("the rotation", () -> edit.findViewById(R.id.btnRight).isClickable());
        click(edit.findViewById(R.id.btnRight));
        waitFor("the edited photo", edit::isFinishing);
        returnResult(edit, screen);
        // Another photo picked, then its editing left: the preview keeps no recycled picture.
        click(screen.findViewById(R.id.publish_status_layout_upload_photo_button));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(PictureTest.picture(PictureTest.PNG, ".png"))));
        // The second editor is started but never finished, which is the case the preview check
        // below covers.
        started(EditPhotoActivity.class);
        android.graphics.Bitmap preview = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView)
                screen.findViewById(R.id.publish_status_layout_photo_preview_imageview)).getDrawable()).getBitmap();
        // The preview may hold no bitmap; if it holds one, that bitmap must not be recycled.
        assertTrue(preview == null || !preview.isRecycled());
        click(screen.findViewById(R.id.btnRight));
        waitFor("the upload", screen::isFinishing);
        // The uploaded photo is the first entry of timeline type 4, captioned with the share_photo
        // string and with a source address containing origin.
        Buzz photo = timeline(me, 4).get(0);
        assertEquals(screen.getString(R.string.share_photo), photo.getText());
        assertTrue(photo.getSourceUrl().contains("origin"));
    }

    static List<Comments> comments(String buzzId) {
        CommentsTask task = new CommentsTask();
        // Comments of type 1 on the given buzz id, parsed from the response.
        task.setType("1");
        task.setSourceId(buzzId);
        task.run();
        return Comments.constructComments(json(task.getResponse()));
    }

    private static void comment(BuzzDetailActivity detail, int button, String text) {
        // A zero button means the comment screen is already being opened by something else, such
        // as the reply item of a comment's dialog.
        if (button != 0) {
            click(detail.findViewById(button));
        }
        BuzzCommentActivity screen = started(BuzzCommentActivity.class).get();
        ((EditText) screen.findViewById(R.id.buzz_comment_layout_input_edittext)).setText(text);
        click(screen.findViewById(R.id.btnRight));
        waitFor("the comment", screen::isFinishing);
        returnResult(screen, detail);
        settle();
    }

    @Test
    public void aBuzzIsCommentedRepliedToAndItsCommentAndItselfDeleted() {
        User me = userAt("自评论", 22.54, 114.05);
        String text = "mine " + WeiboTest.tag();
        post(text);
        MainPathActivity main = startApp();
        openChannel(main, 5);
        BuzzDetailActivity detail = openDetail(main, text);
        // The buzz id is read from the server, as the first entry of the author's type 1 timeline.
        String id = timeline(me, 1).get(0).getId();

        comment(detail, R.id.buzz_detail_comment_button, "沙发");
        assertEquals("沙发", comments(id).get(0).getText());
        ListView shown = detail.findViewById(R.id.sina_weibo_comment_layout_listview);
        shown.performItemClick(null, 0, 0);
        // A comment row tap shows the dialog that dialogAskedFor finds under id 1010; item 0 opens
        // the comment screen as a reply, saved with text before what was typed.
        shadowOf(dialogAskedFor(detail, 1010)).clickOnItem(0);
        comment(detail, 0, "再回复");
        assertTrue(comments(id).get(0).getText().endsWith("再回复"));

        shown.performItemClick(null, 0, 0);
        // Item 1 of the same dialog deletes the tapped comment: of the two, the first and the
        // reply, one is left on the server and in the list.
        shadowOf(dialogAskedFor(detail, 1010)).clickOnItem(1);
        settle();
        assertEquals(1, comments(id).size());
        assertEquals(1, shown.getAdapter().getCount());

        click(detail.findViewById(R.id.buzz_detail_delete_button));
        // The delete button's confirmation is the dialog with id 1011, and its positive button
        // closes the detail once the buzz is gone.
        click(dialogAskedFor(detail, 1011).getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor("the buzz deleted", detail::isFinishing);
        assertTrue(timeline(me, 1).isEmpty());
    }

    @Test
    public void aBuzzIsReposted() {
        User author = userAt("原作者", 22.54, 114.05);
        String text = "original " + WeiboTest.tag();
        post(text);
        String id = timeline(author, 1).get(0).getId();
        User me = userAt("转发者", 22.54, 114.05);
        MainPathActivity main = startApp();
        // The repost screen is opened directly for the author's buzz id, not from a list.
        ActivityUtil.showBuzzRepostActivity(main, id);
        BuzzRepostActivity screen = started(BuzzRepostActivity.class).get();
        ((EditText) screen.findViewById(R.id.buzz_repost_layout_input_edittext)).setText("转一下");
        click(screen.findViewById(R.id.btnRight));
        waitFor("the repost", screen::isFinishing);
        Buzz repost = timeline(me, 2).get(0);
        assertEquals("转一下", repost.getText());
        assertEquals(text, repost.getRepostedStatus().getText());
        // The repost text also becomes the newest comment on the original, read after settle.
        settle();
        assertEquals("转一下", comments(id).get(0).getText());
    }

    @Test
    public void aPhotoCommentInTheFeedOpensThePhoto() throws Exception {
        userAt("评照片", 22.54, 114.05);
        String caption = "commented photo " + WeiboTest.tag();
        // ZoneTest.uploadPhoto posts a photo buzz with this caption as the current user.
        ZoneTest.uploadPhoto(caption);
        MainPathActivity main = startApp();
        openChannel(main, 5);
        String talk = "nice photo " + WeiboTest.tag();
        comment(openDetail(main, caption), R.id.buzz_detail_comment_button, talk);
        // Pulling the feed to refresh brings the new comment in as an entry of its own, whose
        // detail must show the commented photo's caption.
        WeiboTest.pull(find(main, R.id.pull_to_refresh_view_layout_container));
        BuzzDetailActivity original = openDetail(main, talk);
        assertEquals(caption, text(original.getWindow().getDecorView(), R.id.buzz_detail_layout_content_textview));
    }

    @Test
    public void myBuzzListOpensATalkAboutAWeiboWithoutAPicture() throws Exception {
        authorizeSina("plain" + WeiboTest.tag());
        String weibo = "plain weibo " + WeiboTest.tag();
        // A status posted to the linked Sina account with no picture, before a different user
        // signs in to talk about it.
        postWeibo(weibo, null);
        signIn(signUp("说微博", newEmail(), "secret1", "m"), "secret1");
        MainPathActivity main = startApp();
        String talk = "talk " + WeiboTest.tag();
        WeiboTest.comment(WeiboTest.openDetail(main, weibo), talk);
        click(main.findViewById(R.id.imgUserAvatar));
        settle();
        // The avatar opens the user's zone inside the main screen; its buzz entry starts the
        // personal buzz list.
        click(((Activity) embedded(main)).findViewById(R.id.zone_layout_buzz));
        Activity mine = started(com.ralrorix.wandamovie.activity.PersonalBuzzActivity.class).get();
        ListView list = find(mine, R.id.pull_to_refresh_view_layout_list);
        waitFor("my buzzes", () -> position(list, talk) >= 0);
        int at = position(list, talk);
        list.performItemClick(null, at, at);
        BuzzDetailActivity detail = started(BuzzDetailActivity.class).get();
        settle();
        // The talk's detail shows the Sina status in its reposted-status text.
        assertEquals(weibo, ((TextView) detail.findViewById(R.id.buzz_detail_layout_reposted_status_content_textview)).getText().toString());
    }

    @Test
    public void aPhotoOpensInThePopupAndAWeiboGifInThePlayer() throws Exception {
        authorizeSina("gifbuzz" + WeiboTest.tag());
        String weibo = "gif weibo " + WeiboTest.tag();
        postWeibo(weibo, PictureTest.picture(PictureTest.GIF, ".gif"));
        userAt("看图", 22.54, 114.05);
        String caption = "photo " + WeiboTest.tag();
        ZoneTest.uploadPhoto(caption);
        MainPathActivity main = startApp();
        String talk = "talk " + WeiboTest.tag();
        WeiboTest.comment(WeiboTest.openDetail(main, weibo), talk);
        openChannel(main, 5);
        ListView list = find(main, R.id.pull_to_refresh_view_layout_list);
        waitFor("the buzzes", () -> position(list, talk) >= 0 && position(list, caption) >= 0);

        int at = position(list, caption);
        click(list.getAdapter().getView(at, null, list).findViewById(R.id.listitem_buzz_layout_photo_imageview));
        // A photo buzz opens its picture in a popup window over the list rather than a new screen.
        assertTrue(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        at = position(list, talk);
        // Left at once, while the GIF downloads: when it is in, it shows nowhere.
        click(list.getAdapter().getView(at, null, list).findViewById(R.id.listitem_buzz_layout_reposted_status_photo_imageview));
        org.robolectric.Robolectric.buildActivity(com.ralrorix.wandamovie.activity.GifPlayActivity.class,
                shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()).create().destroy();
        // 300 ms of real time for the download, then settle, before the same tap opens a player
        // that is kept.
        Thread.sleep(300);
        settle();
        click(list.getAdapter().getView(at, null, list).findViewById(R.id.listitem_buzz_layout_reposted_status_photo_imageview));
        com.ralrorix.wandamovie.activity.GifPlayActivity player = started(com.ralrorix.wandamovie.activity.GifPlayActivity.class).get();
        com.ralrorix.wandamovie.view.GifView gif = player.findViewById(R.id.mGifView);
        waitFor("the GIF", () -> gif.getDrawable() != null);
        click(player.findViewById(R.id.btnRight));
        // Saving is confirmed only by a toast whose text starts with the save message.
        waitFor("the save", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("图片已保存到"));
    }
}
