/*
 * Shows a one-to-one chat with the friend whose id, name and avatar come from the launching
 * intent. onCreate finds the views, reads the intent, fills the list from MessageManager with the
 * argument "10", and wires the click handlers. Sending runs MessagesSendTextTask. On HTTP 200 the
 * returned message is stored locally and, unless it is marked blocked, the raw response is
 * Base64-encoded and pushed to the friend over XMPP. onIMChange appends the newest stored message,
 * and the history button swaps in an adapter over all messages. Deleting needs a confirm dialog
 * and a server destroy task before anything is cleared locally.
 */
package com.ralrorix.wandamovie.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.adapter.SubChattingListAdapter;
import com.ralrorix.wandamovie.bean.Message;
import com.ralrorix.wandamovie.manager.MessageManager;
import com.ralrorix.wandamovie.module.chat.smiley.InputHelper;
import com.ralrorix.wandamovie.module.chat.smiley.Utils;
import com.ralrorix.wandamovie.module.chat.smiley.uActivity;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.task.BaseTask;
import com.ralrorix.wandamovie.task.MessagesDestroyTask;
import com.ralrorix.wandamovie.task.MessagesSendTextTask;
import com.ralrorix.wandamovie.task.TaskID;
import com.ralrorix.wandamovie.utils.ActivityUtil;
import com.ralrorix.wandamovie.utils.FormatUtil;
import com.ralrorix.wandamovie.utils.LogUtil;
import com.ralrorix.wandamovie.xmpp.XmppManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public class SubChattingActivity extends uActivity implements InitView{
    
    /**
     * Tag passed to LogUtil when an XMPP send fails in onTaskFinished.
     */
    private final static String TAG = SubChattingActivity.class.getSimpleName();
    
    /**
     * Backs the first adapter only; later code reads and appends through mAdapter.getList(), which
     * the history button replaces.
     */
    private ArrayList<Message> list;
    private ListView mListView;
    private SubChattingListAdapter mAdapter;
    private Button mSendGiftButton;
    private Button mMessageLogButton;
    private Button mDeleteButton;
    private EditText mInputEditText;
    private Button mSendMessageButton;
    
    /**
     * The friend's numeric id kept as a string; onClick parses it back with Integer.valueOf for
     * the gift and zone screens.
     */
    private String mFriendId;
    private String mFriendName;
    private String mFriendAvatar;
    
    /**
     * Text of the last long-clicked row, read by the Copy menu item; it stays "" until a row has
     * been long-clicked.
     */
    private String copyStr = "";
    private InputHelper inputHelper;
    /**
     * getViews must run first, because init fills mListView and setListeners uses the buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_chatting_layout);
        getViews();
        init();
        setListeners();
    }
    
    @Override
    protected void onResume() {
        // Rebuilt on every resume from the input button and edit text ids; onKeyDown calls it.
        inputHelper = new InputHelper(this, 
                 R.id.sub_chatting_layout_input_button,
                 R.id.sub_chatting_layout_input_edittext);
        super.onResume();
    }
    
    public void getViews() {
        mListView = (ListView) findViewById(R.id.sub_chatting_layout_listview);
        mSendGiftButton = (Button) findViewById(R.id.sub_chatting_layout_send_gift_button);
        mMessageLogButton = (Button) findViewById(R.id.sub_chatting_layout_message_log_button);
        mDeleteButton = (Button)findViewById(R.id.sub_chatting_layout_delete_button);
        mInputEditText = (EditText) findViewById(R.id.sub_chatting_layout_input_edittext);
        mSendMessageButton = (Button) findViewById(R.id.sub_chatting_layout_send_message_button);
    }
    
    public void setListeners() {
        mSendGiftButton.setOnClickListener(this);
        mMessageLogButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
        mSendMessageButton.setOnClickListener(this); 
        mTitlebarRightButton.setOnClickListener(this);
    }
    
    public void init() {
        Intent data = getIntent();
        // A missing extra gives 0, so the id becomes "0".
        mFriendId = String.valueOf(data.getIntExtra("extra_user_id", 0));
        mFriendName = data.getStringExtra("extra_user_name");
        mFriendAvatar = data.getStringExtra("extra_user_avatar");

        if (FormatUtil.isEmpty(mFriendName)) {
            // With no usable name, the title shows the id string instead.
            mFriendName = mFriendId;
        }
        initTitlebar(FormatUtil.parseTitle(mFriendName));
        // The right title bar button opens the friend's zone; onClick handles it under
        // R.id.btnRight.
        mTitlebarRightButton.setVisibility(View.VISIBLE);
        mTitlebarRightButton.setBackgroundResource(R.drawable.fans_zone);

        getMessageFriend();
    }
    
    /**
     * Reassigned on every successful send in onTaskFinished; nothing else reads them.
     */
    private XMPPConnection conn;
    private ChatManager chatManager;
    private Chat chat;
    
    private void getMessageFriend() {
        list = MessageManager.getInstance().getFriendMessages(mFriendId,"10");
        //不加载所有的信息
        mAdapter = new SubChattingListAdapter(SubChattingActivity.this, list);
        mListView.setAdapter(mAdapter);
        // Scrolls to the last row so the newest message is visible.
        mListView.setSelection((mAdapter.getCount() - 1));
        
        // The long-click listener below returns false, so a long press also opens this registered
        // context menu.
        registerForContextMenu(mListView);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                
                // The long-clicked text is saved before the context menu opens, because the Copy
                // handler reads it afterwards. It is read from the adapter's list, which the
                // history button replaces. Returning false lets the long click go on to show
                // that menu.
                copyStr = mAdapter.getList().get(position).getText();
                return false;
            }
        });
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.context_menu, menu);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_copy:
                // Copies whatever row was long-pressed just before the menu opened.
                Utils.copyMsg(SubChattingActivity.this, copyStr);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }
    
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.sub_chatting_layout_send_gift_button:
            ActivityUtil.showGiftGalleryActivity(this, Integer.valueOf(mFriendId), Constants.REQUEST_CODE_GIFT_CATEGORIES);
            break;
        case R.id.sub_chatting_layout_message_log_button:
            doCheckoutHistoryMessage();
            break;
        case R.id.sub_chatting_layout_delete_button:
            // showDialog routes to onCreateDialog with this id, which builds the confirm dialog.
            showDialog(Constants.DIALOG_SHOW_DELETE_CONFIRM);
            break;
            
        case R.id.sub_chatting_layout_send_message_button:
            sendMessage();
            break;
        case R.id.btnRight:
            ActivityUtil.showZoneActivity(this, Integer.valueOf(mFriendId));
            break;
        default:
            super.onClick(v);
            break;
        }
    }
    
    /**
     * Appends the newest message with this friend to the list.
     */
    @Override
    protected void onIMChange(String msgId){
        // msgId is not used; the newest stored message for this friend is fetched with "1", and
        // nothing happens if the result is empty.
        ArrayList<Message> mList = MessageManager.getInstance().getFriendMessages(mFriendId,"1");
        if(0 < mList.size()) {
            Message message = mList.get(0);
            // Appends to whichever list the current adapter holds, including the full history list
            // after the history button was used.
            mAdapter.getList().add(message);
            mAdapter.notifyDataSetChanged();
            mListView.setSelection((mAdapter.getCount() - 1));
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case Constants.DIALOG_SHOW_DELETE_CONFIRM:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.delete_friend_messages);
            builder.setMessage(R.string.delete_friend_messages_confirm);
            builder.setPositiveButton(R.string.comment_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only asks the server; local messages are cleared in onTaskFinished after an
                    // HTTP 200.
                    doMessagesDestroyTask();
                }
            });
            builder.setNegativeButton(R.string.comment_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog = builder.create();
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    
    @Override
    public void onTaskFinished(Object object) {
        BaseTask task = (BaseTask) object;
        Response resp = task.getResponse();
        // A null response is ignored for both tasks, with no toast.
        if (null != resp) {
            switch (task.getTaskId()) {
            case TaskID.MESSAGES_DESTROY_TASK:
                if (resp.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    // The local clear happens only on success; any other status only shows the
                    // failure toast.
                    deleteMessage();
                    showToast(getString(R.string.delete) + getString(R.string.success));
                } else {
                    showToast(getString(R.string.delete) + getString(R.string.failure));
                }
                break;
                
            case TaskID.MESSAGES_SEND_TEXT_TASK:
                if (resp.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    // The server's JSON reply becomes the Message that is stored. This method does
                    // not add it to the adapter.
                    Message message = new Message(resp.asJsonObject());
                    MessageManager.getInstance().addMessage(message);
                    // Compared against the literal "true", so a null or any other value counts as
                    // not blocked.
                    if(!"true".equals(message.getBlocked())) {
                        // The whole response body is sent to the friend, not just the text. Flag 0
                        // is Base64.DEFAULT, which wraps lines.
                        byte[] data = resp.getResponseStr().getBytes();
                        String ss = Base64.encodeToString(data, 0);
                        // Builds the receiver JID as appId_receiverId@host; for example appId 3
                        // and receiver 42 give "3_42@" followed by XMPP_HOST.
                        String user = message.getAppId()+"_"+message.getReceiverId()+"@" + XmppManager.XMPP_HOST;
                        conn = XmppManager.getConnection();
                        // With no connection the push is skipped, but the message has already been
                        // stored locally.
                        if(conn != null) {
                            chatManager = conn.getChatManager();
                            // Opens a new chat with no listener for every send.
                            chat = chatManager.createChat(user, null);
                            try {
                                chat.sendMessage(ss);
                            } catch (XMPPException e) {
                                LogUtil.error(TAG, e.getMessage());
                            } catch (IllegalStateException e){
                                LogUtil.error(TAG, e.getMessage());
                            }
                        }
                    }
                }
                break;
            default:
                break;
            }
        }
    }
    
    private void sendMessage(){
        String msg = mInputEditText.getText().toString();
        // Only a zero-length input is rejected; whitespace-only text is still sent.
        if (!TextUtils.isEmpty(msg)) {
            doMessagesSendTextTask(msg);
            // The input is cleared before the server answers, so the text is not restored if the
            // send fails.
            mInputEditText.setText("");
            
            hideSoftKeyboard();
        } else {
            showToast(getString(R.string.input_is_empty));
        }
    }
    
    private void doMessagesSendTextTask(String text){
        MessagesSendTextTask messagesSendTextTask = new MessagesSendTextTask();
        messagesSendTextTask.setReceiverId(mFriendId);
        messagesSendTextTask.setText(text);
        executeTask(messagesSendTextTask,this);
    }
    
    private void deleteMessage(){
        // The list is emptied on the UI thread first, then storage is deleted on a background
        // thread, so the screen can be empty before the store is.
        mAdapter.getList().clear();
        mAdapter.notifyDataSetChanged();
        
        new Thread(){
            @Override
            public void run() {
                MessageManager.getInstance().deleteFriendALLMessages(mFriendId);
            }
        }.start();
    }
    
    private void doMessagesDestroyTask() {
        MessagesDestroyTask messagesDestroyTask = new MessagesDestroyTask();
        messagesDestroyTask.setWithUserId(mFriendId);
        executeTask(messagesDestroyTask,this);
    }
    
    private void doCheckoutHistoryMessage(){
        // The null argument fetches all of the friend's messages. This local variable hides the
        // field, which keeps the first list.
        ArrayList<Message> list = MessageManager.getInstance().getFriendMessages(mFriendId,null);
        
        // Replacing mAdapter makes long-click copy and onIMChange work on this full list. Unlike
        // the first load, it does not scroll to the end.
        mAdapter = new SubChattingListAdapter(SubChattingActivity.this, list);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Applies to every key: when hideMethod returns true the event is consumed; otherwise
        // default handling runs.
        boolean isOK = inputHelper.hideMethod();

        if (isOK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
