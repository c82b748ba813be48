/*
 * Robolectric tests for gifts and gold coins. They drive the real activities with AppTest helpers
 * (click, settle, waitFor, started, embedded) and read the server-side balance back through
 * CountsPointsTask. Each test signs up its own users; the last one signed in acts, and any earlier
 * one only receives. A gift sent from a zone's gallery costs points. With too few points, the
 * gallery finishes with GIFT_GALLERY_FINISH and opens the gold-coin screen, whose caller then
 * closes as well. Buying coins goes through the Alipay client, which answers unpaid unless a test
 * installs the PaidAliPay shadow. Sharing to Weibo and authorizing an account earn coins.
 */
package com.ralrorix.wandamovie.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.ralrorix.wandamovie.AppTest;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.account.SnsSignInTest;
import com.ralrorix.wandamovie.activity.AuthorizeSettingsActivity;
import com.ralrorix.wandamovie.activity.GiftGalleryActivity;
import com.ralrorix.wandamovie.activity.GiftsCategoriesActivity;
import com.ralrorix.wandamovie.activity.GoldCoinActivity;
import com.ralrorix.wandamovie.activity.MainPathActivity;
import com.ralrorix.wandamovie.activity.WebViewActivity;
import com.ralrorix.wandamovie.activity.ZoneActivity;
import com.ralrorix.wandamovie.bean.Gift;
import com.ralrorix.wandamovie.bean.GiftsCategories;
import com.ralrorix.wandamovie.bean.User;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.task.CountsPointsTask;
import com.ralrorix.wandamovie.task.OpenAccountBindTask;
import com.ralrorix.wandamovie.weibo.WeiboTest;
import com.ralrorix.wandamovie.zone.ZoneTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Gifts and gold coins: sending, the categories, the balance, buying and earning coins. */
public class GiftTest extends AppTest {

    /** The payment client answering paid: test code alone sets it so. */
    @Implements(AliPay.class)
    public static class PaidAliPay {
        /**
         * Builds a paid reply from the order itself. It keeps everything before "&sign=", so the
         * signature is dropped, and appends success="true" under status 9000. For example,
         * 'a="1"&sign="x"' gives result={a="1"&success="true"}. The order must contain "&sign=",
         * or indexOf returns -1 and substring throws.
         */
        @Implementation
        protected String pay(String orderInfo) {
            return "resultStatus={9000};memo={};result={" + orderInfo.substring(0, orderInfo.indexOf("&sign="))
                    + "&success=\"true\"}";
        }
    }

    /**
     * Signing in right after sign-up makes this user the current one. Later calls switch the
     * acting user to the newer account.
     */
    private static User user(String name) {
        return signIn(signUp(name, newEmail(), "secret1", "m"), "secret1");
    }

    /**
     * Runs the task synchronously on the test thread, so the balance is read straight from the
     * reply. The points field arrives as a string and is parsed to int.
     */
    private static int points() throws Exception {
        CountsPointsTask task = new CountsPointsTask();
        task.run();
        return Integer.parseInt(json(task.getResponse()).getString("points"));
    }

    /** The gallery as the zone's gift button opens it, once its gifts are on show. */
    private static GiftGalleryActivity galleryFrom(ZoneActivity zone) {
        // Clicks the zone's gift button; started then picks up the gallery that the click
        // launched.
        click(zone.findViewById(R.id.zone_layout_menu_other_gift));
        GiftGalleryActivity gallery = started(GiftGalleryActivity.class).get();
        GridView grid = gallery.findViewById(R.id.gift_gallery_layout_gridview);
        // The adapter is set after the gifts load in the background, so both a non-null adapter
        // and at least one item are awaited. Settle then lets the queued UI work finish.
        waitFor("the gifts", () -> grid.getAdapter() != null && grid.getCount() > 0);
        settle();
        return gallery;
    }

    /**
     * Finds the first gift with that name and taps it with a null view. It then idles the main
     * looper so the dialog the tap raises is showing on return. A name not in the grid fails the
     * test.
     */
    private static void tapGift(GiftGalleryActivity gallery, String name) {
        GridView grid = gallery.findViewById(R.id.gift_gallery_layout_gridview);
        for (int i = 0; i < grid.getCount(); i++) {
            if (name.equals(((Gift) grid.getItemAtPosition(i)).getName())) {
                grid.performItemClick(null, i, i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no gift " + name);
    }

    private static GoldCoinActivity goldCoins(MainPathActivity main) {
        // The channel at index 8 is the one whose embedded activity is the gold-coin screen, as
        // the returned type requires.
        openChannel(main, 8);
        GoldCoinActivity gold = embedded(main);
        settle();
        return gold;
    }

    private static String balance(GoldCoinActivity gold) {
        // Returns the balance as the screen shows it, still a string, so callers compare it with
        // "100" and not with 100.
        return ((TextView) gold.findViewById(R.id.gold_coin_layout_counts_textview)).getText().toString();
    }

    /** A tap on the gold-coin row with that title. */
    private static void row(GoldCoinActivity gold, String title) {
        // Each row is built from the adapter with getView, not looked up among the list's
        // children, so rows that would lie off screen are found too. The click goes to that built
        // view.
        ListView list = gold.findViewById(R.id.lv_gold_coin_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.tv_gold_coin_item_title)).getText().toString())) {
                click(row);
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** What the payment's last dialog says. */
    private static String paymentMessage() {
        // Reads the message of the latest alert dialog, or null when that dialog has no message.
        CharSequence message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
        return message == null ? null : message.toString();
    }

    @Test
    public void aGiftSentFromAZoneIsPaidForAndShowsThere() throws Exception {
        User friend = user("收礼人");
        user("送礼者");
        // Starting from the 100 points that earnPoints gives, the rose leaves 90, so it costs 10.
        ZoneTest.earnPoints();
        MainPathActivity main = startApp();
        ZoneActivity zone = ZoneTest.zoneOf(main, friend);
        GiftGalleryActivity gallery = galleryFrom(zone);
        tapGift(gallery, "玫瑰");
        // Confirms the send in the dialog that tapping the gift raised.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor("the gift sent", gallery::isFinishing);
        assertEquals(gallery.getString(R.string.send_gift_success), ShadowToast.getTextOfLatestToast());
        assertEquals(90, points());

        // Handing the gallery's result back to the zone makes the zone show the new gift and hide
        // its no-gift text.
        returnResult(gallery, zone);
        settle();
        assertEquals(1, ((android.widget.Gallery) zone.findViewById(R.id.zone_layout_user_gifts_gallery)).getCount());
        assertEquals(View.VISIBLE, zone.findViewById(R.id.zone_layout_user_gifts_gallery).getVisibility());
        assertEquals(View.GONE, zone.findViewById(R.id.zone_layout_no_gift_textview).getVisibility());
    }

    @Test
    public void theTitlePopupPicksACategory() {
        User friend = user("看礼物");
        user("挑礼物");
        GiftGalleryActivity gallery = galleryFrom(ZoneTest.zoneOf(startApp(), friend));
        // All four gifts show at first. Picking the third category (index 2, 电影) narrows the grid
        // to its two gifts, with 爆米花 first, and puts the category name in the title.
        assertEquals(4, ((GridView) gallery.findViewById(R.id.gift_gallery_layout_gridview)).getCount());

        click(gallery.findViewById(R.id.txvTitle));
        // The category list sits in a popup window, which is reached through the application
        // shadow's latest popup.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView categories = popup.findViewById(R.id.gift_category_layout_content_listview);
        assertEquals("电影", ((GiftsCategories) categories.getItemAtPosition(2)).getName());
        categories.performItemClick(null, 2, 2);
        settle();
        GridView grid = gallery.findViewById(R.id.gift_gallery_layout_gridview);
        assertEquals(2, grid.getCount());
        assertEquals("爆米花", ((Gift) grid.getItemAtPosition(0)).getName());
        assertEquals("电影", ((TextView) gallery.findViewById(R.id.txvTitle)).getText().toString());
    }

    @Test
    public void tooFewPointsLeadToTheGoldCoinScreen() throws Exception {
        User friend = user("穷朋友");
        user("没金币");
        GiftGalleryActivity gallery = galleryFrom(ZoneTest.zoneOf(startApp(), friend));
        tapGift(gallery, "玫瑰");
        AlertDialog tooFew = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(gallery.getString(R.string.no_enough_gold_coin), shadowOf(tooFew).getMessage().toString());
        click(tooFew.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(gallery.isFinishing());
        // This result code is what makes the categories screen finish as well, as the categories
        // test checks.
        assertEquals(GiftsCategoriesActivity.GIFT_GALLERY_FINISH, shadowOf(gallery).getResultCode());
        assertEquals(GoldCoinActivity.class.getName(),
                shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, points());
    }

    @Test
    public void theCategoriesListOpensTheGalleryAndClosesWithIt() {
        user("分类者");
        // Setup takes the activity through resume, which starts loading the three categories.
        GiftsCategoriesActivity categories = Robolectric.buildActivity(GiftsCategoriesActivity.class).setup().get();
        ListView list = categories.findViewById(R.id.gift_category_layout_content_listview);
        waitFor("the categories", () -> list.getAdapter() != null && list.getCount() == 3);
        list.performItemClick(null, 1, 1);
        Intent open = shadowOf(categories).getNextStartedActivity();
        assertEquals(GiftGalleryActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("鲜花", open.getStringExtra(GiftsCategoriesActivity.EXTRA_NAME));

        // Feeding GIFT_GALLERY_FINISH back as the gallery's result closes the categories screen
        // too.
        shadowOf(categories).receiveResult(open, GiftsCategoriesActivity.GIFT_GALLERY_FINISH, null);
        assertTrue(categories.isFinishing());
    }

    @Test
    public void theGoldCoinScreenShowsTheBalanceAndItsRows() throws Exception {
        user("看金币");
        ZoneTest.earnPoints();
        GoldCoinActivity gold = goldCoins(startApp());
        assertEquals("100", balance(gold));
        // The list has six rows whatever the balance.
        assertEquals(6, ((ListView) gold.findViewById(R.id.lv_gold_coin_list)).getAdapter().getCount());
    }

    @Test
    public void buyingCoinsUnpaidLeavesTheBalance() throws Exception {
        user("未付款");
        GoldCoinActivity gold = goldCoins(startApp());
        row(gold, "500金币");
        // With no shadow installed, the client answers with status 4000, shown in the failure
        // dialog, and the balance stays 0 on screen and on the server.
        waitFor("the payment's answer", () -> "支付失败。交易状态码:4000".equals(paymentMessage()));
        settle();
        assertEquals("0", balance(gold));
        assertEquals(0, points());
    }

    /**
     * Robolectric can only shadow a class from a package it instruments, hence the Alipay SDK
     * package is listed beside the PaidAliPay shadow.
     */
    @Test
    @Config(shadows = PaidAliPay.class, instrumentedPackages = "com.alipay.android.app.sdk")
    public void buyingCoinsPaidAddsThem() throws Exception {
        user("已付款");
        GoldCoinActivity gold = goldCoins(startApp());
        row(gold, "1300金币");
        // The row titled 1300 adds exactly 1300 to an empty balance, both on screen and on the
        // server.
        waitFor("the coins", () -> "1300".equals(balance(gold)));
        assertEquals(1300, points());
    }

    @Test
    public void sharingToWeiboEarnsCoins() throws Exception {
        // The tag keeps the Weibo login name unique to this run.
        String login = "share" + WeiboTest.tag();
        user("分享者");
        authorizeSina(login);
        // The Sina account is bound to the app user with the user id from the Sina token before
        // the post. The row tap after the post brings the balance to 150.
        OpenAccountBindTask bind = new OpenAccountBindTask();
        bind.setType(OpenAccountBindTask.TYPE_SINA);
        bind.setOpenid(UserManager.getInstance().getSinaToken().getUserId());
        bind.run();
        postWeibo("今天看了一部好电影", null);
        GoldCoinActivity gold = goldCoins(startApp());
        row(gold, "分享到新浪微博，得金币");
        assertEquals(150, points());
        assertEquals("150", balance(gold));
    }

    @Test
    public void authorizingAnAccountEarnsCoins() throws Exception {
        user("授权者");
        MainPathActivity main = startApp();
        GoldCoinActivity gold = goldCoins(main);
        // The row opens the account settings. Tapping the QQ status there leads to the web
        // sign-in, and the finished binding brings 100 points.
        row(gold, "授权账号，得金币");
        AuthorizeSettingsActivity authorize = started(AuthorizeSettingsActivity.class).get();
        click(authorize.findViewById(R.id.auth_layout_qq_status));
        WebViewActivity web = started(WebViewActivity.class).get();
        SnsSignInTest.authorizeAs(web, "qq" + WeiboTest.tag());
        waitFor("the binding", web::isFinishing);
        assertEquals(web.getString(R.string.sdk_webview_bind_success), ShadowToast.getTextOfLatestToast());
        assertEquals(100, points());
        returnResult(web, authorize);
        // After the result returns, the QQ status text changes to the authorized string and a
        // success toast follows.
        assertEquals(authorize.getString(R.string.setting_authorize_true), text(authorize.getWindow().getDecorView(), R.id.auth_layout_qq_status));
        assertEquals(authorize.getString(R.string.setting_authorize) + authorize.getString(R.string.success),
                ShadowToast.getTextOfLatestToast());

        // A tap on the bound account lets its token expire.
        assertTrue(UserManager.getInstance().getQQToken().isAccessTokenValid());
        click(authorize.findViewById(R.id.auth_layout_qq_status));
        assertFalse(UserManager.getInstance().getQQToken().isAccessTokenValid());

        // Back on the gold-coin screen: it resumes.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(gold, "onResume");
        settle();
        assertEquals("100", balance(gold));
    }
}
