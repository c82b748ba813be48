/*
 * Tests the shared layers every request goes through. An error reply leaves the kept sign-in
 * alone, while a 401 caused by a bad access token wipes it. JSON replies parse into the Buzz,
 * Message and Notification beans, with defaults where fields are missing. Alipay results without a
 * signature are told apart from results with a signature that fails to verify. The users come from
 * AppTest's signUp and signIn helpers; each test starts from a fresh sign-up.
 */
package com.ralrorix.wandamovie.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralrorix.wandamovie.AppTest;
import com.ralrorix.wandamovie.alipay.ResultChecker;
import com.ralrorix.wandamovie.bean.Buzz;
import com.ralrorix.wandamovie.bean.Message;
import com.ralrorix.wandamovie.bean.Notification;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.task.BaseTask;
import com.ralrorix.wandamovie.task.CountsPointsTask;
import com.ralrorix.wandamovie.task.ExecuteAsyncTask;
import com.ralrorix.wandamovie.task.GiftsSendTask;
import com.ralrorix.wandamovie.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** The rules under every job: error replies and the kept sign-in, parsing the replies, Alipay's result check. */
public class CoreTest extends AppTest {

    /**
     * Runs the task through ExecuteAsyncTask, the listener-based path the screens use, instead of
     * calling run, so that path's handling of the reply happens too. It returns the same task once
     * onTaskFinished has fired, so the caller can read its response.
     */
    private static BaseTask runThroughTheApp(BaseTask task) {
        // Finished callbacks pile up here. The list's size is the only signal that waitFor polls.
        List<Object> finished = new ArrayList<Object>();
        new ExecuteAsyncTask(task, new ExecuteAsyncTask.TaskListener() {
            @Override
            public void onTaskStart(Object started) {
            }

            @Override
            public void onTaskFinished(Object done) {
                finished.add(done);
            }
        }).execute(new BaseTask[] { task });
        waitFor("the reply", () -> finished.size() == 1);
        return task;
    }

    @Test
    public void anExpiredTokenClearsTheKeptSignInAndOtherErrorsDoNot() throws Exception {
        signIn(signUp("过期者", newEmail(), "secret1", "m"), "secret1");
        GiftsSendTask noSuchGift = new GiftsSendTask();
        noSuchGift.setId("999");
        noSuchGift.setReceiverId(String.valueOf(UserManager.getInstance().getUser().getId()));
        // Gift id 999 matches no gift, so the reply is a 404 with an error_code body. The kept
        // user_json must survive that.
        assertEquals(404, runThroughTheApp(noSuchGift).getResponse().getStatusCode());
        assertEquals(20701, json(noSuchGift.getResponse()).getInt("error_code"));
        assertTrue(PreferenceUtil.getInstance().getString("user_json").length() > 0);

        // Only the in-memory token changes, so the next request carries a token the server
        // refuses.
        UserManager.getInstance().getToken().setAccessToken("expired");
        assertEquals(401, runThroughTheApp(new CountsPointsTask()).getResponse().getStatusCode());
        // After the 401 both kept keys read back as null, not as empty strings.
        assertNull(PreferenceUtil.getInstance().getString("user_json"));
        assertNull(PreferenceUtil.getInstance().getString("user_id"));
    }

    @Test
    public void repliesParseIntoTheBeansTheScreensRead() throws Exception {
        // org.json accepts unquoted keys and single quotes. The first status nests a reposted
        // status with its own user; the second has no counts and no user.
        List<Buzz> buzz = Buzz.constructBuzz(new JSONObject("{statuses: [{id: '7', type: 2, text: '转发',"
                + " user: {id: 3, name: '转发者'}, reposted_status: {id: '5', text: '原文', user: {id: 4, name: '原作者'}}},"
                + " {id: '8', text: '没有计数'}]}"));
        assertEquals(2, buzz.size());
        assertEquals("原作者", buzz.get(0).getRepostedStatus().getUser().getName());
        // A missing comments count becomes "0" and a missing user stays null, while a null reply
        // gives an empty list rather than an exception.
        assertEquals("0", buzz.get(1).getCommentsCount());
        assertNull(buzz.get(1).getUser());
        assertTrue(Buzz.constructBuzz(null).isEmpty());

        // Sender fields come from the nested sender object. With no receiver object, the receiver
        // name stays null.
        Message message = new Message(new JSONObject("{id: '1', sender_id: '3', receiver_id: '4', text: '你好',"
                + " sender: {id: 3, name: '甲', avatar: 'http://a/3.png', gender: 'f'}}"));
        assertEquals("甲", message.getSenderName());
        assertEquals("f", message.getSenderGender());
        assertNull(message.getReceiverName());
        // An object with no notifications key still gives an empty list.
        assertTrue(Notification.constructNotifications(new JSONObject("{}")).isEmpty());
    }

    @Test
    public void alipaysResultCheckTellsAnUnsignedResultFromAForgedOne() {
        // The result braces are empty, so there is nothing to verify and the check answers invalid
        // param rather than failed.
        assertEquals(ResultChecker.RESULT_INVALID_PARAM,
                new ResultChecker("resultStatus={4000};memo={订单支付失败};result={}").checkSign());
        // A result carrying sign_type and sign fields whose signature does not verify gives the
        // sign-failed code.
        assertEquals(ResultChecker.RESULT_CHECK_SIGN_FAILED, new ResultChecker("resultStatus={9000};memo={};"
                + "result={partner=\"1\"&out_trade_no=\"2\"&success=\"true\"&sign_type=\"RSA\"&sign=\"Zm9yZ2Vk\"}")
                .checkSign());
    }
}
