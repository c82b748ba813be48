/*
 * Exercises direct messages against the message API and an XMPP chat server. Other users send
 * through MessagesSendTextTask with their own tokens swapped in by runAs, and outside logs the
 * other party into the server with Smack, collecting the Base64 JSON bodies that reach it in
 * received; its connection is closed after each test. The main screen starts the chat service for
 * a signed-in user, so chatServiceStarted must follow startApp. Unread counts are checked both on
 * the main screen's badge and through the MessageManager singleton, and deletions both in the
 * lists and in MessageManager.
 */
package com.ralrorix.wandamovie.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorix.wandamovie.AppTest;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.activity.MainChattingActivity;
import com.ralrorix.wandamovie.activity.MainPathActivity;
import com.ralrorix.wandamovie.activity.SubChattingActivity;
import com.ralrorix.wandamovie.bean.Message;
import com.ralrorix.wandamovie.bean.User;
import com.ralrorix.wandamovie.manager.MessageManager;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.oauth.OAuth2AccessToken;
import com.ralrorix.wandamovie.task.BaseTask;
import com.ralrorix.wandamovie.task.BlackListAddTask;
import com.ralrorix.wandamovie.task.BlackListDestroyTask;
import com.ralrorix.wandamovie.task.MessagesSendTextTask;
import com.ralrorix.wandamovie.utils.ActivityUtil;
import com.ralrorix.wandamovie.xmpp.XmppManager;
import com.ralrorix.wandamovie.xmpp.XmppService;
import com.ralrorix.wandamovie.zone.ZoneTest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Conversations: unread at the start, live messages, chatting, history, deleting. */
public class ChatTest extends AppTest {

    /**
     * The single outside client of a test, if it opened one; each test that opens one does so
     * once, and it is disconnected after the test.
     */
    private XMPPConnection outside;
    /**
     * Message bodies that reached the outside client, as parsed JSON; a CopyOnWriteArrayList
     * because the packet listener adds to it while the test polls it.
     */
    private final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();

    @After
    public void leaveTheChatServer() {
        if (outside != null) {
            outside.disconnect();
        }
    }

    private static String account() {
        // The token of the user signed in last; tests read it straight after user() because the
        // next sign-in replaces it.
        return String.valueOf(UserManager.getInstance().getToken().getAccessToken());
    }

    /** A new user, signed up and signed in; the app is theirs until the next sign-in. */
    private static User user(String name) {
        return signIn(signUp(name, newEmail(), "secret1", "m"), "secret1");
    }

    /** A task run with another user's token, the app's token kept. */
    private static Response runAs(String token, BaseTask task) {
        // The app's token object is changed in place for the call and its own value put back
        // before the status is checked.
        OAuth2AccessToken mine = UserManager.getInstance().getToken();
        String kept = mine.getAccessToken();
        mine.setAccessToken(token);
        task.run();
        mine.setAccessToken(kept);
        assertEquals(200, task.getResponse().getStatusCode());
        return task.getResponse();
    }

    /** What a user sends through messages/send_text. */
    private static Response send(String senderToken, User to, String text) {
        MessagesSendTextTask task = new MessagesSendTextTask();
        task.setReceiverId(String.valueOf(to.getId()));
        task.setText(text);
        return runAs(senderToken, task);
    }

    private static void say(SubChattingActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.sub_chatting_layout_input_edittext)).setText(text);
        click(chat.findViewById(R.id.sub_chatting_layout_send_message_button));
    }

    private static String jid(User user) {
        // Local part CLIENT_ID_userId on the chat host, the same name outside creates and logs in
        // with.
        return WeiboTopicApp.CLIENT_ID + "_" + user.getId() + "@" + XmppManager.XMPP_HOST;
    }

    /** The user on the chat server from a client of their own, keeping what reaches them. */
    private XMPPConnection outside(User user) throws XMPPException {
        ConnectionConfiguration config = new ConnectionConfiguration(XmppManager.XMPP_HOST, XmppManager.XMPP_PORT);
        // Plain connection: no TLS and no SASL, so login goes through the non-SASL authentication.
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setSASLAuthenticationEnabled(false);
        outside = new XMPPConnection(config);
        outside.connect();
        String name = WeiboTopicApp.CLIENT_ID + "_" + user.getId();
        // The account name doubles as its password; it is created before login so the first login
        // finds it.
        outside.getAccountManager().createAccount(name, name);
        outside.login(name, name);
        outside.addPacketListener(packet -> {
            try {
                String body = ((org.jivesoftware.smack.packet.Message) packet).getBody();
                // Bodies are Base64 text of JSON, like the send response pushed over XMPP in
                // aLiveMessageIsKeptAndItsNotificationOpensTheConversations; a body that does not
                // decode or parse becomes an AssertionError.
                received.add(new JSONObject(new String(Base64.decode(body, Base64.DEFAULT))));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
        return outside;
    }

    /** The chat service the main screen starts for a signed-in user, run as Android runs it, until it is logged in. */
    private static void chatServiceStarted() {
        Intent intent;
        // Started services are taken one by one until the XmppService intent; running out first
        // fails with the message above.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("the chat service was not started", intent);
        } while (!XmppService.class.getName().equals(intent.getComponent().getClassName()));
        // Robolectric does not run a started service by itself, so it is created and given one
        // start command with flags 0 and start id 1.
        Robolectric.buildService(XmppService.class, intent).create().startCommand(0, 1);
        // Done once the chat manager's connection exists and is authenticated.
        waitFor("the chat login", () -> XmppManager.getConnection() != null
                && XmppManager.getConnection().isAuthenticated());
    }

    private static MainChattingActivity chats(MainPathActivity main) {
        click(main.findViewById(R.id.btnChat));
        // The chat button swaps the conversations screen into the main screen, which embedded
        // returns.
        return embedded(main);
    }

    private static Message row(MainChattingActivity chats, int position) {
        return (Message) ((ListView) chats.findViewById(R.id.main_chatting_layout_listview)).getItemAtPosition(position);
    }

    @Test
    public void unreadMessagesAtTheStartFillTheBadgeAndTheConversations() {
        User friend = user("来信人");
        String friendToken = account();
        User me = user("收信人");
        String myToken = account();
        send(friendToken, me, "第一句");
        send(friendToken, me, "第二句");
        send(myToken, friend, "我先说的");
        MainPathActivity main = startApp();
        // settle runs the work queued at start-up before the badge is read.
        settle();
        assertEquals("2", text(main.getWindow().getDecorView(), R.id.txvMsgUnreadCount));
        assertEquals(2, MessageManager.getInstance().checkoutUnreadCount());

        MainChattingActivity chats = chats(main);
        ListView list = chats.findViewById(R.id.main_chatting_layout_listview);
        assertEquals(1, list.getAdapter().getCount());
        // The single row carries the friend's latest text and their unread count as a string.
        assertEquals("第二句", row(chats, 0).getText());
        assertEquals("2", row(chats, 0).getUnreadedCount());
        // The empty-list prompt is hidden when there is a conversation.
        assertEquals(View.GONE, chats.findViewById(R.id.main_chatting_layout_prompt_imageview).getVisibility());
    }

    @Test
    public void aLiveMessageIsKeptAndItsNotificationOpensTheConversations() throws Exception {
        User friend = user("在线友");
        String friendToken = account();
        User me = user("在线我");
        MainPathActivity main = startApp();
        chatServiceStarted();

        // The message is sent through the API first, and the response string of that send is what
        // the friend's client pushes over XMPP, Base64-encoded.
        String reply = send(friendToken, me, "在吗").getResponseStr();
        outside(friend).getChatManager().createChat(jid(me), null)
                .sendMessage(Base64.encodeToString(reply.getBytes(), 0));
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 0 is polled until it is posted.
        waitFor("the notification", () -> shadowOf(notifications).getNotification(0) != null);
        assertEquals(1, MessageManager.getInstance().checkoutUnreadCount());
        waitFor("the menu's chat badge", () -> find(main, R.id.txvMsgUnreadCount).getVisibility() == View.VISIBLE
                && "1".equals(text(main.getWindow().getDecorView(), R.id.txvMsgUnreadCount)));
        android.app.Notification notification = shadowOf(notifications).getNotification(0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // onNewIntent is protected on Activity, so the notification's saved intent is delivered to
        // the main screen by reflection.
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, tap));
        MainChattingActivity chats = embedded(main);
        waitFor("the conversation", () -> ((ListView) chats.findViewById(R.id.main_chatting_layout_listview)).getCount() == 1);
        assertEquals("在吗", row(chats, 0).getText());
    }

    @Test
    public void aMessageWithASmileyGoesToTheServerAndOverXmpp() throws Exception {
        User friend = user("对方");
        outside(friend);
        user("发消息");
        MainPathActivity main = startApp();
        chatServiceStarted();
        click(ZoneTest.zoneOf(main, friend).findViewById(R.id.zone_layout_menu_other_chat));
        SubChattingActivity chat = started(SubChattingActivity.class).get();

        EditText input = chat.findViewById(R.id.sub_chatting_layout_input_edittext);
        input.setText("你好");
        // The caret is placed after the two typed characters, so the smiley goes in at the end.
        input.setSelection(2);
        click(chat.findViewById(R.id.sub_chatting_layout_input_button));
        android.widget.GridView smileys = find(chat.findViewById(R.id.pager), R.id.myGrid);
        // Item 0 of the smiley grid inserts entry 0 of default_smiley_texts.
        smileys.performItemClick(null, 0, 0);
        String smiley = chat.getResources().getStringArray(R.array.default_smiley_texts)[0];
        assertEquals("你好" + smiley, input.getText().toString());

        click(chat.findViewById(R.id.sub_chatting_layout_send_message_button));
        waitFor("the message over XMPP", () -> received.size() == 1);
        // The XMPP body's text field holds the typed words with the smiley's text form.
        assertEquals("你好" + smiley, received.get(0).getString("text"));
        ListView list = chat.findViewById(R.id.sub_chatting_layout_listview);
        waitFor("the message in the chat", () -> list.getCount() == 1);
        // The input is cleared once the message is sent and shown.
        assertEquals("", input.getText().toString());
    }

    @Test
    public void theChatShowsTheLastTenTheHistoryAllAndCopiesOne() {
        User friend = user("话多的");
        String friendToken = account();
        User me = user("听着的");
        for (int i = 1; i <= 12; i++) {
            // Each of the 12 messages is sent through the API and also added to MessageManager
            // from its response.
            MessageManager.getInstance().addMessage(new Message(json(send(friendToken, me, "第" + i + "句"))));
        }
        MainPathActivity main = startApp();
        MainChattingActivity chats = chats(main);
        assertEquals("12", row(chats, 0).getUnreadedCount());
        ((ListView) chats.findViewById(R.id.main_chatting_layout_listview)).performItemClick(null, 0, 0);
        SubChattingActivity chat = started(SubChattingActivity.class).get();
        assertEquals("话多的", ((TextView) chat.findViewById(R.id.txvTitle)).getText().toString());
        ListView list = chat.findViewById(R.id.sub_chatting_layout_listview);
        // Worked count: of 12 messages only the last 10 are shown, and opening the chat marks them
        // read, taking the unread count from 12 to 0.
        assertEquals(10, list.getCount());
        assertEquals(0, MessageManager.getInstance().checkoutUnreadCount());

        click(chat.findViewById(R.id.sub_chatting_layout_message_log_button));
        // The message log button loads all 12.
        assertEquals(12, list.getCount());

        // Position 11 is the last of the 12 rows; the long click sets which message the copy menu
        // item acts on.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 11, 11);
        chat.onContextItemSelected(new RoboMenuItem(R.id.menu_copy));
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(((Message) list.getItemAtPosition(11)).getText(), clipboard.getText().toString());
    }

    @Test
    public void aConversationIsDeletedAndThenAllAreCleared() {
        User first = user("甲友");
        String firstToken = account();
        User second = user("乙友");
        String secondToken = account();
        User me = user("删除者");
        send(firstToken, me, "甲说");
        send(secondToken, me, "乙说");
        MainPathActivity main = startApp();
        settle();
        MainChattingActivity chats = chats(main);
        ListView list = chats.findViewById(R.id.main_chatting_layout_listview);
        assertEquals(2, list.getCount());

        // Row order is not assumed: the row whose text is the first user's message is chosen.
        int at = "甲说".equals(row(chats, 0).getText()) ? 0 : 1;
        list.getOnItemLongClickListener().onItemLongClick(list, null, at, at);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // Deletion is awaited both in the list and in MessageManager's store for that friend.
        waitFor("the deletion", () -> list.getCount() == 1
                && MessageManager.getInstance().getFriendMessages(String.valueOf(first.getId()), null).isEmpty());
        assertEquals("乙说", row(chats, 0).getText());

        // The main screen's right button offers to clear all conversations.
        click(find(main, R.id.btnRight));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor("the clearing", () -> list.getCount() == 0
                && MessageManager.getInstance().getFriendMessages(String.valueOf(first.getId()), null).isEmpty()
                && MessageManager.getInstance().getFriendMessages(String.valueOf(second.getId()), null).isEmpty());
    }

    @Test
    public void aBlockedReceiverGetsNoXmppMessage() throws Exception {
        User friend = user("拉黑人");
        String friendToken = account();
        outside(friend);
        User me = user("被拉黑");
        BlackListAddTask block = new BlackListAddTask();
        block.setUserId(String.valueOf(me.getId()));
        // The friend blocks me, with the friend's token swapped in by runAs.
        runAs(friendToken, block);
        MainPathActivity main = startApp();
        chatServiceStarted();
        ActivityUtil.showSubChattingActivity(main, friend.getId(), friend.getName());
        SubChattingActivity chat = started(SubChattingActivity.class).get();
        say(chat, "被挡住");
        ListView list = chat.findViewById(R.id.sub_chatting_layout_listview);
        // The blocked message is still listed in my chat.
        waitFor("the message kept here", () -> list.getCount() == 1);

        BlackListDestroyTask unblock = new BlackListDestroyTask();
        unblock.setUserId(String.valueOf(me.getId()));
        runAs(friendToken, unblock);
        say(chat, "放行了");
        // Only the message after the unblock reaches the friend, so one received body means the
        // first never got there.
        waitFor("the next message over XMPP", () -> received.size() == 1);
        assertEquals("放行了", received.get(0).getString("text"));
    }
}
