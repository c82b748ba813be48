/*
 * Covers the Weibo timelines, a Weibo's detail, comments, favorites and sharing against a server.
 * Tests post through postWeibo after authorizeSina, often sign up a second account to act, start
 * the app, and find rows by their text with row and position. Some helpers are used by the other
 * test classes: tag for unique names, openDetail to reach WeiboDetailActivity from the main list,
 * comment to post through WeiboCommentActivity, and pull to trigger a refresh with synthetic
 * touches. Direct task calls such as CommentsTask and WeiboStatusTask check server state apart
 * from what the screens show.
 */
package com.ralrorix.wandamovie.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorix.wandamovie.AppTest;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.activity.MainPathActivity;
import com.ralrorix.wandamovie.activity.WeiboCommentActivity;
import com.ralrorix.wandamovie.activity.WeiboDetailActivity;
import com.ralrorix.wandamovie.bean.Comments;
import com.ralrorix.wandamovie.bean.WeiboStatus;
import com.ralrorix.wandamovie.task.CommentsTask;
import com.ralrorix.wandamovie.task.WeiboStatusTask;
import com.ralrorix.wandamovie.view.PullToRefreshListView;

import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Weibo timelines, a Weibo's detail, favorites, comments and sharing. */
public class WeiboTest extends AppTest {

    /**
     * Takes characters 0 to 7 of a random UUID, which is the part before the first hyphen: eight
     * lowercase hex digits such as "3f9a0c1b". Names built with it do not collide across runs
     * against the same server.
     */
    public static String tag() {
        return UUID.randomUUID().toString().substring(0, 8);
    }

    /**
     * Returns the first WeiboStatus whose text is exactly equal, or null. A null adapter also
     * gives null, so waitFor can poll before the list has loaded.
     */
    static WeiboStatus row(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof WeiboStatus && ((WeiboStatus) item).getText().equals(text)) {
                return (WeiboStatus) item;
            }
        }
        return null;
    }

    /**
     * Finds the index by comparing each item by identity with the result of row(). row() is
     * computed again for each index, and -1 is returned when nothing matches. Unlike row, this
     * method needs a non-null adapter.
     */
    static int position(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == row(list, text)) {
                return i;
            }
        }
        return -1;
    }

    /** The list's footer (the "more" row). */
    static View footer(ListView list) {
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** A pull down from the list's top past the refresh height, and the release. */
    public static void pull(PullToRefreshListView view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 60, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    /**
     * Searches the window's view tree depth first and returns true at the first TextView whose
     * text equals text exactly.
     */
    static boolean shows(Activity activity, String text) {
        return showsUnder(activity.getWindow().getDecorView(), text);
    }

    private static boolean showsUnder(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (showsUnder(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Waits for the row, then builds its view and passes it as the clicked view. It then takes the
     * WeiboDetailActivity that was started and settles so the detail and its comments have loaded
     * before returning.
     */
    public static WeiboDetailActivity openDetail(MainPathActivity main, String text) {
        ListView list = find(main, R.id.pull_to_refresh_view_layout_list);
        waitFor("the Weibo", () -> row(list, text) != null);
        int at = position(list, text);
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        WeiboDetailActivity detail = started(WeiboDetailActivity.class).get();
        settle();
        return detail;
    }

    @Test
    public void theTimelineLoadsCountsWhatIsNewAndPages() throws Exception {
        authorizeSina("weibo" + tag());
        String first = "first " + tag();
        postWeibo(first, null);
        MainPathActivity main = startApp();
        ListView list = find(main, R.id.pull_to_refresh_view_layout_list);
        waitFor("the Weibo", () -> row(list, first) != null);
        settle();

        String newer = "newer " + tag();
        // Two newer posts are added, so the pull must refresh the list and the count label must
        // read "获取2条新内容".
        postWeibo(newer, null);
        postWeibo(newer + "!", null);
        pull(find(main, R.id.pull_to_refresh_view_layout_container));
        waitFor("the refreshed list", () -> row(list, newer) != null);
        waitFor("the new-item count", () -> shows(main, "获取2条新内容"));

        // Twenty more posts on top of the two newer ones push first off the refreshed list, which
        // the following wait checks. The footer's more button must then load extra rows.
        for (int i = 0; i < 20; i++) {
            postWeibo("page " + i + " " + tag(), null);
        }
        pull(find(main, R.id.pull_to_refresh_view_layout_container));
        waitFor("the refreshed list", () -> row(list, first) == null);
        int shown = list.getAdapter().getCount();
        click(footer(list).findViewById(R.id.listitem_footer_layout_more_textview));
        waitFor("the next page", () -> list.getAdapter().getCount() > shown);
    }

    @Test
    public void theHotTimelinePutsTheMostCommentedFirst() throws Exception {
        authorizeSina("hot" + tag());
        String quiet = "quiet " + tag();
        String talked = "talked " + tag();
        // talked is posted before quiet. A fresh account comments on talked, so the hot list must
        // rank talked above quiet or leave quiet out.
        postWeibo(talked, null);
        postWeibo(quiet, null);
        signIn(signUp("热评", newEmail(), "secret1", "m"), "secret1");
        MainPathActivity main = startApp();
        WeiboDetailActivity detail = openDetail(main, talked);
        comment(detail, "很好看");

        openChannel(main, 2);
        ListView hot = find(main, R.id.pull_to_refresh_view_layout_list);
        waitFor("the hot Weibo", () -> row(hot, talked) != null);
        assertTrue(position(hot, talked) < position(hot, quiet) || position(hot, quiet) < 0);
    }

    @Test
    public void offlineTheCachedFirstPageShows() throws Exception {
        authorizeSina("cache" + tag());
        String cached = "cached " + tag();
        postWeibo(cached, null);
        MainPathActivity online = startApp();
        waitFor("the Weibo", () -> row(find(online, R.id.pull_to_refresh_view_layout_list), cached) != null);
        settle();

        // With no active network info, the app sees no connection. A new MainPathActivity must
        // show the cached first page right after setup, with no waiting.
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainPathActivity offline = org.robolectric.Robolectric.buildActivity(MainPathActivity.class).setup().get();
        assertNotNull(row(find(offline, R.id.pull_to_refresh_view_layout_list), cached));
    }

    /**
     * Opens the comment screen, types the text, sends, and waits for the screen to finish.
     * returnResult hands the screen's result to detail, and settle lets the detail refresh its
     * comments.
     */
    public static void comment(WeiboDetailActivity detail, String text) {
        click(detail.findViewById(R.id.txvCommentButton));
        WeiboCommentActivity screen = started(WeiboCommentActivity.class).get();
        ((EditText) screen.findViewById(R.id.edtInput)).setText(text);
        click(screen.findViewById(R.id.btnRight));
        waitFor("the comment", screen::isFinishing);
        returnResult(screen, detail);
        settle();
    }

    /**
     * Reads the Weibo's comments straight from the server with type "11". The tests treat index 0
     * as the newest comment.
     */
    static List<Comments> comments(String weiboId) {
        CommentsTask task = new CommentsTask();
        task.setType("11");
        task.setSourceId(weiboId);
        task.run();
        return Comments.constructComments(json(task.getResponse()));
    }

    @Test
    public void aDetailIsCommentedRepliedToAndTheOwnCommentDeleted() throws Exception {
        authorizeSina("detail" + tag());
        String text = "detail " + tag();
        postWeibo(text, null);
        signIn(signUp("评论者", newEmail(), "secret1", "f"), "secret1");
        MainPathActivity main = startApp();
        WeiboDetailActivity detail = openDetail(main, text);
        // The Weibo id comes from the main list's row, for the direct comment lookups below.
        String weiboId = String.valueOf(row(find(main, R.id.pull_to_refresh_view_layout_list), text).getId());

        comment(detail, "第一条评论");
        ListView shown = detail.findViewById(R.id.lstComment);
        assertEquals("第一条评论", comments(weiboId).get(0).getText());
        // The comment is expected at index 1, because index 0 holds the Weibo header.
        waitFor("the comment in the list", () -> shown.getAdapter().getItem(1) instanceof Comments);

        // A tap on one's own comment: reply or delete (dialog 1010).
        shown.performItemClick(null, 1, 1);
        // On one's own comment, item 0 of this dialog opens the reply screen and item 1 deletes
        // the comment.
        AlertDialog own = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(own).clickOnItem(0);
        WeiboCommentActivity reply = started(WeiboCommentActivity.class).get();
        ((EditText) reply.findViewById(R.id.edtInput)).setText("回复一下");
        click(reply.findViewById(R.id.btnRight));
        waitFor("the reply", reply::isFinishing);
        // The stored reply's text must end with the typed text.
        assertTrue(comments(weiboId).get(0).getText().endsWith("回复一下"));

        shown.performItemClick(null, 1, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        settle();
        // After the delete, the server must hold one comment, the detail list's wrapped adapter
        // must be empty, and the counter must read "评论(0)".
        assertEquals(1, comments(weiboId).size());
        assertEquals(0, ((android.widget.HeaderViewListAdapter) shown.getAdapter()).getWrappedAdapter().getCount());
        assertEquals("评论(0)", text(detail.getWindow().getDecorView(), R.id.txvCommentCount));

        // The comment button after a picked reply writes a plain comment, not another reply.
        comment(detail, "普通评论");
        // The newest comment must equal the typed text exactly, which shows the comment button did
        // not send another reply.
        assertEquals("普通评论", comments(weiboId).get(0).getText());
    }

    @Test
    public void aCommentAfterTheNextPageReloadsTheFirstPageOnly() throws Exception {
        authorizeSina("pages" + tag());
        String text = "pages " + tag();
        postWeibo(text, null);
        signIn(signUp("翻页", newEmail(), "secret1", "m"), "secret1");
        MainPathActivity main = startApp();
        ListView list = find(main, R.id.pull_to_refresh_view_layout_list);
        waitFor("the Weibo", () -> row(list, text) != null);
        String weiboId = String.valueOf(row(list, text).getId());
        // Eleven comments are created through the task directly. The detail then shows 10, the
        // more button brings it to 11, and a new comment must bring it back to 10.
        for (int i = 0; i < 11; i++) {
            com.ralrorix.wandamovie.task.CommentsCreateTask task = new com.ralrorix.wandamovie.task.CommentsCreateTask();
            task.setSourceId(weiboId);
            task.setText("评论" + i);
            task.setType("11");
            task.run();
        }
        WeiboDetailActivity detail = openDetail(main, text);
        ListView shown = detail.findViewById(R.id.lstComment);
        // Unwraps the HeaderViewListAdapter, so the count covers only comment rows and not the
        // header and footer.
        ListAdapter comments = ((android.widget.HeaderViewListAdapter) shown.getAdapter()).getWrappedAdapter();
        assertEquals(10, comments.getCount());
        click(footer(shown).findViewById(R.id.listitem_footer_layout_more_textview));
        settle();
        ListAdapter more = ((android.widget.HeaderViewListAdapter) shown.getAdapter()).getWrappedAdapter();
        assertEquals(11, more.getCount());

        comment(detail, "翻页后评论");
        assertEquals(10, ((android.widget.HeaderViewListAdapter) shown.getAdapter()).getWrappedAdapter().getCount());
    }

    @Test
    public void favoritesAreAddedFromTheListAndTheDetailAndRemovedFromTheirScreen() throws Exception {
        authorizeSina("fav" + tag());
        String a = "fav a " + tag();
        String b = "fav b " + tag();
        postWeibo(a, null);
        postWeibo(b, null);
        signIn(signUp("收藏者", newEmail(), "secret1", "m"), "secret1");
        MainPathActivity main = startApp();
        ListView list = find(main, R.id.pull_to_refresh_view_layout_list);
        waitFor("the Weibo", () -> row(list, a) != null);
        int at = position(list, a);
        View rowView = list.getAdapter().getView(at, null, list);
        // The favorite count on a list row is the favorite button, and the favorite_success toast
        // confirms the request.
        click(rowView.findViewById(R.id.txvWeiboFavoritedCount));
        waitFor("the favorite", () -> main.getString(R.string.favorite_success).equals(ShadowToast.getTextOfLatestToast()));

        WeiboDetailActivity detail = openDetail(main, b);
        TextView fav = detail.findViewById(R.id.txvFavButton);
        // The detail's button text must change from "收藏" to "已收藏" once the favorite is stored.
        assertEquals("收藏", fav.getText().toString());
        click(fav);
        waitFor("the detail's favorite", () -> "已收藏".equals(fav.getText().toString()));

        openChannel(main, 3);
        ListView favorites = find(main, R.id.pull_to_refresh_view_layout_list);
        waitFor("both favorites", () -> row(favorites, a) != null && row(favorites, b) != null);
        int pos = position(favorites, a);
        // Calls the long-click listener directly with a null view. The positive button confirms
        // the removal, and b must stay in the list.
        favorites.getOnItemLongClickListener().onItemLongClick(favorites, null, pos, pos);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor("the favorite removed", () -> row(favorites, a) == null && row(favorites, b) != null);
    }

    @Test
    public void aFavoriteRemovedAfterTheNextPageLeavesTheFirstPageShown() throws Exception {
        authorizeSina("favpages" + tag());
        String mark = tag();
        // Posts 21 Weibos, reads 21 back through WeiboStatusTask, and favorites each one, so the
        // favorites list holds more than one page.
        for (int i = 0; i < 21; i++) {
            postWeibo("fav " + i + " " + mark, null);
        }
        signIn(signUp("多收藏", newEmail(), "secret1", "f"), "secret1");
        WeiboStatusTask stream = new WeiboStatusTask();
        stream.setCount("21");
        stream.run();
        for (WeiboStatus status : WeiboStatus.constructWeiboStatus(json(stream.getResponse()))) {
            com.ralrorix.wandamovie.task.CreateFavoritesTask favorite = new com.ralrorix.wandamovie.task.CreateFavoritesTask();
            favorite.setId(String.valueOf(status.getId()));
            favorite.run();
        }
        MainPathActivity main = startApp();
        openChannel(main, 3);
        ListView favorites = find(main, R.id.pull_to_refresh_view_layout_list);
        waitFor("the first page", () -> favorites.getAdapter() != null && favorites.getAdapter().getCount() > 20);
        click(footer(favorites).findViewById(R.id.listitem_footer_layout_more_textview));
        waitFor("the next page", () -> favorites.getAdapter().getCount() > 21);
        // Removes the row at position 1 after the second page has loaded, so the check below sees
        // whether the list reloads or keeps both pages.
        longPress(favorites, 1);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor("the removal", () -> main.getString(R.string.delete_favorite_success).equals(ShadowToast.getTextOfLatestToast()));
        settle();
        // The list starts over from its first page, which is still full.
        assertEquals(21, favorites.getAdapter().getCount());
    }

    @Test
    public void theShareDialogCopiesFailsWeChatAndSharesToSina() throws Exception {
        authorizeSina("share" + tag());
        String text = "share " + tag();
        java.io.File picture = java.io.File.createTempFile("weibo", ".png");
        // The same base64 payload as PictureTest.PNG, so the shared Weibo carries a picture.
        java.nio.file.Files.write(picture.toPath(), java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAFklEQVR4nGP8z8DAwMDAxMDAwMDAAAANHQEDasKb6QAAAABJRU5ErkJggg=="));
        postWeibo(text, picture);
        MainPathActivity main = startApp();
        WeiboDetailActivity detail = openDetail(main, text);

        click(detail.findViewById(R.id.txvShareButton));
        // Share item 0 copies the text to the clipboard, and item 1 must show the toast "分享微信失败".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(text, ((ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        click(detail.findViewById(R.id.txvShareButton));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("分享微信失败", ShadowToast.getTextOfLatestToast());

        WeiboStatusTask before = new WeiboStatusTask();
        before.setPage("1");
        before.run();
        // The id of the newest Weibo before sharing. The shared Weibo must come after it with a
        // larger id, the same text and a non-empty original_pic.
        long newest = WeiboStatus.constructWeiboStatus(json(before.getResponse())).get(0).getId();
        click(detail.findViewById(R.id.txvShareButton));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        waitFor("the share", () -> detail.getString(R.string.publish_success).equals(ShadowToast.getTextOfLatestToast()));
        WeiboStatusTask after = new WeiboStatusTask();
        after.setPage("1");
        after.run();
        WeiboStatus shared = WeiboStatus.constructWeiboStatus(json(after.getResponse())).get(0);
        assertTrue(shared.getId() > newest);
        assertEquals(text, shared.getText());
        assertFalse(shared.getOriginal_pic().isEmpty());
    }
}
