/*
 * Checks the first screens after startApp. A fresh install must receive a non-empty guest access
 * token and show the Weibo module, and the left button must open the side menu from which another
 * module is chosen. Both tests read the visible module as the last child of PathFlipperLayout.
 */
package com.ralrorix.wandamovie.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListView;

import com.ralrorix.wandamovie.AppTest;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.activity.MainPathActivity;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.view.PathFlipperLayout;

import org.junit.Test;

public class StartTest extends AppTest {

    private static View content(MainPathActivity main) {
        PathFlipperLayout flipper = main.findViewById(R.id.pathFlipperLayout);
        // The module being shown is taken to be the flipper's last child.
        return flipper.getChildAt(flipper.getChildCount() - 1);
    }

    @Test
    public void aNewUserReachesTheWeiboModuleAsAGuest() {
        MainPathActivity main = startApp();
        assertNotNull(UserManager.getInstance().getToken().getAccessToken());
        assertFalse(UserManager.getInstance().getToken().getAccessToken().isEmpty());
        assertEquals(main.getString(R.string.weibo_title), text(content(main), R.id.txvTitle));
    }

    @Test
    public void aTapOnAnotherChannelShowsItsModule() {
        MainPathActivity main = startApp();
        PathFlipperLayout flipper = main.findViewById(R.id.pathFlipperLayout);
        content(main).findViewById(R.id.btnLeft).performClick();
        // The left button must move the flipper's screen state to 1, and choosing a menu item must
        // bring it back to 0.
        assertEquals(1, flipper.getScreenState());

        ListView menu = main.findViewById(R.id.lstMenu);
        // Finds the menu position whose GridViewItem has item id 2. The last match wins, and the
        // value stays -1 if there is none.
        int hot = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((com.ralrorix.wandamovie.bean.GridViewItem) menu.getAdapter().getItem(i)).getItemId() == 2) {
                hot = i;
            }
        }
        menu.performItemClick(null, hot, hot);
        assertEquals(0, flipper.getScreenState());
        // The title must change to weibo_hot_title once the chosen module replaces the default
        // one.
        assertEquals(main.getString(R.string.weibo_hot_title), text(content(main), R.id.txvTitle));
    }
}
