/*
 * Exercises the picture viewers. openPicture authorizes Sina, posts a Weibo with a picture file
 * written from a base64 constant, opens its detail and taps the picture in the list header, and
 * the tests then pick up DragImageActivity or GifWebViewActivity from the started activities.
 * Files are named by the MD5 of the viewer's "url" extra plus the suffix, which is how the tests
 * find them under IMAGE_PATH and DOWNLOAD_PATH. The last two tests open a commenter's page through
 * ActivityUtil and the recommendation wall channel.
 */
package com.ralrorix.wandamovie.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.ralrorix.wandamovie.AppTest;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.activity.DragImageActivity;
import com.ralrorix.wandamovie.activity.GifWebViewActivity;
import com.ralrorix.wandamovie.activity.MainPathActivity;
import com.ralrorix.wandamovie.activity.RecommendActivity;
import com.ralrorix.wandamovie.activity.WeiboDetailActivity;
import com.ralrorix.wandamovie.activity.WeiboUserWebViewActivity;
import com.ralrorix.wandamovie.utils.ActivityUtil;
import com.ralrorix.wandamovie.utils.ImageSDCard;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The picture viewers with their save button, a commenter's Weibo page and the recommendation wall. */
public class PictureTest extends AppTest {

    /**
     * Base64 payloads turned into files by picture(). Each is passed together with the matching
     * suffix.
     */
    public static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAFklEQVR4nGP8z8DAwMDAxMDAwMDAAAANHQEDasKb6QAAAABJRU5ErkJggg==";
    public static final String GIF = "R0lGODlhAQABAIAAAP8AAP///ywAAAAAAQABAAACAkQBADs=";

    /**
     * Writes the decoded bytes to a new temp file with the given suffix. An invalid base64 string
     * makes the decoder throw IllegalArgumentException before anything is written.
     */
    public static File picture(String base64, String suffix) throws Exception {
        File file = File.createTempFile("picture", suffix);
        Files.write(file.toPath(), Base64.getDecoder().decode(base64));
        return file;
    }

    /** Opens the Weibo's picture from its detail. */
    private static void openPicture(String text, File picture) throws Exception {
        authorizeSina("pic" + WeiboTest.tag());
        postWeibo(text, picture);
        MainPathActivity main = startApp();
        WeiboDetailActivity detail = WeiboTest.openDetail(main, text);
        ListView list = detail.findViewById(R.id.lstComment);
        // The Weibo itself is the header at position 0 of lstComment, so its view is built through
        // the adapter to reach imgWeibo.
        View header = list.getAdapter().getView(0, null, list);
        click(header.findViewById(R.id.imgWeibo));
    }

    private static void saves(android.app.Activity viewer, File saved) {
        // btnRight is the save button. The toast starting with "图片已保存到" marks the save as
        // finished, after which the file must exist at saved.
        click(viewer.findViewById(R.id.btnRight));
        waitFor("the save", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("图片已保存到"));
        assertTrue(saved.exists());
    }

    @Test
    public void thePictureViewerShowsAndSavesThePicture() throws Exception {
        openPicture("photo " + WeiboTest.tag(), picture(PNG, ".png"));
        DragImageActivity viewer = started(DragImageActivity.class).get();
        // The expected name is the MD5 of the viewer's url plus ".png". The picture must first be
        // downloaded into IMAGE_PATH, and settle lets the viewer finish showing it before the
        // save.
        String name = com.ralrorix.wandamovie.utils.MD5Util.getMD5(viewer.getIntent().getStringExtra("url")) + ".png";
        waitFor("the picture", () -> new File(ImageSDCard.IMAGE_PATH, name).exists());
        settle();
        saves(viewer, new File(ImageSDCard.DOWNLOAD_PATH, name));
    }

    @Test
    public void theGifViewerShowsAndSavesTheGif() throws Exception {
        openPicture("gif " + WeiboTest.tag(), picture(GIF, ".gif"));
        GifWebViewActivity viewer = started(GifWebViewActivity.class).get();
        WebView page = viewer.findViewById(R.id.mWebView);
        // The GIF viewer loads its page with loadDataWithBaseURL, and that data must reference the
        // cached file name.
        waitFor("the GIF page", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        String name = com.ralrorix.wandamovie.utils.MD5Util.getMD5(viewer.getIntent().getStringExtra("url")) + ".gif";
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(name));
        saves(viewer, new File(ImageSDCard.DOWNLOAD_PATH, name));
    }

    @Test
    public void aCommentersWeiboPageOpens() {
        // Opened directly with a title and a url. The web view must load exactly that url, and the
        // title bar shows the given name.
        ActivityUtil.showWeiboUserWebViewActivity(RuntimeEnvironment.getApplication(), "新浪用户",
                "http://www.weibo.com/u/1000001");
        WeiboUserWebViewActivity page = started(WeiboUserWebViewActivity.class).get();
        assertEquals("http://www.weibo.com/u/1000001",
                shadowOf((WebView) page.findViewById(R.id.mWebView)).getLastLoadedUrl());
        assertEquals("新浪用户", ((android.widget.TextView) page.findViewById(R.id.txvTitle)).getText().toString());
    }

    @Test
    public void theRecommendationWallOpensAndStopsWaiting() {
        MainPathActivity main = startApp();
        openChannel(main, 7);
        // Lets the wall's request finish before its dialogs are inspected.
        settle();
        RecommendActivity wall = embedded(main);
        // Dialog 1000 (please wait) is removed once the wall has answered.
        assertNull(shadowOf(wall).getDialogById(1000));
    }
}
