/*
 * Lets the user pick a gift from the current category and send it to the user whose id arrives in
 * the "extra_user_id" extra. init fetches the category list, and its result runs doTask(0), which
 * picks the first category and then requests that category's gifts and the user's points. The same
 * happens when a category is picked from the title popup. Tapping a gift compares its cost with
 * the stored points and opens either a confirm dialog or a not-enough-coins dialog. Confirming
 * sends the gift, stores the returned message, forwards it over XMPP and finishes with
 * GIFT_GALLERY_FINISH.
 */
package com.ralrorix.wandamovie.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.adapter.GiftGalleryAdapter;
import com.ralrorix.wandamovie.adapter.GiftsCategoriesAdapter;
import com.ralrorix.wandamovie.bean.Gift;
import com.ralrorix.wandamovie.bean.GiftsCategories;
import com.ralrorix.wandamovie.bean.Message;
import com.ralrorix.wandamovie.manager.MessageManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.task.BaseTask;
import com.ralrorix.wandamovie.task.CountsPointsTask;
import com.ralrorix.wandamovie.task.GiftsCategoriesTask;
import com.ralrorix.wandamovie.task.GiftsSendTask;
import com.ralrorix.wandamovie.task.GiftsTask;
import com.ralrorix.wandamovie.task.TaskID;
import com.ralrorix.wandamovie.utils.ActivityUtil;
import com.ralrorix.wandamovie.utils.LogUtil;
import com.ralrorix.wandamovie.xmpp.XmppManager;

import java.util.ArrayList;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.json.JSONException;

public class GiftGalleryActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, InitView {

	private static final String TAG = GiftGalleryActivity.class.getSimpleName();
	private GridView gridView;
	/**
	 * Gifts of the selected category, replaced on every gifts response and backing the grid
	 * adapter.
	 */
	private ArrayList<Gift> mArrayList;
	/**
	 * Categories from the category response; doTask indexes into it and the title popup lists it.
	 */
	private ArrayList<GiftsCategories> mList;
	private ListView mListView;
	private PopupWindow popup;
	private int mUserId;
	/**
	 * Stays 0 until the points response arrives, so before then any gift with a cost above 0 takes
	 * the not-enough-coins branch.
	 */
	private int mCurrentPoints;
	/**
	 * Set on every grid tap and read later by doGiftsSendTask when the confirm dialog's OK button
	 * is pressed.
	 */
	private String mGiftId;
	private GiftsCategoriesAdapter giftsCategoriesAdapter;
	private String mCategotyId;
	private String mCategotyName;
	private Chat chat;
	private ChatManager chatManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_gallery_layout);
		getViews();
		setListeners();
		init();
	}

	@Override
	public void getViews() {
		gridView = (GridView) findViewById(R.id.gift_gallery_layout_gridview);
	}

	@Override
	public void setListeners() {
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void init() {
		// Dialog 1000 stays up until onTaskFinished removes it on the first task result of any
		// kind.
		showDialog(Constants.DIALOG_PLEASE_WAIT);
		doGiftsCategoriesTask();
		mUserId = getIntent().getIntExtra("extra_user_id", 0);
		initTitlebar(getString(R.string.gift),
				getString(R.string.title_back), null);
		Drawable drawable = getResources().getDrawable(
				R.drawable.gift_title_right_button);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		// setCompoundDrawables uses the bounds set just above, so the right-hand icon is drawn at
		// its minimum size.
		txvTitle.setCompoundDrawables(null, null, drawable, null);
		txvTitle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.txvTitle) {
			showPopupWindow(v);
		}
		// Title clicks open the category popup and then still reach the base class handler, like
		// every other view.
		super.onClick(v);
	}

	private void doGiftsCategoriesTask() {
		GiftsCategoriesTask task = new GiftsCategoriesTask();
		task.setCount("20");
		task.setPage("1");
		executeTask(task, this);
	}

	private void showPopupWindow(View v) {
		View mView = LayoutInflater.from(this).inflate(
				R.layout.gift_gallery_layout_showpopu, null);
		mListView = (ListView) mView
				.findViewById(R.id.gift_category_layout_content_listview);
		popup = new PopupWindow(mView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// PopupWindow needs a background drawable, together with setFocusable, to close on an
		// outside touch or the back key.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setFocusable(true);
		popup.update();
		popup.showAtLocation(v, 56, getResources()
				.getDimensionPixelSize(R.dimen.main_fans_popup_x_padding),
				getResources().getDimensionPixelSize(
						R.dimen.main_fans_popup_y_padding));
		// Builds a new adapter from mList each time the popup opens, so it does not keep the
		// previous selection highlight.
		giftsCategoriesAdapter = new GiftsCategoriesAdapter(this, mList);
		mListView.setAdapter(giftsCategoriesAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// doTask switches the title and reloads gifts and points for the picked row before
				// the highlight moves to it.
				doTask(position);
				popup.dismiss();
				giftsCategoriesAdapter.setSelectPosition(position);
				giftsCategoriesAdapter.notifyDataSetChanged();
			}
		});
	}

	private void doGiftsTask() {
		GiftsTask task = new GiftsTask();
		// A category id of "0" is replaced by an empty string before it is sent, and the field
		// keeps the empty value; any other id is sent unchanged.
		if (mCategotyId.equals("0")) {
			mCategotyId = "";
		}
		task.setCategoryId(mCategotyId);
		executeTask(task, this);
	}

	private void doGiftsSendTask() {
		GiftsSendTask giftsSendTask = new GiftsSendTask();
		giftsSendTask.setId(mGiftId);
		// The receiver id is sent as text; it is 0 when the launching intent had no
		// "extra_user_id".
		giftsSendTask.setReceiverId(mUserId + "");
		executeTask(giftsSendTask, this);
	}

	private void doCountsPoints() {
		CountsPointsTask task = new CountsPointsTask();
		executeTask(task, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Gift item = (Gift) parent.getItemAtPosition(position);
		// The gift's cost comes as a string and is parsed here to compare it with the points.
		int cost = Integer.parseInt(item.getCost());
		mGiftId = item.getId();
		// The comparison is strict, so a gift that costs exactly the current points goes to the
		// confirm dialog (1012).
		if (cost > mCurrentPoints) {
			showDialog(Constants.DIALOG_NO_ENOUGH_GOLD_COIN);
		} else {
			showDialog(Constants.DIALOG_SEND_GIFTS);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Android creates each id's dialog once and reuses it on later showDialog calls.
		switch (id) {
		case Constants.DIALOG_SEND_GIFTS:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.send_gift_to_friend);
			builder.setTitle(R.string.comment_prompt);
			builder.setPositiveButton(R.string.comment_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							doGiftsSendTask();
						}
					});
			builder.setNegativeButton(R.string.comment_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			break;
		case Constants.DIALOG_NO_ENOUGH_GOLD_COIN:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setMessage(R.string.no_enough_gold_coin);
			builder2.setTitle(R.string.comment_prompt);
			builder2.setPositiveButton(R.string.comment_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The result code tells GiftsCategoriesActivity to close as well, so
							// the user leaves both screens for the gold coin screen.
							setResult(GiftsCategoriesActivity.GIFT_GALLERY_FINISH);
							ActivityUtil
									.showGoldCoinActivity(GiftGalleryActivity.this);
							finish();
						}
					});
			builder2.setNegativeButton(R.string.comment_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = builder2.create();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void onTaskFinished(Object object) {
		// Called for every task, so the loading dialog is gone after the first result even while
		// other requests are still running.
		removeDialog(Constants.DIALOG_PLEASE_WAIT);
		BaseTask task = (BaseTask) object;
		Response resp = task.getResponse();
		if (resp != null) {
			switch (task.getTaskId()) {
			case TaskID.GIFTS_TASK:
				if (resp.getStatusCode() == 200) {
					// Task 22 is the gifts request; the grid gets a new adapter each time, which
					// replaces the previous category's gifts.
					mArrayList = Gift.constructGift(resp.asJsonObject());
					gridView.setAdapter(new GiftGalleryAdapter(this, mArrayList));
				}
				break;
			case TaskID.GIFTS_SEND_TASK:
				if (resp.getStatusCode() == 200) {
					WeiboTopicApp.showToast(getString(R.string.send_gift_success));
					setResult(GiftsCategoriesActivity.GIFT_GALLERY_FINISH);
					// The send response is turned into a Message and stored in MessageManager
					// before anything is forwarded.
					Message message = new Message(resp.asJsonObject());
					MessageManager.getInstance().addMessage(message);
					// When the message is marked blocked, it is neither forwarded nor is the
					// activity finished, so the user stays on the gallery.
					if (!"true".equals(message.getBlocked())) {
						// Forward the sent gift to the receiver over XMPP
						try {
							// The receiver gets the whole raw response string, Base64-encoded, as
							// the chat body.
							String body = Base64.encodeToString(resp
									.getResponseStr().getBytes(),
									Base64.DEFAULT);
							// The chat address is the app id and receiver id joined by an
							// underscore, plus a fixed chat domain.
							String user = message.getAppId() + "_"
									+ message.getReceiverId()
									+ "@" + XmppManager.XMPP_HOST;
							chatManager = XmppManager.getConnection()
									.getChatManager();
							chat = chatManager.createChat(user, null);
							chat.sendMessage(body);
						} catch (Exception e) {
							// Any XMPP failure is only logged; the finish call below still runs.
							LogUtil.error(TAG, e.getMessage());
						}
						finish();
					}
				} else {
					WeiboTopicApp.showToast(getString(R.string.send_gift_failure));
				}
				break;
			case TaskID.COUNTS_POINTS_TASK:
				if (resp.getStatusCode() == 200) {
					try {
						String points = resp.asJsonObject().getString("points");
						// An empty points value leaves mCurrentPoints at its previous value.
						if (!TextUtils.isEmpty(points)) {
							mCurrentPoints = Integer.parseInt(points);
						}
					} catch (JSONException e) {
						LogUtil.log(TAG, e.toString());
					}
				} else {
					WeiboTopicApp
							.showToast(getString(R.string.loading_failure));
					LogUtil.log(TAG, getString(R.string.loading_failure));
				}
				break;
			case TaskID.GIFTS_CATEGORIES_TASK:
				if (resp.getStatusCode() == 200) {
					mList = GiftsCategories.constructGiftsCategories(resp
							.asJsonObject());
					// Selecting the first category here is what starts the first gifts and points
					// requests.
					doTask(0);
				}
				break;
			default:
				break;
			}
		}
	}

	private void doTask(int i) {
		GiftsCategories giftsCategories = mList.get(i);
		mCategotyId = giftsCategories.getId();
		mCategotyName = giftsCategories.getName();
		txvTitle.setText(mCategotyName);
		txvTitle.setOnClickListener(this);
		doGiftsTask();
		doCountsPoints();
	}

}
