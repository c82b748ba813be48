package com.ralrorix.wandamovie.xmpp;

import android.content.Context;
import android.util.Base64;

import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.bean.Message;
import com.ralrorix.wandamovie.manager.MessageManager;
import com.ralrorix.wandamovie.notification.CustomNotification;
import com.ralrorix.wandamovie.utils.LogUtil;
import com.ralrorix.wandamovie.utils.PreferenceUtil;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.json.JSONException;
import org.json.JSONObject;

public class XmppChatListener implements ChatManagerListener {

    private final static String TAG = XmppChatListener.class.getSimpleName();
    /**
     * body and mMessage are shared by every chat this listener serves, and each incoming message
     * overwrites them.
     */
    private String body;
    private Message mMessage;
    /**
     * Static, and taken from the application object on each chatCreated, so string resources
     * resolve without an activity.
     */
    private static Context mContext;

    @Override
    public void chatCreated(final Chat chat, final boolean createdLocally) {
        mContext = WeiboTopicApp.APP;
        chat.addMessageListener(new MessageListener() {

            @Override
            public void processMessage(Chat chat,
                                       org.jivesoftware.smack.packet.Message message) {
                try {
                    // The decoded bytes become a String using the platform default charset. A body
                    // that is not valid Base64 throws IllegalArgumentException, which the catch
                    // below does not handle.
                    body = new String(Base64.decode(message.getBody(), Base64.DEFAULT));
                    LogUtil.log(TAG, "receive:" + body);

                    mMessage = new Message(new JSONObject(body));
                    MessageManager.getInstance().addMessage(mMessage);
                    if (mMessage.getReceiverId().equals(PreferenceUtil.getInstance().getString("user_id"))) {
                        CustomNotification cn=CustomNotification.getInstance();
                        cn.updateNotification(0, mContext.getString(R.string.notification),
                                mContext.getString(R.string.new_message)
                                        + ":" + mMessage.getText());
                    }
                } catch (JSONException e) {
                    LogUtil.error(TAG, "JSONException", e);
                }
            }
        });
    }



}
