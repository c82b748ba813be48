package com.ralrorix.wandamovie.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralrorix.wandamovie.AppTest;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.activity.MainPathActivity;
import com.ralrorix.wandamovie.activity.SplashActivity;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.view.PathFlipperLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    /** The launcher as a new user starts it: a guest token, then the main screen on the Weibo module. */
    static MainPathActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("the splash to move on", splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainPathActivity.class.getName(), next.getComponent().getClassName());
        MainPathActivity main = Robolectric.buildActivity(MainPathActivity.class, next).setup().get();
        waitFor("the Weibo list", () -> find(main, R.id.pull_to_refresh_view_layout_list) != null);
        return main;
    }

    private static View content(MainPathActivity main) {
        PathFlipperLayout flipper = main.findViewById(R.id.pathFlipperLayout);
        return flipper.getChildAt(flipper.getChildCount() - 1);
    }

    @Test
    public void aNewUserReachesTheWeiboModuleAsAGuest() {
        MainPathActivity main = launch();
        assertNotNull(UserManager.getInstance().getToken().getAccessToken());
        assertFalse(UserManager.getInstance().getToken().getAccessToken().isEmpty());
        assertEquals(main.getString(R.string.weibo_title), text(content(main), R.id.txvTitle));
    }

    @Test
    public void aTapOnAnotherChannelShowsItsModule() {
        MainPathActivity main = launch();
        PathFlipperLayout flipper = main.findViewById(R.id.pathFlipperLayout);
        content(main).findViewById(R.id.btnLeft).performClick();
        assertEquals(1, flipper.getScreenState());

        ListView menu = main.findViewById(R.id.lstMenu);
        int hot = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((com.ralrorix.wandamovie.bean.GridViewItem) menu.getAdapter().getItem(i)).getItemId() == 2) {
                hot = i;
            }
        }
        menu.performItemClick(null, hot, hot);
        assertEquals(0, flipper.getScreenState());
        assertEquals(main.getString(R.string.weibo_hot_title), text(content(main), R.id.txvTitle));
    }
}
