/*
 * Hosts a two-pane sliding screen in which a menu pane picks one of several modules and the chosen
 * module's view is swapped into the content pane. Every module runs its activities inside one
 * shared LocalActivityManager, and this host forwards its own lifecycle calls to that manager.
 * Notification and message fetches add to the inherited mNewMsgCount, and the Weibo module is
 * given the new total. Results from started activities are routed by request code to whichever
 * embedded activity is current. A connectivity receiver slides in a banner that opens the wireless
 * settings, and slides it out again.
 */
package com.ralrorix.wandamovie.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.bean.Message;
import com.ralrorix.wandamovie.bean.Notification;
import com.ralrorix.wandamovie.manager.MessageManager;
import com.ralrorix.wandamovie.module.BuzzModule;
import com.ralrorix.wandamovie.module.ChatModule;
import com.ralrorix.wandamovie.module.FansModule;
import com.ralrorix.wandamovie.module.FavoritesModule;
import com.ralrorix.wandamovie.module.GoldModule;
import com.ralrorix.wandamovie.module.NotificationModule;
import com.ralrorix.wandamovie.module.RecommendModule;
import com.ralrorix.wandamovie.module.SettingModule;
import com.ralrorix.wandamovie.module.WeiboHotModule;
import com.ralrorix.wandamovie.module.WeiboModule;
import com.ralrorix.wandamovie.module.ZoneModule;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.task.BaseTask;
import com.ralrorix.wandamovie.task.TaskID;
import com.ralrorix.wandamovie.utils.AsyncImageLoaderNew;
import com.ralrorix.wandamovie.utils.LogUtil;
import com.ralrorix.wandamovie.view.PathFlipperLayout;
import com.ralrorix.wandamovie.view.PathMenuLayout;

import java.util.ArrayList;

public class MainPathActivity extends MainAbstractActivity implements
		InitView, PathFlipperLayout.OnOpenListener, PathMenuLayout.OnChangeViewListener,
		ZoneActivity.OnUpdateUserInfoListener, PathMenuLayout.OnGuestListener, PathMenuLayout.OnNewMsgCountListener {

	// LocalActivityManager 展示具体内容
	private LocalActivityManager mLocalActivityManager;
	// 实现拖动展现不同的View
	private PathFlipperLayout mPathFlipperLayout;
	// 实现菜单栏
	private PathMenuLayout mPathMenuLayout;

	// 不同子View的控制器
	private FansModule mFansModule;
	private WeiboModule mWeiboModule;
	private WeiboHotModule mWeiboHotModule;
	private FavoritesModule mFavoritesModule;
	private BuzzModule mBuzzModule;
	private ZoneModule mZoneModule;
	private NotificationModule mNotificationModule;
	private ChatModule mChatModule;
	private RecommendModule mRecommendModule;
	private GoldModule mGoldModule;
	private SettingModule mSettingModule;

	private ImageView imgClose;
	private RelativeLayout layoutNetState;

	private static final String TAG = MainPathActivity.class.getSimpleName();
	/**
	 * Assigned in init, so it refers to the instance that ran init most recently.
	 */
	public static MainPathActivity activity = null;

	// ---------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_layout);
		WeiboTopicApp.APP.ActivityList.add(this);
		// singleMode true lets the manager keep only one embedded activity resumed at a time;
		// dispatchCreate passes the saved state on to the embedded activities.
		mLocalActivityManager = new LocalActivityManager(this, true);
		mLocalActivityManager.dispatchCreate(savedInstanceState);

		// Order matters: setListeners and init dereference the fields that getViews assigns, and
		// initReceiver comes last because its callback touches layoutNetState.
		getViews();
		setListeners();
		init();
		initReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mLocalActivityManager.dispatchResume();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Passing isFinishing lets the embedded activities know whether this pause is the last
		// one.
		mLocalActivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onStop() {
		super.onStop();
		mLocalActivityManager.dispatchStop();
	}

	@Override
	protected void onDestroy() {
		// The embedded activities are destroyed and the receiver registered in onCreate is removed
		// before the host itself is torn down.
		mLocalActivityManager.dispatchDestroy(isFinishing());
		unRegisterReceiver();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// An intent carrying NewMsg=true jumps straight to the chat module; any other intent
		// leaves the current view unchanged.
		boolean isNewMsg = intent.getBooleanExtra("NewMsg", false);
		if (isNewMsg) {
			// 接收到新消息跳转到聊天界面
			mChatModule.initView();
			mPathFlipperLayout.close(mChatModule.getView());
			
		}

		super.onNewIntent(intent);
	}

	public void getViews() {
		mPathFlipperLayout = (PathFlipperLayout) findViewById(R.id.pathFlipperLayout);
		// The menu is built in code rather than found in the layout; init adds its view to the
		// flipper.
		mPathMenuLayout = new PathMenuLayout(this, this);

		// 实例控制类
		mFansModule = new FansModule(this, mLocalActivityManager);
		mWeiboModule = new WeiboModule(this, mLocalActivityManager);
		mWeiboHotModule = new WeiboHotModule(this, mLocalActivityManager);
		mFavoritesModule = new FavoritesModule(this, mLocalActivityManager);
		mBuzzModule = new BuzzModule(this, mLocalActivityManager);
		mZoneModule = new ZoneModule(this, mLocalActivityManager);
		mNotificationModule = new NotificationModule(this, mLocalActivityManager);
		mChatModule = new ChatModule(this, mLocalActivityManager);
		mRecommendModule = new RecommendModule(this, mLocalActivityManager);
		mGoldModule = new GoldModule(this, mLocalActivityManager);
		mSettingModule = new SettingModule(this, mLocalActivityManager);
		layoutNetState = (RelativeLayout)findViewById(R.id.layoutNetState);
		imgClose = (ImageView)findViewById(R.id.imgClose);
	}

	@Override
	public void setListeners() {
		mWeiboModule.setOnOpenListener(this);
		mWeiboHotModule.setOnOpenListener(this);
		mFansModule.setOnOpenListener(this);
		mFansModule.setOnGuestListener(this);
		mFavoritesModule.setOnOpenListener(this);
		mBuzzModule.setOnOpenListener(this);
		mBuzzModule.setOnGuestListener(this);
		mZoneModule.setOnOpenListener(this);
		mNotificationModule.setOnOpenListener(this);
		mChatModule.setOnOpenListener(this);
		mRecommendModule.setOnOpenListener(this);
		mGoldModule.setOnOpenListener(this);
		mPathMenuLayout.setOnChangeViewListener(this);
		mPathMenuLayout.setOnGuestListener(this);
		mPathMenuLayout.setOnNewMsgCountListener(this);
		mSettingModule.setOnOpenListener(this);
		// Both views send clicks to onClick below; any other id falls through to the base class
		// handler.
		layoutNetState.setOnClickListener(this);
		imgClose.setOnClickListener(this);
	}

	@Override
	public void init() {
		activity = this;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		mPathFlipperLayout.setLayoutParams(params);

		// 填充 Model 用来选择不同的子View
		mPathFlipperLayout.addView(mPathMenuLayout.getView(), params);
		
		// 默认微博
		mWeiboModule.initView();
		// At this point mNewMsgCount holds only what the base class set, because no fetch result
		// has arrived yet.
		mWeiboModule.setNewMsg(mNewMsgCount);
		mPathFlipperLayout.addView(mWeiboModule.getView(), params);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutNetState:
			Intent intent;
			// From API level 11 on, the public wireless-settings action is used; older releases
			// get an explicit component for the settings app's WirelessSettings screen.
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			}else {
				intent = new Intent();
				ComponentName component = new ComponentName(
						"com.android.settings","com.android.settings.WirelessSettings");
				intent.setComponent(component);
				intent.setAction("android.intent.action.VIEW");
			}
			startActivity(intent);
			break;
		case R.id.imgClose:
			hideNetStateLayout();
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	
	@Override
	public void open() {
		// Opens only from state 0; dispatchKeyEvent treats state 1 as the state in which MENU and
		// BACK close the flipper.
		if (mPathFlipperLayout.getScreenState() == 0) {
			mPathFlipperLayout.open();
		}
	}

	@Override
	public void OnChangeView(int itemId) {
		switch (itemId) {
		
		// 我关注的
		case Constants.MENU_WEIBO:
			AsyncImageLoaderNew.getInstance().releaseBigImage();
			mWeiboModule.initView();
			mWeiboModule.setNewMsg(mNewMsgCount);
			mPathFlipperLayout.close(mWeiboModule.getView());
			break;
		
		// 热门话题 
		case Constants.MENU_WEIBO_HOT:
			AsyncImageLoaderNew.getInstance().releaseBigImage();
			mWeiboHotModule.initView();
			mWeiboHotModule.setNewMsg(mNewMsgCount);
			mPathFlipperLayout.close(mWeiboHotModule.getView());
			break;
		
		// 收藏 
		case Constants.MENU_FAV:
			AsyncImageLoaderNew.getInstance().releaseBigImage();
			mFavoritesModule.initView();
			mFavoritesModule.setNewMsg(mNewMsgCount);
			mPathFlipperLayout.close(mFavoritesModule.getView());

			break;
			
		// 我的Fans
		case Constants.MENU_FANS:
			mFansModule.initView();
			mFansModule.setNewMsg(mNewMsgCount);
			mPathFlipperLayout.close(mFansModule.getView());
			break;
		
		// 身边点滴 
		case Constants.MENU_BUZZ:
			mBuzzModule.initView();
			mBuzzModule.setNewMsg(mNewMsgCount);
			mPathFlipperLayout.close(mBuzzModule.getView());
			break;
		
		// 个人中心
		case Constants.MENU_ZONE:
			mZoneModule.initView();
			mZoneModule.setNewMsg(mNewMsgCount);
			mPathFlipperLayout.close(mZoneModule.getView());
			break;
		
		// 推荐  
		case Constants.MENU_RECOMMEND:
			mRecommendModule.initView();
			mRecommendModule.setNewMsg(mNewMsgCount);
			mPathFlipperLayout.close(mRecommendModule.getView());
			break;
		
		// 我的代金券 
		case Constants.MENU_GOLDCOIN:
			mGoldModule.initView();
			mGoldModule.setNewMsg(mNewMsgCount);
			mPathFlipperLayout.close(mGoldModule.getView());
			break;
		
		// 设置  
		case Constants.MENU_SETTING:
			mSettingModule.initView();
			mSettingModule.setNewMsg(mNewMsgCount);
			mPathFlipperLayout.close(mSettingModule.getView());
			break;
		
		// 通知
		case Constants.MENU_NOTIFICATION:
			mNotificationModule.initView();
			mNotificationModule.setNewMsg(mNewMsgCount);
			mPathFlipperLayout.close(mNotificationModule.getView());
			break;

		// 聊天
		case Constants.MENU_CHAT:
			mChatModule.initView();
			mChatModule.setNewMsg(mNewMsgCount);
			mPathFlipperLayout.close(mChatModule.getView());
			break;
		}
	}

	// 处理各返回消息
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//requestCode标示请求， resultCode标示返回码
		switch (requestCode) {
		// Forwarded only on RESULT_OK, and only when the current embedded activity's simple class
		// name is BuzzNearByActivity.
		case Constants.REQUEST_CODE_BUZZ:
			if (resultCode == RESULT_OK) {
				Activity activity = mLocalActivityManager.getCurrentActivity();
				if (activity.getClass().getSimpleName()
						.equals("BuzzNearByActivity")) {
					BuzzNearByActivity act = ((BuzzNearByActivity) activity);
					act.handActivityResult(requestCode, resultCode, data);
				}
			}
			break;
			
		case Constants.REQUEST_CODE_NOTIFICATION:
			// The cast has no type check, so request 6 requires the current embedded activity to
			// be a NotificationActivity.
			NotificationActivity nact = (NotificationActivity) mLocalActivityManager
					.getCurrentActivity();
			nact.handleActivityResult(requestCode, resultCode, data);
			break;
			
		case Constants.REQUEST_CODE_GIFT_CATEGORIES:
		case Constants.REQUEST_CODE_AUTHORIZE_SINA:
		case Constants.REQUEST_CODE_AUTHORIZE_QQ:
		case Constants.REQUEST_CODE_AUTHORIZE_RENREN:
		case Constants.REQUEST_CODE_ACCOUNT_EDIT:
		case Constants.REQUEST_CODE_SAY_SAY:
		case Constants.REQUEST_CODE_UPLOAD_PHOTO:
		case Constants.REQUEST_CODE_USER_ALBUM_DETAIL:
		case Constants.REQUEST_CODE_UPLOAD_AVATAR:
			// These codes require the current embedded activity to be a ZoneActivity. Registering
			// this as its listener makes later profile updates call update, which reloads the
			// menu's user block.
			ZoneActivity zact = (ZoneActivity) mLocalActivityManager
					.getCurrentActivity();
			zact.handleActivityResult(requestCode, resultCode, data);
			zact.setOnUpdateUserInfoListener(this);
			break;
			
		case Constants.REQUEST_CODE_LOGIN:
			// On RESULT_OK the service and menu user are reloaded and the Weibo list refreshed. On
			// 106 the zone module is shown first, then the same data is sent to
			// AccountEditActivity as request 15, whose result comes back through the ZoneActivity
			// branch above.
			if (resultCode == RESULT_OK) {
				initService();
				mPathMenuLayout.initUser();
				mWeiboModule.refresh();
			} else if (resultCode == Constants.RESULT_CODE_ACCOUNT_FILL) {
				OnChangeView(Constants.MENU_ZONE);
				data.setClass(this, AccountEditActivity.class);
				startActivityForResult(data, Constants.REQUEST_CODE_ACCOUNT_EDIT);
			}
			break;
		}
		
		// The base class sees every result, including those already handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// 处理各请求，网络返回的数据，根据Task的ID做不同处理
	@Override
	public void onTaskFinished(Object object) {
		// Task 26 carries notifications and task 29 messages; other ids go to the base class.
		// After any non-null response the Weibo module receives the current total.
		BaseTask task = (BaseTask) object;
		Response resp = task.getResponse();
		if (resp == null) {
			LogUtil.log(TAG, "response is null");
		} else {
			switch (task.getTaskId()) {
			case TaskID.NOTIFICATIONS_UNREAD_TASK: 
				if (resp.getStatusCode() == 200) {
					ArrayList<Notification> notifications = Notification
							.constructNotifications(resp.asJsonObject());
					mUnreadedNotification = notifications;
					mPathMenuLayout
							.setUnreadedNotification(mUnreadedNotification);
					mPathMenuLayout.initNotification();
					// The count is added to rather than replaced. For example, 3 notifications
					// followed by 2 messages raise mNewMsgCount by 5, and onNewMsgCount subtracts
					// from it again.
					mNewMsgCount += mUnreadedNotification.size();
				}
				break;
			
			case TaskID.MESSAGES_UNREAD_TASK:
				if (resp.getStatusCode() == 200) {
					ArrayList<Message> messages = Message
							.constructMessages(resp.asJsonObject());
					// An empty result changes nothing: the menu keeps its previous unread count
					// and no messages are stored.
					mUnreadMsgCount = messages.size();
					if (mUnreadMsgCount > 0) {
						for (Message msg : messages) {
							MessageManager.getInstance().addMessage(msg);
						}
						mPathMenuLayout.setUnreadMsgCount(mUnreadMsgCount);
						mPathMenuLayout.initMsg();
						mNewMsgCount += mUnreadMsgCount;
					}
				}
				break;
			default: 
				super.onTaskFinished(object);
				break;
			}
			mWeiboModule.setNewMsg(mNewMsgCount);			
		}
	}

	@Override
	public void update() {
		mPathMenuLayout.initUser();
	}

	@Override
	public void onGuest() {
		showDialog(Constants.DIALOG_SHOW_LOGIN);
	}
	
	@Override
	public void onNewMsgCount(int count) {
		// Reduces the shared total by the number the menu reports, for example 5 minus 2 gives 3,
		// and the Weibo module shows the result.
		mNewMsgCount -= count;
		mWeiboModule.setNewMsg(mNewMsgCount);
	}

	@Override
	protected void onIMChange(String msgId) {
		// msgId is ignored; any IM change recounts the unread messages for the menu's badge.
		mPathMenuLayout.setUnreadMsgCount(MessageManager.getInstance().checkoutUnreadCount());
		mPathMenuLayout.initMsg();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Keys other than MENU and BACK go on to the views and the embedded screens.
		if (event.getKeyCode() != KeyEvent.KEYCODE_MENU && event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
			return super.dispatchKeyEvent(event);
		}
		int action = event.getAction();
		if (action == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_MENU:
				// With the side menu closed, a screen with its own options menu (the notification
				// screen's) offers it; any other screen opens the side menu.
				Activity current = mLocalActivityManager.getCurrentActivity();
				if (mPathFlipperLayout.getScreenState() == 1) {
					mPathFlipperLayout.close();
				} else if (current instanceof NotificationActivity) {
					current.openOptionsMenu();
				} else {
					mPathFlipperLayout.open();
				}
				break;
			case KeyEvent.KEYCODE_BACK:
				if (mPathFlipperLayout.getScreenState() == 1) {
					mPathFlipperLayout.close();
				}else{
					showDialog(Constants.DIALOG_SHOW_EXIST_CONFIRM);
				}
				break;
			}
		}
		return true;
	}
	
	private void showNetStateLayout(){
		// The visibility check makes repeated calls harmless. The banner slides up from one full
		// height below its place over 2000 ms, and is marked visible as soon as the animation
		// starts.
		if(layoutNetState.getVisibility() == View.INVISIBLE){
			TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					 Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
			animation.setDuration(2000);
			layoutNetState.startAnimation(animation);
			layoutNetState.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideNetStateLayout(){
		if(layoutNetState.getVisibility() == View.VISIBLE){
			TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					 Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
			animation.setDuration(2000);
			layoutNetState.startAnimation(animation);
			layoutNetState.setVisibility(View.INVISIBLE);
		}
	}
	
	private BroadcastReceiver mNetStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
			NetworkInfo netInfo=connectivityManager.getActiveNetworkInfo();
			// Only the presence of an active network is checked, not whether it is connected.
			if(netInfo != null) {
				hideNetStateLayout();
			} else {
				showNetStateLayout();
			}
		}
	};
	
	public void initReceiver() {
		// The receiver is registered for the connectivity-change action and is removed again in
		// onDestroy.
		IntentFilter netfilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetStateReceiver, netfilter);
	}
	
	public void unRegisterReceiver() {
		unregisterReceiver(mNetStateReceiver);
	}
}
