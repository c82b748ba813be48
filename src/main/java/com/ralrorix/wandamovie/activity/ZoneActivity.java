/*
 * Shows a user's profile page, either the signed-in user's own or someone else's, and lets the
 * viewer act on it. init works out which user to show from the launching Intent, fills the header
 * from a User object or from a network fetch, and starts tasks for photos, gifts, follow state or
 * points. Every task reports back to onTaskFinished, which switches on the task id to update the
 * views and the shared fields mUser, photosNum, mArrayList, isFollowedByMe and isBlockedByMe.
 * Clicks, dialogs and results of launched activities then start further tasks, so the screen
 * refreshes in place rather than being rebuilt.
 */
package com.ralrorix.wandamovie.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.adapter.GiftAdapter;
import com.ralrorix.wandamovie.adapter.OpenAccountAdapter;
import com.ralrorix.wandamovie.bean.Buzz;
import com.ralrorix.wandamovie.bean.Gift;
import com.ralrorix.wandamovie.bean.Message;
import com.ralrorix.wandamovie.bean.User;
import com.ralrorix.wandamovie.bean.UserGifts;
import com.ralrorix.wandamovie.manager.CacheManager;
import com.ralrorix.wandamovie.manager.MessageManager;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.oauth.qq.QQOAuth;
import com.ralrorix.wandamovie.oauth.renren.RenRenOAuth;
import com.ralrorix.wandamovie.oauth.sina.SinaOAuth;
import com.ralrorix.wandamovie.task.BaseTask;
import com.ralrorix.wandamovie.task.BlackListAddTask;
import com.ralrorix.wandamovie.task.BlackListDestroyTask;
import com.ralrorix.wandamovie.task.CountsPointsTask;
import com.ralrorix.wandamovie.task.FriendshipsCreateTask;
import com.ralrorix.wandamovie.task.FriendshipsDestroyTask;
import com.ralrorix.wandamovie.task.FriendshipsShowTask;
import com.ralrorix.wandamovie.task.GiftsUserGiftsTask;
import com.ralrorix.wandamovie.task.MessagesSendWinkTask;
import com.ralrorix.wandamovie.task.StatusesUserTimelineTask;
import com.ralrorix.wandamovie.task.TaskID;
import com.ralrorix.wandamovie.task.UsersShowTask;
import com.ralrorix.wandamovie.task.response.FriendshipShowResponse;
import com.ralrorix.wandamovie.utils.ActivityUtil;
import com.ralrorix.wandamovie.utils.AsyncImageLoader;
import com.ralrorix.wandamovie.utils.FormatUtil;
import com.ralrorix.wandamovie.utils.ImageSDCard;
import com.ralrorix.wandamovie.utils.LogUtil;
import com.ralrorix.wandamovie.utils.PreferenceUtil;
import com.ralrorix.wandamovie.xmpp.XmppManager;

import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.json.JSONException;

public class ZoneActivity extends CommonActivity implements InitView {
    public static final String EXTRA_FROM =  "extra_from";

    public static final String EXTRA_FROM_EDIT =  "edit";
    public static final String EXTRA_FROM_LOGIN = "login";

    /**
     * Intent key for one of the TYPE_FROM_* values; init falls back to TYPE_FROM_ME when it is
     * absent.
     */
    public static final String EXTRA_FROM_TYPE =  "extra_type";
    
    public static final String EXTRA_USER = "extra_user";
    public static final String EXTRA_USER_ID = "extra_user_id";
    public static final String EXTRA_USER_AVATAR = "extra_user_avatar";
    public static final String EXTRA_USER_NAME = "extra_user_name";
    public static final String EXTRA_PHOTO_POSITION = "extra_photo_position";

    /**
     * The three TYPE_FROM_* values tell init where the user comes from: the signed-in user, a User
     * passed under EXTRA_USER, or only an id under EXTRA_USER_ID that must be fetched.
     */
    public static final int TYPE_FROM_FANS = 2;
    public static final int TYPE_FROM_ID = 3;
    public static final int TYPE_FROM_ME = 1;


    private final static String TAG = ZoneActivity.class.getSimpleName();
    
    /**
     * Stays null on the TYPE_FROM_ID path until the user task succeeds; until then onClick ignores
     * every click, and initPhoto copes with the null.
     */
    private User mUser;

    private ImageView mAvatar;
    private Button mBtnMyProfile;
    private Button mBtnMyCamera;
    private Button mBtnMyBuzz;
    private Button mBtnOtherPlay;
    private Button mBtnOtherChat;
    private Button mBtnOtherGift;
    private Button mBtnOtherFollow;
    private Button mBtnOtherMore;

    private TextView mName;
    private TextView mAge;
    private TextView mDistance;
    private TextView mGlodCoin;
    private ImageView mSmallPhoto1;
    private ImageView mSmallPhoto2;
    private ImageView mSmallPhoto3;
    private ImageView mSmallPhoto4;
    private TextView mIntroduceTextView;
    private View mOpenIds;
    private View mProfileView;
    private View mPhotoList;
    private View mBuzzItemView;

    private ImageView mOpenSina;
    private ImageView mOpenQQ;
    private ImageView mOpenRenRen;
    
    private RelativeLayout layoutTitleBar;
    
    private TextView mFansCountTextView;
    private View mFansItemView;
    private TextView mBuzzItemCountView;
    private ImageView mFansItemArrowImageView;
    
    /**
     * Id of the shown user. It stays 0 when the type is unknown or no id extra was given, and init
     * then starts no loading at all.
     */
    private int mUserId;

    /**
     * Total photo count reported by the server. It can exceed the four thumbnails, and onClick
     * compares it against each slot index to decide between opening the album and adding a photo.
     */
    private int photosNum;
    
    /**
     * The parent activity when this one is hosted inside another, else this activity. Most
     * launches go through it so they start from the host.
     */
    private Activity parentActivity;

    private OnUpdateUserInfoListener onUpdateUserInfoListener;
    
    /**
     * Photos from the last timeline response, indexed to match the four thumbnail slots; onClick
     * reads it only when photosNum shows the slot is filled.
     */
    private ArrayList<Buzz> mArrayList;

    private TextView mNoGiftTextView;
    private Gallery mGiftGallery;
    private TextView mGiftCountView;

    private String mUserName;

    /**
     * Set from the friendship lookup and flipped by follow and unfollow results. The follow button
     * reads it to choose between following and unfollowing.
     */
    private boolean isFollowedByMe;

    /**
     * Set only from the friendship lookup. It picks the blacklist label in the More dialog and
     * decides whether the add or the remove confirmation is shown.
     */
    private boolean isBlockedByMe;

    /**
     * Kept from the last wink forward over XMPP, together with chat below; both are reassigned on
     * each successful wink.
     */
    private ChatManager chatManager;

    private Chat chat;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: getViews fills the view fields that setListeners and init use, so
        // neither may run first.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zone_activity_layout);
        getViews();
        setListeners();
        init();
    }

    @Override
    public void getViews() {
        // Looks up every view once. The photo strip starts hidden and slots 2 to 4 start
        // invisible, so nothing shows before initPhoto knows how many photos exist.
        layoutTitleBar = (RelativeLayout) findViewById(R.id.layoutTitleBar);
        mAvatar = (ImageView) findViewById(R.id.zone_layout_header_avatar);
        mName = (TextView) findViewById(R.id.zone_layout_header_name);
        mAge = (TextView) findViewById(R.id.zone_layout_header_age);
        mDistance = (TextView) findViewById(R.id.zone_layout_header_distance);
        mGlodCoin = (TextView) findViewById(R.id.zone_layout_header_gold_coin);
        mOpenIds = findViewById(R.id.zone_layout_header_openids);
        mOpenSina = (ImageView) findViewById(R.id.zone_layout_header_openid_sina);
        mOpenQQ = (ImageView) findViewById(R.id.zone_layout_header_openid_qq);
        mOpenRenRen = (ImageView) findViewById(R.id.zone_layout_header_openid_renren);

        mPhotoList = findViewById(R.id.zone_layout_photos_list);
        // INVISIBLE rather than GONE on the slots keeps their space, so the remaining thumbnails
        // stay in place when only some are shown.
        mPhotoList.setVisibility(View.GONE);
        mSmallPhoto1 = (ImageView) findViewById(R.id.zone_layout_photos_list_photo1);
        mSmallPhoto2 = (ImageView) findViewById(R.id.zone_layout_photos_list_photo2);
        mSmallPhoto2.setVisibility(View.INVISIBLE);
        mSmallPhoto3 = (ImageView) findViewById(R.id.zone_layout_photos_list_photo3);
        mSmallPhoto3.setVisibility(View.INVISIBLE);
        mSmallPhoto4 = (ImageView) findViewById(R.id.zone_layout_photos_list_photo4);
        mSmallPhoto4.setVisibility(View.INVISIBLE);
        mIntroduceTextView = (TextView) findViewById(R.id.zone_layout_signature);
        mFansCountTextView = (TextView) findViewById(R.id.zone_layout_fans_count);
       
        mNoGiftTextView = (TextView) findViewById(R.id.zone_layout_no_gift_textview);
        mGiftGallery = (Gallery) findViewById(R.id.zone_layout_user_gifts_gallery);

        mBtnMyProfile = (Button) findViewById(R.id.zone_layout_menu_myprofile);
        mBtnMyCamera = (Button) findViewById(R.id.zone_layout_menu_mycamera);
        mBtnMyBuzz = (Button) findViewById(R.id.zone_layout_menu_mybuzz);
        mBtnOtherPlay = (Button) findViewById(R.id.zone_layout_menu_other_play);
        mBtnOtherChat = (Button) findViewById(R.id.zone_layout_menu_other_chat);
        mBtnOtherGift = (Button) findViewById(R.id.zone_layout_menu_other_gift);
        mBtnOtherFollow = (Button) findViewById(R.id.zone_layout_menu_other_follow);
        mBtnOtherMore = (Button) findViewById(R.id.zone_layout_menu_other_more);

        mProfileView = findViewById(R.id.zone_layout_profile);
        mFansItemArrowImageView = (ImageView)findViewById(R.id.zone_layout_fans_arrow);
        mFansItemView = findViewById(R.id.zone_layout_fans);
        mBuzzItemCountView = (TextView)findViewById(R.id.zone_layout_buzz_count);
        mBuzzItemView = findViewById(R.id.zone_layout_buzz);        
        mGiftCountView = (TextView) findViewById(R.id.zone_layout_gift_count);
    }

    @Override
    public void setListeners() {
        // Every clickable view shares this activity as listener, so all clicks go to onClick and
        // are told apart by view id.
        mAvatar.setOnClickListener(this);
        mOpenIds.setOnClickListener(this);
        mSmallPhoto1.setOnClickListener(this);
        mSmallPhoto2.setOnClickListener(this);
        mSmallPhoto3.setOnClickListener(this);
        mSmallPhoto4.setOnClickListener(this);
        mBtnMyProfile.setOnClickListener(this);
        mBtnMyCamera.setOnClickListener(this);
        mBtnMyBuzz.setOnClickListener(this);
        mBtnOtherPlay.setOnClickListener(this);
        mBtnOtherChat.setOnClickListener(this);
        mBtnOtherGift.setOnClickListener(this);
        mBtnOtherFollow.setOnClickListener(this);
        mBtnOtherMore.setOnClickListener(this);
        mProfileView.setOnClickListener(this);
        mFansItemView.setOnClickListener(this);
        mBuzzItemView.setOnClickListener(this);

    }

    @Override
    public void init() {
        // getParent is non-null when this activity is embedded in a host; launches then go through
        // the host.
        parentActivity = getParent() == null ? this : getParent();
        initTitlebar(getString(R.string.zone_title), getString(R.string.title_back), null);
        
        
        Intent intent = getIntent();
        // Resolves the user according to the type. The own and fans paths have a full User at
        // once; the id path has only a number and waits for the user task to fill mUser.
        int type = intent.getIntExtra(EXTRA_FROM_TYPE, TYPE_FROM_ME);
        
        switch (type) {
        case TYPE_FROM_ME:
            mUser = UserManager.getInstance().getUser();

            mUserId = mUser.getId();

            break;
        case TYPE_FROM_FANS:
            mUser = (User) intent.getSerializableExtra(EXTRA_USER);

            mUserId = mUser.getId();

            // Only the fans path has a name at this point, so only it retitles the bar at once;
            // the id path retitles later in onTaskFinished.
            initTitle();

            layoutTitleBar.setVisibility(View.VISIBLE);
            break;
        case TYPE_FROM_ID:
            mUserId = intent.getIntExtra(EXTRA_USER_ID, 0);           

            layoutTitleBar.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }

        // Skipped when no positive id was found, leaving the screen empty.
        if(mUserId > 0) {

            // The id path has no User to show yet, so it fetches one; the others show what they
            // already hold.
            if(type == TYPE_FROM_ID){
                doUsersShowTask();
            }else {           
                refreshUserInfo();
            }

            initBottomMenu();

            // Cached albums are drawn first so thumbnails appear before the timeline request,
            // which then redraws them.
            initPhotoCache();

            doStatusesUserTimelineTask();

            doGiftsUserGiftsTask();
            
            // Another user needs follow and block state for the bottom menu; the signed-in user
            // instead gets a fresh coin count.
            if (!UserManager.getInstance().isCurrentUser(mUserId)) {
                doFriendshipsShowTask();
            } else {
                doCountPointsTask();
                
            }
        }
    }

    /**
     * Needs mUser set, so it is called only after a User is in hand.
     */
    private void initTitle() {
        initTitlebar(mUser.getName(), getString(R.string.title_back), null);        
    }

    /**
     * Shows exactly one of the two bottom menus: the signed-in user's own actions or the actions
     * aimed at another user.
     */
    private void initBottomMenu() {
        View myselfView = findViewById(R.id.zone_layout_bottom_menu_myself);
        View otherView = findViewById(R.id.zone_layout_bottom_menu_other);

        if(UserManager.getInstance().isCurrentUser(mUserId)){

            myselfView.setVisibility(View.VISIBLE);
            otherView.setVisibility(View.GONE);

        }else{
            myselfView.setVisibility(View.GONE);
            otherView.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Albums are cached per user id as a string key; a null or empty result leaves the strip as
     * getViews or the last draw left it.
     */
    private void initPhotoCache(){
        Buzz[] arr = CacheManager.getInstance().getAlbums("" + mUserId);

        if (arr != null && arr.length > 0) {
            ArrayList<Buzz> list = new ArrayList<Buzz>();
            for (int i = 0; i < arr.length; i++) {
                list.add(arr[i]);
            }
            initPhoto(list);
        }
    }

    /**
     * Resets the strip and all four slots, then shows only what this list fills, so a shorter list
     * than before leaves no stale thumbnails. Each shown photo is also written to the album cache
     * at its slot index, which initPhotoCache reads next time.
     */
    private void initPhoto(ArrayList<Buzz> photos) {      

        mPhotoList.setVisibility(View.GONE);
        mSmallPhoto1.setVisibility(View.INVISIBLE);
        mSmallPhoto2.setVisibility(View.INVISIBLE);
        mSmallPhoto3.setVisibility(View.INVISIBLE);
        mSmallPhoto4.setVisibility(View.INVISIBLE);
        
        int nums = photos.size();
        
        // With no photos the strip is shown only to the signed-in user, whose first slot acts as
        // an add-photo button; others see no strip. A user with no avatar gets the male portrait
        // for gender "m" in any case and the female one otherwise.
        if(nums == 0) {
                     
            if (UserManager.getInstance().isCurrentUser(mUserId)) {
                mPhotoList.setVisibility(View.VISIBLE);
                mSmallPhoto1.setVisibility(View.VISIBLE);
            }
            
            if(mUser != null && TextUtils.isEmpty(mUser.getAvatar())) {
                if("m".equalsIgnoreCase(mUser.getGender())) {
                   
                    mAvatar.setImageResource(R.drawable.ic_big_portrait_male);
                }else {
                   
                    mAvatar.setImageResource(R.drawable.ic_big_portrait_female);
                }                
            }

        }else {

            mPhotoList.setVisibility(View.VISIBLE);
            
            // At most four slots exist, so a list of 6 draws only indices 0 to 3.
            if(nums > 4) {
                nums = 4;
            }
            
            for(int i=0;i<nums;i++) {
                CacheManager.getInstance().addAlbum("" + mUserId, i, photos.get(i));
                if(i == 0) {                    
                    // The first photo fills the big avatar only when no user is known yet or the
                    // user has no avatar of their own.
                    if(mUser == null || FormatUtil.isEmpty(mUser.getAvatar())) {                        
                        AsyncImageLoader.getInstance().load(photos.get(i).getSourceUrl(), ImageSDCard.MIDDLE, mAvatar);
                    }
                    mSmallPhoto1.setVisibility(View.VISIBLE);
                    // Thumbnails load a smaller variant by replacing "origin" in the URL with
                    // "small", so ".../origin/a.jpg" becomes ".../small/a.jpg"; a URL without
                    // "origin" is loaded unchanged.
                    AsyncImageLoader.getInstance().load(photos.get(i).getSourceUrl().replace("origin", "small"), ImageSDCard.SMALL, mSmallPhoto1);
                    
                 }else if(1 == i) {
                    mSmallPhoto2.setVisibility(View.VISIBLE);
                    AsyncImageLoader.getInstance().load(photos.get(i).getSourceUrl().replace("origin", "small"), ImageSDCard.SMALL, mSmallPhoto2);
                    
                 }else if (2 == i){
                    
                    mSmallPhoto3.setVisibility(View.VISIBLE);
                    AsyncImageLoader.getInstance().load(photos.get(i).getSourceUrl().replace("origin", "small"), ImageSDCard.SMALL, mSmallPhoto3);
                 }else if (3 == i){
                    mSmallPhoto4.setVisibility(View.VISIBLE);
                    AsyncImageLoader.getInstance().load(photos.get(i).getSourceUrl().replace("origin", "small"), ImageSDCard.SMALL, mSmallPhoto4);
                 }

            }                  

            // The current user gets an empty slot after the last photo for adding one
            if (UserManager.getInstance().isCurrentUser(mUserId)) {  
                // Example: the signed-in user with 2 photos gets slots 1 and 2 with thumbnails and
                // slot 3 shown empty; with 4 photos no empty slot is left.
                if(nums == 1) {                   
                    mSmallPhoto2.setVisibility(View.VISIBLE);
                    
                }else if(nums == 2) {
                    
                    mSmallPhoto3.setVisibility(View.VISIBLE);
                    
                }else if(nums == 3) {
                   
                    mSmallPhoto4.setVisibility(View.VISIBLE);
                    
                } 
                
            }
        }

    }

    /**
     * Needs a non-null mUser. Fills the header and then, through the two calls at its end, the
     * bind icons and the counts and signature.
     */
    private void refreshUserInfo() {

        // Falls back to the account id when the name is empty.
        if (TextUtils.isEmpty(mUser.getName())) {
            mName.setText("" + mUser.getAccountId());
        } else {
            mName.setText(mUser.getName());
        }

        // A missing birthday still shows an age, computed from a default birthday string resource.
        if (!FormatUtil.isEmpty(mUser.getBirthday())) {
            mAge.setText(String.format(getString(R.string.zone_format_age), FormatUtil.parseAge(mUser.getBirthday())));
        } else {
            mAge.setText(String.format(getString(R.string.zone_format_age), FormatUtil.parseAge(getString(R.string.zone_default_birthday))));
        }

        // Gender "m" or "男" counts as male; any other value, null included, gets the female icon
        // and background.
        if ("m".equals(mUser.getGender()) || "男".equals(mUser.getGender())) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_small_male);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // from its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mAge.setCompoundDrawables(drawable, null, null, null);
            mAge.setBackgroundResource(R.drawable.ic_small_male_bg);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_small_female);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mAge.setCompoundDrawables(drawable, null, null, null);
            mAge.setBackgroundResource(R.drawable.ic_small_female_bg);
        }

        // The distance text is written only for a positive distance; otherwise it keeps its
        // previous text.
        if(mUser.getDistance() > 0) {
            mDistance.setText(FormatUtil.parseDistance(mUser.getDistance() + ""));
        }

        mGlodCoin.setText(String.format(getString(R.string.zone_format_coin), String.valueOf(mUser.getPoints())));

        // For the signed-in user the avatar URL is also saved under "user_avatar", which
        // onActivityResult compares against when the album returns.
        if (!TextUtils.isEmpty(mUser.getAvatar())) {
            if(UserManager.getInstance().isCurrentUser(mUserId)) {
                PreferenceUtil.getInstance().putString("user_avatar", mUser.getAvatar());
            }
            AsyncImageLoader.getInstance().load(mUser.getAvatar(), ImageSDCard.MIDDLE, mAvatar);
        }

        refreshBindAccounts();

        refreshUserDetail();
    }

    /**
     * Each of the three services shows its selected icon when bound and its normal icon otherwise.
     */
    private void refreshBindAccounts() {
        if (mUser != null) {
            if (mUser.isBindSina()) {
                mOpenSina.setImageResource(R.drawable.ic_share_sina_selected);
            } else {
                mOpenSina.setImageResource(R.drawable.ic_share_sina_normal);
            }

            if (mUser.isBindQQ()) {
                mOpenQQ.setImageResource(R.drawable.ic_share_qq_selected);
            } else {
                mOpenQQ.setImageResource(R.drawable.ic_share_qq_normal);

            }

            if (mUser.isBindRenRen()) {
                mOpenRenRen.setImageResource(R.drawable.ic_share_renren_selected);
            } else {
                mOpenRenRen.setImageResource(R.drawable.ic_share_renren_normal);
            }

        }
    }

    /**
     * The signed-in user sees no distance but does see the fans arrow, since only the own fans
     * list can be opened in onClick.
     */
    private void refreshUserDetail() {

        if (UserManager.getInstance().isCurrentUser(mUserId)) {
            mDistance.setVisibility(View.INVISIBLE);
            mFansItemArrowImageView.setVisibility(View.VISIBLE);
        }else{
            mDistance.setVisibility(View.VISIBLE);
            mFansItemArrowImageView.setVisibility(View.INVISIBLE);
        }
        
        mFansCountTextView.setText(mUser.getFollowersCount() + "");
        mBuzzItemCountView.setText(mUser.getStatusesCount() + "");
        mGiftCountView.setText(mUser.getGiftsCount() + "");


        // An empty introduction shows the default signature resource.
        if (FormatUtil.isEmpty(mUser.getIntroduction())) {
            mIntroduceTextView.setText(getString(R.string.zone_default_signature));
        } else {
            mIntroduceTextView.setText(mUser.getIntroduction());
        }

    }

    @Override
    public void onClick(View v) {
        
        // The album screens need a name, so the id stands in when the user or the name is missing.
        mUserName = (mUser == null || TextUtils.isEmpty(mUser.getName())) ? ("" + mUserId) : mUser.getName();
        // Nothing happens, not even the superclass handling, while mUser is null, as on the id
        // path before its fetch returns.
        if (mUser != null) {
            switch (v.getId()) {
            case R.id.zone_layout_header_openids:
                // The bind dialog opens for the signed-in user, or for another user bound to at
                // least one service.
                if (UserManager.getInstance().isCurrentUser(mUserId) || mUser.isBindSina() ||
                        mUser.isBindQQ() || mUser.isBindRenRen()) {
                   
                    showBindAccountsDialog();
                }
                break;
            case R.id.zone_layout_header_avatar:
                
                // The signed-in user edits the avatar; for others a tap opens the album at
                // position 1 when photos exist.
                if (UserManager.getInstance().isCurrentUser(mUserId)) {
                    ActivityUtil.showAvatarCutActivity(parentActivity);
                } else {
                    if (photosNum > 0) {
                    
                        ActivityUtil.showAlbumDetailActivity(this, String.valueOf(mUserId), mUserName, photosNum, 1, mArrayList.get(0), Constants.REQUEST_CODE_USER_ALBUM_DETAIL);
                    }
                }
                break;
            case R.id.zone_layout_photos_list_photo1:
                // Each slot opens the album at its 1-based position when that many photos exist;
                // otherwise the signed-in user gets the publish screen under request 17, whose
                // result reloads the photos.
                if (photosNum > 0) {
                    
                    ActivityUtil.showAlbumDetailActivity(parentActivity, String.valueOf(mUserId), mUserName, photosNum, 1, mArrayList.get(0), Constants.REQUEST_CODE_USER_ALBUM_DETAIL);
                } else {
                    
                    if (UserManager.getInstance().isCurrentUser(mUserId)) { 
                    
                        ActivityUtil.showPublishStatusActivity(parentActivity, Constants.REQUEST_CODE_UPLOAD_PHOTO);

                    }
                }
                break;
            case R.id.zone_layout_photos_list_photo2:
                
                if (photosNum > 1) {
                    
                    ActivityUtil.showAlbumDetailActivity(parentActivity, String.valueOf(mUserId), mUserName, photosNum, 2, mArrayList.get(1), Constants.REQUEST_CODE_USER_ALBUM_DETAIL);
                } else {
                    
                    if (UserManager.getInstance().isCurrentUser(mUserId)) {                  
                    
                        ActivityUtil.showPublishStatusActivity(parentActivity, Constants.REQUEST_CODE_UPLOAD_PHOTO);

                    }
                }
                break;
            case R.id.zone_layout_photos_list_photo3:
                
                if (photosNum > 2) {
                    
                    ActivityUtil.showAlbumDetailActivity(parentActivity, String.valueOf(mUserId), mUserName, photosNum, 3, mArrayList.get(2), Constants.REQUEST_CODE_USER_ALBUM_DETAIL);
                } else {
                    
                    if (UserManager.getInstance().isCurrentUser(mUserId)) {                 
                        
                        ActivityUtil.showPublishStatusActivity(parentActivity, Constants.REQUEST_CODE_UPLOAD_PHOTO);

                    }
                }
                break;
            case R.id.zone_layout_photos_list_photo4:
                
                if (photosNum > 3) {
                    
                    ActivityUtil.showAlbumDetailActivity(parentActivity, String.valueOf(mUserId), mUserName, photosNum, 4, mArrayList.get(3), Constants.REQUEST_CODE_USER_ALBUM_DETAIL);

                } else {
                    
                    if (UserManager.getInstance().isCurrentUser(mUserId)) {                 
                        
                        ActivityUtil.showPublishStatusActivity(parentActivity, Constants.REQUEST_CODE_UPLOAD_PHOTO);

                    }
                }
                break;
            case R.id.zone_layout_buzz:
                
                ActivityUtil.showPersonalBuzzActivity(this, mUser);
                break;
            case R.id.zone_layout_profile:
                
                ActivityUtil.showAccountEditActivity(parentActivity, mUser);
                break;
            case R.id.zone_layout_fans:
                
                // The fans list opens only for the signed-in user and only after validateAction
                // passes; zero followers gives a toast instead.
                if(UserManager.getInstance().isCurrentUser(mUserId) && validateAction()) {
                    if(mUser.getFollowersCount() > 0) {                      
                        ActivityUtil.showMyFansActivity(this, mUserId, mUser.getName());
                    }else {
                        WeiboTopicApp.showToast(getString(R.string.no_fans));
                    }
                }
                break;
            case R.id.zone_layout_menu_myprofile:
                
                ActivityUtil.showAccountEditActivity(parentActivity, mUser);
                break;
            case R.id.zone_layout_menu_mybuzz:
                
                // Started from this activity rather than the host, so its result arrives here
                // under request 16.
                ActivityUtil.showPublishStatusActivity(this, Constants.REQUEST_CODE_SAY_SAY);
                break;
            case R.id.zone_layout_menu_mycamera:
                
                ActivityUtil.showPublishStatusActivity(parentActivity, Constants.REQUEST_CODE_UPLOAD_PHOTO);
                break;
            case R.id.zone_layout_menu_other_play:
                if(validateAction()) {
                    doMessagesSendWinkTask();
                }
                break;
            case R.id.zone_layout_menu_other_chat:
                if(validateAction()) {
                   
                    ActivityUtil.showSubChattingActivity(this, mUserId, mUser.getName());
                }
                break;
            case R.id.zone_layout_menu_other_follow:
                if(validateAction()) {                   

                    // Follow and unfollow share one button; isFollowedByMe picks the request, and
                    // the result handlers flip it.
                    if(isFollowedByMe) {
                        doFriendshipsDestroyTask();
                    }else {
                        doFriendshipsCreateTask();    
                    }
                }
                break;
            case R.id.zone_layout_menu_other_more:
                if(validateAction()) {        
                    // Opens the More dialog, whose items are report and blacklist.
                    showDialog(Constants.DIALOG_ZONE_MORE);
                }
                break;
            case R.id.zone_layout_menu_other_gift:
                if(validateAction()) {
                    
                    ActivityUtil.showGiftGalleryActivity(this, mUserId, Constants.REQUEST_CODE_GIFT_CATEGORIES);
                }
                break;

            default:
                break;

            }

            // The superclass sees every click after this switch, including ids not handled here.
            super.onClick(v);
        }
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        // Three ids are built here and all others go to the superclass. 1019 and 1020 confirm
        // blacklist add and remove, and 1034 is the More menu that leads to them.
        Dialog dialog = null;

        switch (id) {
            case Constants.DIALOG_BLACKLIST_ADD: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.black_list)
                        .setMessage(R.string.black_list_dialog_add_message)
                        .setPositiveButton(R.string.comment_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        doBlackListAddTask();
                                    }
                                })
                        .setNegativeButton(R.string.comment_cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                dialog = builder.create();
                break;
            }
            case Constants.DIALOG_BLACKLIST_REMOVE: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.black_list)
                        .setMessage(R.string.black_list_dialog_remove_message)
                        .setPositiveButton(R.string.comment_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        doBlackListRemoveTask();
                                    }
                                })
                        .setNegativeButton(R.string.comment_cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                dialog = builder.create();
                break;
            }
            case Constants.DIALOG_ZONE_MORE: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.more);

                // The second item's label follows isBlockedByMe, and the click below reads the
                // same flag to choose dialog 1020 or 1019.
                int blockResId = isBlockedByMe ? R.string.zone_more_remove_blacklist : R.string.zone_more_add_blacklist;
                String blackIt = getString(blockResId);
                String report = getString(R.string.zone_more_report);
                String[] items = {report, blackIt};
                builder.setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Item 0 opens the report screen for this user; item 1 opens the
                                // matching blacklist confirmation.
                                if (which == 0) {
                                    ActivityUtil.showReportsCreateActivity(ZoneActivity.this, mUserId);
                                } else if (which == 1) {
                                    if (isBlockedByMe) {
                                       
                                        showDialog(Constants.DIALOG_BLACKLIST_REMOVE);
                                    } else {
                                        
                                        showDialog(Constants.DIALOG_BLACKLIST_ADD);
                                    }
                                }
                            }
                        });
                dialog = builder.create();

            }
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code reloads only what the finished screen may have changed, and some also
        // require a specific result code.
        switch (requestCode) {
            
        // The buzz publish screen started by onClick under 16 refetches the user when a buzz was
        // posted.
        case Constants.REQUEST_CODE_SAY_SAY:
            if (resultCode == Activity.RESULT_OK) {
              
                doUsersShowTask();
            }
            break;
        // The photo publish screen under 17 needs RESULT_OK to reload the photos.
        case Constants.REQUEST_CODE_UPLOAD_PHOTO:
            if (resultCode == Activity.RESULT_OK) {
              
                doPhotosTask();
            }
            break;
        case Constants.REQUEST_CODE_ACCOUNT_EDIT:
            if (resultCode == Constants.RESULT_CODE_ACCOUNT_EDIT_FINISH) {
                
                doUsersShowTask();
            }
            break;
        // For the signed-in user the avatar saved under "user_avatar" is checked on every return
        // from the album, whatever the result code, and reloaded only when it differs from
        // mUser's.
        case Constants.REQUEST_CODE_USER_ALBUM_DETAIL:
            
                if(UserManager.getInstance().isCurrentUser(mUserId)){
                    String avatar = PreferenceUtil.getInstance().getString("user_avatar");
                    if(!TextUtils.isEmpty(avatar) && !avatar.equals(mUser.getAvatar())){
                        
                        mUser.setAvatar(avatar);
                        AsyncImageLoader.getInstance().load(mUser.getAvatar(), ImageSDCard.MIDDLE, mAvatar);
                    }
                }
                // Result 103 puts the placeholder image in all four slots before reloading, so
                // thumbnails that are no longer valid do not linger while the request runs.
                if (resultCode == Constants.RESULT_CODE_USER_ALBUM_DETAIL_FINISH) {
                    
                    mSmallPhoto1.setImageResource(R.drawable.bkg_btn_listitem_down);
                    mSmallPhoto2.setImageResource(R.drawable.bkg_btn_listitem_down);
                    mSmallPhoto3.setImageResource(R.drawable.bkg_btn_listitem_down);
                    mSmallPhoto4.setImageResource(R.drawable.bkg_btn_listitem_down);
                
                    doPhotosTask();
                }
            
            break;
        case Constants.REQUEST_CODE_UPLOAD_AVATAR:
            
            if(resultCode == Activity.RESULT_OK){
                
                doUsersShowTask();
                doPhotosTask();
            }
            break;
        // The gift gallery started with request 7 reloads the gifts when a gift was sent.
        case Constants.REQUEST_CODE_GIFT_CATEGORIES:
            
            if(resultCode == GiftsCategoriesActivity.GIFT_GALLERY_FINISH){
                
                doGiftsUserGiftsTask();
            }
            break;
        // Codes 11, 12 and 13 are the Sina, QQ and RenRen authorization screens from the bind
        // dialog; only the signed-in user's profile is refetched to pick up the new binding.
        case Constants.REQUEST_CODE_AUTHORIZE_SINA:
         
            if (UserManager.getInstance().isCurrentUser(mUserId)) {
                doUsersShowTask();
            }
            
            break;
        case Constants.REQUEST_CODE_AUTHORIZE_QQ:
            if (UserManager.getInstance().isCurrentUser(mUserId)) {
                doUsersShowTask();
            }
            
            break;
        case Constants.REQUEST_CODE_AUTHORIZE_RENREN:
            if (UserManager.getInstance().isCurrentUser(mUserId)) {
                doUsersShowTask();
            }
            
            break;
        default:
            
            break;
        }
        
        // The superclass still receives every result after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onTaskFinished(Object object) {
        // Every task started here with this activity as callback ends in this method; a missing
        // response is only logged and changes nothing.
        BaseTask task = (BaseTask) object;
        Response resp = task.getResponse();
        if (resp == null) {
            LogUtil.log(TAG, "response is null");
            return;
        }

        switch (task.getTaskId()) {
            // Rebuilds mUser from the user response and redraws the header. For the signed-in user
            // the shared user in UserManager is replaced and the listener set through
            // setOnUpdateUserInfoListener is told; for others the title takes the new name.
            case TaskID.USERS_SHOW_TASK: {
                // Clears dialog 1000, which doUsersShowTask shows before starting its request.
                removeDialog(Constants.DIALOG_PLEASE_WAIT);
                if (resp.getStatusCode() == HttpStatus.SC_OK) {
                    mUser = new User(resp.asJsonObject());
                    if (mUser != null) {
                        refreshUserInfo();
                        if (UserManager.getInstance().isCurrentUser(mUserId)) {                          
                            UserManager.getInstance().setUser(resp.asJsonObject());
                            
                            onUpdateUserInfoListener.update();
                        } else {
                            initTitle();
                        }
                    }
                }
                break;
            }
            case TaskID.COUNTS_POINTS_TASK: {
                if(resp.getStatusCode() == HttpStatus.SC_OK) {
                    // Uses the "points" field of the response and leaves the coin text alone when
                    // it is missing or empty.
                    String points = resp.asJsonObject().optString("points");
                    if(!TextUtils.isEmpty(points)) {
                        mGlodCoin.setText(String.format(getString(R.string.zone_format_coin), points));
                    }
                }
                break;
            }
            case TaskID.STATUSES_USER_TIMELINE_TASK: {
                removeDialog(Constants.DIALOG_PLEASE_WAIT);
                // Keeps the total count and the parsed photo list, records the count in the album
                // cache, and redraws the strip. Dialog 1000 is cleared first because doPhotosTask
                // shows it.
                if (resp.getStatusCode() == HttpStatus.SC_OK) {
                    photosNum = Buzz.getCount(resp.asJsonObject());                  
                    mArrayList = Buzz.constructBuzz(resp.asJsonObject());
               
                    CacheManager.getInstance().setAlbums(""+mUserId , photosNum);
                    initPhoto(mArrayList);
                }
                break;
            }
            case TaskID.GIFTS_USER_GIFTS_TASK: {
                if (resp.getStatusCode() == HttpStatus.SC_OK) {
                    ArrayList<UserGifts> list = Gift.constructUserGifts(resp.asJsonObject());                   
                    mGiftGallery.setAdapter(new GiftAdapter(this, list));
                    
                    if(list.size() > 0) {
                        
                        // A reload after a gift was sent shows the gallery again in place of
                        // the no-gift text.
                        mNoGiftTextView.setVisibility(View.GONE);
                        mGiftGallery.setVisibility(View.VISIBLE);
                        // Centers the gallery, so 5 gifts select index 2 and 4 gifts select index
                        // 2.
                        mGiftGallery.setSelection(list.size()/2);
                    }else {
                        
                        // With no gifts the gallery is replaced by the no-gift text.
                        mNoGiftTextView.setVisibility(View.VISIBLE);
                        mGiftGallery.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case TaskID.FRIENDSHIPS_CREATE_TASK: {
                
                // Follow counts as successful only with status 200 and a response whose string
                // form contains "id". The button then becomes unfollow and the local follower
                // count rises by one without a refetch.
                if (resp.getStatusCode() == HttpStatus.SC_OK && resp.toString().contains("id")) {                  
                    mBtnOtherFollow.setText(R.string.unfollow);
                    mBtnOtherFollow.setBackgroundResource(R.drawable.selector_zone_unfollow_btn);
                    isFollowedByMe = true;
                    mUser.setFollowersCount(mUser.getFollowersCount() + 1);
                    mFansCountTextView.setText(mUser.getFollowersCount() + "");
                    WeiboTopicApp.showToast(getString(R.string.following_success));
                } else {
                    WeiboTopicApp.showToast(getString(R.string.following_failure));
                }
                break;
            }
            case TaskID.FRIENDSHIPS_DESTROY_TASK: {
                
                if (resp.getStatusCode() == HttpStatus.SC_OK) {                  
                    WeiboTopicApp.showToast(getString(R.string.unfollowing_success));
                    mBtnOtherFollow.setText(R.string.follow);
                    mBtnOtherFollow.setBackgroundResource(R.drawable.selector_zone_follow_btn);
                    isFollowedByMe = false;
                    // Lowers the local follower count by one and redraws it, together with the
                    // rest of the detail block, through refreshUserDetail.
                    mUser.setFollowersCount(mUser.getFollowersCount() - 1);
                    mFansCountTextView.setText(mUser.getFollowersCount() + "");
                    refreshUserDetail();
                } else {
                    WeiboTopicApp.showToast(getString(R.string.unfollowing_failure));
                }
                break;
            }
            case TaskID.MESSAGES_SEND_WINK_TASK: {
                if (resp.getStatusCode() == HttpStatus.SC_OK) {

                    try {
                        // getString throws when "id" is absent; the catch below only logs it, so
                        // no toast appears then.
                        if (!TextUtils.isEmpty(resp.asJsonObject().getString("id"))) {
                            WeiboTopicApp.showToast(getString(R.string.wink_success));
                            
                            // The wink is stored in MessageManager whether or not it is forwarded
                            // below.
                            Message message = new Message(resp.asJsonObject());
                            MessageManager.getInstance().addMessage(message);
                            if(!"true".equals(message.getBlocked())) {
                                // Forward the wink to the receiver over XMPP
                                try {
                                    // The whole response text, Base64-encoded, is the chat body;
                                    // the address joins the message's app id and receiver id with
                                    // "_". Any failure while sending is logged and does not affect
                                    // the toast already shown.
                                    String body = Base64.encodeToString(resp.getResponseStr().getBytes(), Base64.DEFAULT);
                                    String user = message.getAppId() + "_" + message.getReceiverId() + "@" + XmppManager.XMPP_HOST;
                                    chatManager = XmppManager.getConnection().getChatManager();
                                    chat = chatManager.createChat(user, null);
                                    chat.sendMessage(body);
                                } catch (Exception e) {
                                    LogUtil.error(TAG, e.getMessage());
                                }
                            }
                        } else {
                            WeiboTopicApp.showToast(getString(R.string.wink_failure));
                        }
                    } catch (JSONException e) {
                        LogUtil.log(TAG, e.toString());
                    }
                }
                break;
            }
            case TaskID.FRIENDSHIPS_SHOW_TASK: {
                if (resp.getStatusCode() == HttpStatus.SC_OK) {
                    FriendshipShowResponse fsp = new FriendshipShowResponse(resp.asJsonObject());
                    // Takes both the follow and the block state from the lookup; the button
                    // switches to unfollow only when the other user is followed, otherwise it
                    // keeps its layout state.
                    if (fsp.isOK) {
                        isFollowedByMe = fsp.mToUser.followedBy;
                        
                        if(isFollowedByMe) {
                            mBtnOtherFollow.setBackgroundResource(R.drawable.selector_zone_unfollow_btn);
                            mBtnOtherFollow.setText(R.string.unfollow);
                        }
                        isBlockedByMe = fsp.mToUser.blockedBy;
                       
                    }
                }
                break;
            }
            case TaskID.BLACK_LIST_ADD_TASK: {
                // After a successful blacklist change the friendship lookup runs again so
                // isBlockedByMe, and with it the More dialog choice, matches the server.
                if (resp.getStatusCode() == HttpStatus.SC_OK) {
                    doFriendshipsShowTask();
                    WeiboTopicApp.showToast(getString(R.string.black_list_add_success));
                } else {
                    WeiboTopicApp.showToast(getString(R.string.black_list_add_failed));
                }
                break;
            }
            case TaskID.BLACK_LIST_DESTROY_TASK: {
                if (resp.getStatusCode() == HttpStatus.SC_OK) {
                    doFriendshipsShowTask();
                    WeiboTopicApp.showToast(getString(R.string.black_list_destroy_success));
                } else {
                    WeiboTopicApp.showToast(getString(R.string.black_list_destroy_failed));
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * All do*Task methods pass the id as a string and register this activity as callback, so their
     * responses come back through onTaskFinished under each task's id.
     */
    private void doBlackListAddTask() {
        BlackListAddTask task = new BlackListAddTask();
        task.setUserId(mUserId + "");
        executeTask(task, this);
    }

    private void doBlackListRemoveTask() {
        BlackListDestroyTask task = new BlackListDestroyTask();
        task.setUserId(mUserId + "");
        executeTask(task, this);
    }

    private void doUsersShowTask() {
        // Shows dialog 1000 before the request; the user case in onTaskFinished removes it.
        showDialog(Constants.DIALOG_PLEASE_WAIT);
        UsersShowTask task = new UsersShowTask();
        task.setUserId(mUserId+"");
        executeTask(task, this);
    }


    /**
     * Same timeline request as at startup, but with dialog 1000 shown, which the photo case in
     * onTaskFinished removes.
     */
    private void doPhotosTask() {
        
        showDialog(Constants.DIALOG_PLEASE_WAIT);
        doStatusesUserTimelineTask();
    }

    private void doGiftsUserGiftsTask() {
       
        GiftsUserGiftsTask task = new GiftsUserGiftsTask();
        task.setUserId(mUserId + "");
        executeTask(task, this);
    }

    private void doStatusesUserTimelineTask() {
        StatusesUserTimelineTask task = new StatusesUserTimelineTask();
        task.setUserId("" + mUserId);
        task.setType(4);
        // Asks for four entries, the number of thumbnail slots in initPhoto.
        task.setCount(4);
        executeTask(task, this);
    }

    private void doMessagesSendWinkTask() {
        MessagesSendWinkTask task = new MessagesSendWinkTask();
        task.setReceiverId(mUserId + "");
        executeTask(task, this);
    }

    private void doFriendshipsCreateTask() {
        FriendshipsCreateTask task = new FriendshipsCreateTask();
        task.setUserId(mUserId + "");
        executeTask(task, this);
    }

    private void doFriendshipsShowTask() {
        FriendshipsShowTask task = new FriendshipsShowTask();
        // The viewer's id comes from the "user_id" preference; the viewed user's id is the target.
        task.setFromUserId(PreferenceUtil.getInstance().getString("user_id"));
        task.setToUserId(mUserId + "");
        executeTask(task, this);
    }

    private void doFriendshipsDestroyTask() {
        FriendshipsDestroyTask task = new FriendshipsDestroyTask();
        task.setUserId(mUserId + "");
        executeTask(task, this);
    }

    /**
     * The task gets no user id, unlike the others here.
     */
    private void doCountPointsTask() {
        CountsPointsTask task = new CountsPointsTask();

        executeTask(task, this);
    }

    /**
     * Builds a list of services in the fixed order Sina, QQ, RenRen. The signed-in user gets all
     * three rows, bound ones with the selected icon; others get a row only for each bound service.
     */
    private void showBindAccountsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.zone_dialog_view_open_title);

        // The current user sees all accounts; others only the bound ones
        int size = 0;

        // size must equal the rows filled below. Example: another user bound only to QQ gives size
        // 1, and the QQ row lands at index 0.
        if(UserManager.getInstance().isCurrentUser(mUserId)){
            size = 3;
        }else{

            if(mUser.isBindSina()){
                size++;
            }
            if(mUser.isBindQQ()){
                size++;
            }
            if(mUser.isBindRenRen()){
                size++;
            }
        }
        
        int[] icons = new int[size];
        int[] titles = new int[size];
        int i=0;
        if(mUser.isBindSina()){
            icons[i] = R.drawable.ic_share_sina_selected;
            titles[i] = R.string.zone_dialog_view_open_sina;
            i++;
        }else{

            if(UserManager.getInstance().isCurrentUser(mUserId)){
                icons[i] = R.drawable.ic_share_sina_normal;
                titles[i] = R.string.zone_dialog_view_open_sina;
                i++;
            }
        }
        if(mUser.isBindQQ()){
            icons[i] = R.drawable.ic_share_qq_selected;
            titles[i] = R.string.zone_dialog_view_open_qq;
            i++;
        }else{
            if(UserManager.getInstance().isCurrentUser(mUserId)){
                icons[i] = R.drawable.ic_share_qq_normal;
                titles[i] = R.string.zone_dialog_view_open_qq;
                i++;
            }
        }
        if(mUser.isBindRenRen()){
            icons[i] = R.drawable.ic_share_renren_selected;
            titles[i] = R.string.zone_dialog_view_open_renren;
            i++;
        }else{

            if(UserManager.getInstance().isCurrentUser(mUserId)){
                icons[i] = R.drawable.ic_share_renren_normal;
                titles[i] = R.string.zone_dialog_view_open_renren;   
                i++;
            }
        }

        OpenAccountAdapter adapter = new OpenAccountAdapter(this, icons, titles);

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A row is told apart by its title, since another user's list holds only the bound
                // services. An unbound service opens its authorization URL with request code 11,
                // 12 or 13, handled in onActivityResult.
                switch (titles[which]) {
                case R.string.zone_dialog_view_open_sina:
                    if(!mUser.isBindSina()) {
                        ActivityUtil.showWebViewActivity(parentActivity, SinaOAuth.buildOAuth2Url(), WebViewActivity.AUTHORIZE_SINA, Constants.REQUEST_CODE_AUTHORIZE_SINA);
                    }               
                    break;
                case R.string.zone_dialog_view_open_qq:
                    if(!mUser.isBindQQ()) {
                        ActivityUtil.showWebViewActivity(parentActivity, QQOAuth.buildOAuth2Url(), WebViewActivity.AUTHORIZE_QQ, Constants.REQUEST_CODE_AUTHORIZE_QQ);
                    }                
                    break;
                case R.string.zone_dialog_view_open_renren:
                    if(!mUser.isBindRenRen()) {
                        ActivityUtil.showWebViewActivity(parentActivity, RenRenOAuth.buildOAuth2Url(), WebViewActivity.AUTHORIZE_RENREN, Constants.REQUEST_CODE_AUTHORIZE_RENREN);
                    }                
                    break;
                default:
                    break;
                }

            }

        });
        builder.create().show();
    }
    /**
     * Runs the same result handling as onActivityResult for callers holding this activity, such as
     * a host that receives the results of launches made through parentActivity.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data){
        onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * The listener is called from onTaskFinished after the signed-in user's data has been
     * refetched and stored in UserManager.
     */
    public void setOnUpdateUserInfoListener(OnUpdateUserInfoListener onUpdateUserInfoListener){
        this.onUpdateUserInfoListener = onUpdateUserInfoListener;
    }
    
    /**
     * Callback for the signed-in user's data being replaced in UserManager.
     */
    public interface OnUpdateUserInfoListener {
        public void update();
    }
}
