/*
 * Lists one latest-message row per conversation partner from MessageManager, and shows a prompt
 * image when there are none. Tapping a row opens SubChattingActivity for the other party,
 * long-pressing offers to delete that conversation, and an ACTION_DO_CLEAR broadcast offers to
 * clear them all. Each confirmation sends a MessagesDestroyTask with mFriendId, which is empty for
 * clear-all. The flag field records which request is pending, so onTaskFinished can remove rows
 * and delete local messages after a 200 reply. The list is rebuilt on create, on every IM change
 * and on return from a chat.
 */
package com.ralrorix.wandamovie.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.adapter.MainChattingListAdapter;
import com.ralrorix.wandamovie.bean.Message;
import com.ralrorix.wandamovie.manager.MessageManager;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.task.BaseTask;
import com.ralrorix.wandamovie.task.MessagesDestroyTask;
import com.ralrorix.wandamovie.task.TaskID;

import java.util.ArrayList;

public class MainChattingActivity extends CommonActivity implements
		InitView, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private ListView mChattingListView;
	private MainChattingListAdapter mAdapter;

	private ImageView mPromptImageView;

	/**
	 * The other party of the pending deletion; set to "" before a clear-all request.
	 */
	private String mFriendId;

	/**
	 * Adapter position of the long-pressed row, used to remove it once the server confirms.
	 */
	private int mPosition;

	public static final String ACTION_DO_FILTER = "main_list_refresh";
	/**
	 * Broadcast action that opens the clear-all dialog; the receiver listens for it from init
	 * onward.
	 */
	public static final String ACTION_DO_CLEAR = "main_chat_clear";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatting_layout);
		getViews();
		setListeners();
		init();

	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in init, which runs once from onCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void getViews() {
		mChattingListView = (ListView) findViewById(R.id.main_chatting_layout_listview);

		mPromptImageView = (ImageView) findViewById(R.id.main_chatting_layout_prompt_imageview);

	}

	@Override
	public void setListeners() {
		mChattingListView.setOnItemClickListener(this);
		mChattingListView.setOnItemLongClickListener(this);

	}

	@Override
	public void init() {
		getMessageFriendList();
		IntentFilter fileter = new IntentFilter(ACTION_DO_CLEAR);
		registerReceiver(mReceiver, fileter);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Message message = (Message) parent.getItemAtPosition(position);
		// The other party is the sender unless the current user sent the row's message. Example:
		// sender 7 is the current user and receiver 12, so the chat opens with user 12.
		int userId = Integer.valueOf(message.getSenderId());
		String userName = message.getSenderName();
		String userAvatar = message.getSenderAvatar();
		if (UserManager.getInstance().isCurrentUser(userId)) {
			userId = Integer.valueOf(message.getReceiverId());
			userName = message.getReceiverName();
			userAvatar = message.getReceiverAvatar();
		}

		Intent intent = new Intent(this, SubChattingActivity.class);
		intent.putExtra("extra_user_id", userId);
		intent.putExtra("extra_user_name", userName);
		intent.putExtra("extra_user_avatar", userAvatar);
		// Request code 1 is not checked; onActivityResult reloads the list for any result.
		startActivityForResult(intent, 1);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		Message message = (Message) parent.getItemAtPosition(position);
		mFriendId = message.getSenderId();
		mPosition = position;
		// Same sender/receiver swap as onItemClick, so deletion targets the other party.
		if (UserManager.getInstance().isCurrentUser(
				Integer.parseInt(mFriendId))) {
			mFriendId = message.getReceiverId();
		}
		showDialog(Constants.DIALOG_DELETE_FRIEND_MESSAGES);
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	@Override
	protected void onIMChange(String msgId) {
		// Rebuilds the whole list from MessageManager on each change callback.
		getMessageFriendList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// here need you reget the list from db
		getMessageFriendList();
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getMessageFriendList() {
		// A new adapter is built each time rather than updating the old one.
		ArrayList<Message> list = MessageManager.getInstance()
				.getFriendListMessage();
		mAdapter = new MainChattingListAdapter(this, list);
		mChattingListView
				.setAdapter(mAdapter);
		if (list.size() == 0) {
			mPromptImageView.setVisibility(View.VISIBLE);
		} else {
			mPromptImageView.setVisibility(View.GONE);
		}

	}

	private void deleteFriendMessage() {
		// The row is removed on the UI thread, while local storage is cleared on a background
		// thread so the UI does not wait for it.
		mAdapter.getList().remove(mPosition);
		mAdapter.notifyDataSetChanged();
		new Thread() {
			@Override
			public void run() {
				MessageManager.getInstance().deleteFriendALLMessages(mFriendId);
			}
		}.start();
	}

	private void clearMessage() throws Exception {

		// The copy is needed because the adapter's list is emptied next, and the background thread
		// iterates the copy.
		list = new ArrayList<Message>(mAdapter.getList());
		mAdapter.getList().clear();
		mAdapter.notifyDataSetChanged();
		new Thread() {
			@Override
			public void run() {
				for (Message message : list) {
					// For each row it deletes by the party who is not the current user: the sender
					// if the current user received the message, otherwise the receiver.
					if (UserManager.getInstance().isCurrentUser(
							message.getReceiverId())) {
						MessageManager.getInstance().deleteFriendALLMessages(
								message.getSenderId());
					} else {
						MessageManager.getInstance().deleteFriendALLMessages(
								message.getReceiverId());

					}
				}
			}
		}.start();

	}

	private void doMessagesDestroyTask() {
		// The wait dialog stays up until onTaskFinished removes it first thing.
		showDialog(Constants.DIALOG_PLEASE_WAIT);
		MessagesDestroyTask messagesDestroyTask = new MessagesDestroyTask();
		messagesDestroyTask.setWithUserId(mFriendId);
		executeTask(messagesDestroyTask, this);
	}

	// set when the pending destroy task clears all conversations
	private boolean flag;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// showDialog calls this only the first time for each id and reuses the dialog afterwards.
		switch (id) {
		case Constants.DIALOG_DELETE_FRIEND_MESSAGES:
			AlertDialog.Builder deleteFriendMessageBuilder = new AlertDialog.Builder(
					this);
			deleteFriendMessageBuilder
					.setTitle(R.string.delete_friend_messages);
			deleteFriendMessageBuilder
					.setMessage(R.string.delete_friend_messages_confirm);
			deleteFriendMessageBuilder.setPositiveButton(R.string.comment_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							doMessagesDestroyTask();
						}
					});
			deleteFriendMessageBuilder.setNegativeButton(
					R.string.comment_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = deleteFriendMessageBuilder.create();
			break;

		case Constants.DIALOG_CLEAR_MESSAGES:
			AlertDialog.Builder messageClearMessageBuilder = new AlertDialog.Builder(
					this);
			messageClearMessageBuilder.setTitle(R.string.clear);
			messageClearMessageBuilder.setMessage(R.string.clear_messages_confirm);
			messageClearMessageBuilder.setPositiveButton(R.string.comment_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The empty id and flag = true are both set before the task runs, so
							// the reply is handled as clear-all.
							mFriendId = "";
							flag = true;
							doMessagesDestroyTask();
						}
					});
			messageClearMessageBuilder.setNegativeButton(
					R.string.comment_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = messageClearMessageBuilder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);

		}
		return dialog;
	}

	@Override
	public void onTaskFinished(Object object) {
		// Removed before any branch so it closes on success, failure and a null response.
		removeDialog(Constants.DIALOG_PLEASE_WAIT);
		BaseTask task = (BaseTask) object;
		Response response = task.getResponse();
		if (response == null) {
			// Resetting here keeps a failed clear-all from making the next single delete act as a
			// clear.
			flag = false;
			return;
		}
		switch (task.getTaskId()) {
		case TaskID.MESSAGES_DESTROY_TASK:
			if (response.getStatusCode() == 200) {
				// The flag is reset before clearing so later single deletions take the else
				// branch.
				if (flag) {
					flag = false;
					try {
						clearMessage();
						WeiboTopicApp.showToast(getString(R.string.clear)+getString(R.string.success));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					deleteFriendMessage();
					WeiboTopicApp.showToast(getString(R.string.delete)+getString(R.string.success));

				}
			}else{
				// On a non-200 reply only a failure toast is shown; the local list and storage
				// stay as they were.
				if (flag) {
					flag = false;
					WeiboTopicApp.showToast(getString(R.string.clear)+getString(R.string.failure));
				}else{
					WeiboTopicApp.showToast(getString(R.string.delete)+getString(R.string.failure));
				}
			}

			break;

		}
	}

	/**
	 * Snapshot read by the background thread in clearMessage.
	 */
	private ArrayList<Message> list;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_DO_CLEAR)) {
				// This only opens the confirmation; clearing waits for OK and a successful server
				// reply.
				showDialog(Constants.DIALOG_CLEAR_MESSAGES);
			}
		}

	};
}
