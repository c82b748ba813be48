package com.ralrorix.wandamovie.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.activity.InitView;
import com.ralrorix.wandamovie.activity.LoginActivity;
import com.ralrorix.wandamovie.activity.PublishStatusActivity;
import com.ralrorix.wandamovie.adapter.GridViewAdapter;
import com.ralrorix.wandamovie.bean.Channel;
import com.ralrorix.wandamovie.bean.GridViewItem;
import com.ralrorix.wandamovie.bean.Notification;
import com.ralrorix.wandamovie.bean.User;
import com.ralrorix.wandamovie.manager.ChannelManager;
import com.ralrorix.wandamovie.manager.NotificationManager;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.utils.AsyncImageLoader;
import com.ralrorix.wandamovie.utils.FormatUtil;
import com.ralrorix.wandamovie.utils.ImageSDCard;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.ArrayList;

/**
 * for menu interface
 * 
 * */
public class PathMenuLayout implements InitView, AdapterView.OnItemClickListener,View.OnClickListener{
	private static final String TAG = PathMenuLayout.class.getSimpleName(); 

	public interface OnChangeViewListener {
		public void OnChangeView(int viewCode);
	}
    public void setOnChangeViewListener(OnChangeViewListener listener) {
        mOnChangeViewListener = listener;
    }

    private OnChangeViewListener mOnChangeViewListener;
    
	public interface OnGuestListener {
		public void onGuest();
	}

	public void setOnGuestListener(OnGuestListener listener) {
        mOnGuestListener = listener;
    }

	private OnGuestListener mOnGuestListener;
    
    public interface OnNewMsgCountListener{
    	public void onNewMsgCount(int count);
    }
    
    public void setOnNewMsgCountListener(OnNewMsgCountListener listener) {
        mOnNewMsgCountListener = listener;
    }
    private OnNewMsgCountListener mOnNewMsgCountListener;

	private Context mContext;

	private Activity mActivity;

	private LinearLayout menuLayout;

	private ListView lstMenu;
	private ImageView imgUserAvatar;
	private ImageView imgSex;
	private ImageView imgNotify;

	private TextView txvUserName;
	private TextView txvUserAge;
	/** notification count **/
	private TextView txvNnotifyUnreadCount;    
	
	private LinearLayout layoutUser;
	private LinearLayout layoutLogin;
	private Button btnLogin;
	private Button btnCamera;
	private Button btnNotify;
	
	/** msg count **/
	private ImageView imgMsg;
	private TextView txvMsgUnreadCount;
	private Button btnChat;
	
	private GridViewAdapter mAdapter;
	
	/** menu -list data **/
	private ArrayList<GridViewItem> mGridViewItemsList;


	
	/** unrdaed notification count **/
	private int mUnreadedNotificationCount;
	private ArrayList<Notification> mUnreadedNotification;
	
	/** unrdaed chat count **/
	private int mUnreadMsgCount;
	
	/**
	 * Order matters: the layout must be inflated before getViews looks up children, and the views
	 * must exist before setListeners and init use them.
	 */
	public PathMenuLayout(Context context,Activity activity) {
		this.mContext = context;
		this.mActivity = activity;
		menuLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.path_menu_layout, null);
		getViews();
		setListeners();
		init();
	}

	/**
	 * The argument must not be null. The count is taken from size() now, so later changes to the
	 * list do not update it.
	 */
	public void setUnreadedNotification(ArrayList<Notification> unreadNotification) {
		this.mUnreadedNotification = unreadNotification;
		this.mUnreadedNotificationCount = unreadNotification.size();
	}	

	public void setUnreadMsgCount(int msgCount) {
		this.mUnreadMsgCount = msgCount;
	}
	
	public View getView(){
			return menuLayout;		
	}
	
	@Override
	public void getViews() {
		lstMenu = (ListView) menuLayout.findViewById(R.id.lstMenu);
		imgUserAvatar = (ImageView) menuLayout.findViewById(R.id.imgUserAvatar);
		imgSex = (ImageView) menuLayout.findViewById(R.id.imgSex);
		imgNotify = (ImageView) menuLayout.findViewById(R.id.imgNotify);
		
		txvUserName = (TextView) menuLayout.findViewById(R.id.txvUserName);
		txvUserAge = (TextView) menuLayout.findViewById(R.id.txvUserAge);
		txvNnotifyUnreadCount = (TextView) menuLayout.findViewById(R.id.txvNnotifyUnreadCount);
		btnNotify =(Button)menuLayout.findViewById(R.id.btnNotify);
		btnCamera =(Button)menuLayout.findViewById(R.id.btnCamera);
		
		layoutUser = (LinearLayout) menuLayout.findViewById(R.id.layoutUser);
		layoutLogin = (LinearLayout) menuLayout.findViewById(R.id.layoutLogin);
		btnLogin = (Button)menuLayout.findViewById(R.id.btnLogin);
		btnChat = (Button)menuLayout.findViewById(R.id.btnChat);		
		imgMsg = (ImageView) menuLayout.findViewById(R.id.imgMsg);
		txvMsgUnreadCount = (TextView) menuLayout.findViewById(R.id.txvMsgUnreadCount);
	}


	@Override
	public void setListeners() {
		lstMenu.setOnItemClickListener(this);
		btnNotify.setOnClickListener(this);
		btnCamera.setOnClickListener(this);
		
		btnLogin.setOnClickListener(this);
		imgUserAvatar.setOnClickListener(this);		
		btnChat.setOnClickListener(this);
	}

	@Override
	public void init() {
		initMenuList();
		initUser();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		int itemId;
		GridViewItem item;
		item = mGridViewItemsList.get(position);
		itemId =item.getItemId(); 
		// Items of type 0 cannot be selected; clicking them changes nothing.
		if(item.getType()==0){
			return;
		} else if((itemId == Constants.MENU_FAV)|| (itemId == Constants.MENU_ZONE) || (itemId == Constants.MENU_GOLDCOIN)){
			// these channels require a logged-in user
			if (!validateAction()) {
				return;
			}			
		}		
		// Item ids, not list positions, are passed on as view codes.
		changeView(itemId);
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnLogin:
			Intent intent = new Intent(mActivity, LoginActivity.class);
			// Request code 14 reaches the hosting activity's onActivityResult, not this class.
			mActivity.startActivityForResult(intent, Constants.REQUEST_CODE_LOGIN);   
			break;
		case R.id.imgUserAvatar:
			if (!validateAction()) return;
			// None of the three listeners is null-checked, so all must be set before the user can
			// click.
			mOnChangeViewListener.OnChangeView(Constants.MENU_ZONE);
			break;		
		case R.id.btnNotify:
			if (!validateAction()) return;
			// Only the badge is hidden. The stored count is kept, so the same count is reported
			// again on the next click.
			if (mUnreadedNotificationCount > 0) {
				imgNotify.setVisibility(View.GONE);
				txvNnotifyUnreadCount.setVisibility(View.GONE);
			}
			mOnChangeViewListener.OnChangeView(Constants.MENU_NOTIFICATION);
			// The count is reported even when it is zero.
			mOnNewMsgCountListener.onNewMsgCount(mUnreadedNotificationCount);
			break;			
		case R.id.btnChat:
			if (!validateAction()) return;
			if (mUnreadMsgCount > 0) {
				imgMsg.setVisibility(View.GONE);
				txvMsgUnreadCount.setVisibility(View.GONE);

			}
			mOnChangeViewListener.OnChangeView(Constants.MENU_CHAT);
			mOnNewMsgCountListener.onNewMsgCount(mUnreadMsgCount);
			break;
		case R.id.btnCamera:
			if (!validateAction()) return;
		    Intent intent1 = new Intent(mActivity,PublishStatusActivity.class);
            intent1.putExtra("type", 1);
            mActivity.startActivity(intent1);
			break;
		}		
	}
	
    /**
     * CHANGE VIEW
     * 
     * @param viewCode
     */
    private void changeView(int viewCode){
		mOnChangeViewListener.OnChangeView(viewCode);
		// The highlight is keyed by the item id, matching the initial value of 1 set in
		// initMenuList.
		mAdapter.setCurrentPosition(viewCode);
		mAdapter.notifyDataSetChanged();
    }
    
	
	/**
	 * initMenuList
	 * */
	private void initMenuList() {
		String[] mConfigChannels = mContext.getResources().getStringArray(R.array.channel_list);
        mGridViewItemsList = new ArrayList<GridViewItem>();
        // An empty channel array produces an empty menu with no error.
        if (mConfigChannels != null && mConfigChannels.length > 0) {
            int count = mConfigChannels.length;
            for (int i =0 ;i<count;++i) {
            		GridViewItem item = getGridViewItem(mConfigChannels[i]);
                    if (item ==null){
                    	// Ids with no matching channel are logged and left out of the menu.
                    	LogUtil.error(TAG, "initPageGridView() error: "+ mConfigChannels[i]);
                    }else if (item.getItemId() == Constants.MENU_RECOMMEND){
                        if (WeiboTopicApp.APP.IS_RECOMMEND) {
                        	mGridViewItemsList.add(item);
                        }
                    }else{
                    	mGridViewItemsList.add(item);
                    }			
           }
        }
        mAdapter = new GridViewAdapter(mContext, mGridViewItemsList);
        // Item id 1 is highlighted at start, before any click.
        mAdapter.setCurrentPosition(1);
        lstMenu.setAdapter(mAdapter);
	}

	 
	private GridViewItem getGridViewItem(String strChannelId) {
		Channel channel;
        GridViewItem item = null;
        
        // An empty or null id yields null, so the caller logs it and skips it.
        if (TextUtils.isEmpty(strChannelId)){
        	return null;
        }
        channel = ChannelManager.getInstance().getOne(strChannelId);

        if (channel != null) {
            item = new GridViewItem();
            item.setItemId(channel.getId());
            item.setIconResId(channel.getIconId());
            item.setItemTitle(channel.getTitle());
            item.setType(channel.getType());
        }
        return item;
    }

	/** init info **/
	public void initUser() {

		// Guests see the login panel and a guest label instead of the profile.
		if (UserManager.getInstance().isGuest()) {
			layoutLogin.setVisibility(View.VISIBLE);
			layoutUser.setVisibility(View.GONE);
			txvUserName.setText(mContext.getString(R.string.guest));
			imgSex.setVisibility(View.GONE);

		} else {			
			layoutLogin.setVisibility(View.GONE);
			layoutUser.setVisibility(View.VISIBLE);
			imgSex.setVisibility(View.VISIBLE);
			User user = UserManager.getInstance().getUser();
			// With no user object the profile fields keep whatever they showed before.
			if(user!=null){
				txvUserName.setText(user.getName());
				txvUserAge.setText(FormatUtil.parseAge(user.getBirthday())+"岁");
				AsyncImageLoader.getInstance().load(user.getAvatar(),ImageSDCard.ORIGIN,imgUserAvatar);
				// Only "m" or "男" selects the boy icon; any other value gets the girl icon. A null
				// gender throws here.
				if (user.getGender().equals("m") || user.getGender().equals("男")) {
					imgSex.setImageResource(R.drawable.path_boy);
				} else {
					imgSex.setImageResource(R.drawable.path_girl);
				}				
			}
		}

	}

	/** 初始化友通知条数 **/
	public void initNotification() {
		// Every call passes the whole unread list to NotificationManager again. If
		// setUnreadedNotification was never called, the count is 0 and the null list is not
		// touched.
		if (mUnreadedNotificationCount > 0) {
			for (Notification notification : mUnreadedNotification) {
				NotificationManager.getInstance().addNotification(notification);
			}
			imgNotify.setVisibility(View.VISIBLE);
			txvNnotifyUnreadCount.setVisibility(View.VISIBLE);
			txvNnotifyUnreadCount.setText(String.valueOf(mUnreadedNotificationCount));
		} else {
			// INVISIBLE keeps the badge's space in the layout, while a click hides it with GONE.
			imgNotify.setVisibility(View.INVISIBLE);
			txvNnotifyUnreadCount.setVisibility(View.INVISIBLE);
		}		
	
	}
		
	/** 初始化未读消息条数**/
	public void initMsg() {
		if ( mUnreadMsgCount > 0) {
			imgMsg.setVisibility(View.VISIBLE);
			txvMsgUnreadCount.setVisibility(View.VISIBLE);
			txvMsgUnreadCount.setText(String.valueOf(mUnreadMsgCount));
		} else {
			imgMsg.setVisibility(View.INVISIBLE);
			txvMsgUnreadCount.setVisibility(View.INVISIBLE);
		}		
	}
	
    /**
	 * validate user action
     */
	private boolean validateAction() {
        // For guests the action stops and onGuest is called, so that listener must be set.
        if (UserManager.getInstance().isGuest()) {
        	mOnGuestListener.onGuest();
            return false;
        }
        return true;
    }
}
