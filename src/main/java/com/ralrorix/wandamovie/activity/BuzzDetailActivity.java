/*
 * Shows one buzz with its author, a body that depends on its type, an optional reposted or Weibo
 * panel, and its comment list. From here the user can comment, reply, delete their own comments or
 * the buzz, send a gift, or open the author's zone. The buzz comes either serialized in the intent
 * or, when it is absent, fetched by id, and init() runs only once a Buzz is in hand. Every network
 * call goes through executeTask with this activity as the callback, and onTaskFinished picks its
 * branch by task id. The comment last tapped (mComments, mPosition) is shared state that the reply
 * and delete actions read later.
 */
package com.ralrorix.wandamovie.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.Globals;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.adapter.CommentAdapter;
import com.ralrorix.wandamovie.bean.Buzz;
import com.ralrorix.wandamovie.bean.Comments;
import com.ralrorix.wandamovie.bean.User;
import com.ralrorix.wandamovie.bean.WeiboStatus;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.task.BaseTask;
import com.ralrorix.wandamovie.task.BuzzDestroyTask;
import com.ralrorix.wandamovie.task.CommentsDestroyTask;
import com.ralrorix.wandamovie.task.CommentsTask;
import com.ralrorix.wandamovie.task.GiftsUserGiftsTask;
import com.ralrorix.wandamovie.task.StatusShowTask;
import com.ralrorix.wandamovie.task.TaskID;
import com.ralrorix.wandamovie.utils.ActivityUtil;
import com.ralrorix.wandamovie.utils.AsyncImageLoader;
import com.ralrorix.wandamovie.utils.FormatUtil;
import com.ralrorix.wandamovie.utils.ImageSDCard;
import com.ralrorix.wandamovie.utils.ViewUtil;
import com.ralrorix.wandamovie.view.PopImageView;

import java.util.ArrayList;

/**
 * 消息详情界面
 * 
 */
public class BuzzDetailActivity extends BaseActivity implements InitView,
        AdapterView.OnItemClickListener {
    /** 传入的主题消息 */
    public static final String EXTRA_BUZZ = "extra_buzz";

    /** 主题消息的id */
    private static final String SOURCEID = "com.ralrorix.intent.extra.BUZZ_ID";
    /** 消息类型 */
    private static final int STATUS_TEXT = 1, STATUS_PHOTO = 4, STATUS_NEWS = 8,
            STATUS_RECEIVE_GIFT = 7;
    /**
     * Type code for app-published photo albums; like STATUS_NEWS it makes the right title button
     * open the linked item instead of the author's zone.
     */
    private static final int STATUS_APP_PHOTO = 10;
    /**
     * Repost types: 2 draws the reposted buzz in the nested panel, while 3 is drawn exactly like a
     * photo buzz.
     */
    public static final int STATUS_REPOST_STATUS = 2, STATUS_REPOST_COMMENT = 3;
    /** 收到pos微博的消息类型 */
    public static final int STATUS_WEIBO = 13;
    /** 评论类型, 1: 消息评论 */
    public static final String COMMENT_TYPE_STATUS = "1";

    /**
     * Extra key that carries the buzz's source id when the news view is opened by action.
     */
    private static final String STR_NEWS_ID = "com.ralrorix.intent.extra.NEWS_ID";

    /**
     * Implicit intent action, so the system resolves which screen receives it.
     */
    private static final String ACTION_NEW_VIEW = "com.ralrorix.intent.action.NEWS_VIEW";

    private static final String STR_ACTION_PHOTO_ID = "com.ralrorix.intent.extra.PHOTO_ID";

    private static final String ACTION_PHOTO_VIEW = "com.ralrorix.intent.action.PHOTO_VIEW";

    /**
     * Buzz id read from the intent only when no serialized buzz was passed; it is used just to
     * fetch that buzz.
     */
    private String sourceId;
    /** 主题消息 */
    private Buzz status;
    /** 用户头像 */
    private ImageView portraitImageview;
    /** 用户昵称 */
    private TextView nickNameTextView;
    /** 消息类型 */
    private TextView typeTextView;
    /** 消息内容 */
    private TextView contentTextview;
    /** 消息配图 */
    private ImageView photoImageview;
    /** 消息时间与距离 */
    private TextView distanceTimeTextView;
    /** 删除消息按钮 */
    private TextView deleteButton;
    /** 发送评论按钮 */
    private TextView commentButton;
    /** 发送礼物按钮 */
    private TextView sendGiftButton;
    /** 评论数 */
    private TextView mCommentsCntView;
    /**
     * Comment toolbar whose height is passed along each time the comment list is resized to fit
     * its rows.
     */
    private RelativeLayout mToolbarLayout;
    /** 评论列表 */
    private ListView mListView;
    /**
     * Rebuilt from scratch on each comment load; successful deletes edit it in place.
     */
    private CommentAdapter mAdapter;
    /**
     * Comment last tapped, or set through setComments; the reply and delete actions act on it.
     */
    private Comments mComments;
    /** 被转发的消息布局, 为了显示和隐藏 */
    private LinearLayout repostedStatusLayout;
    /** 被转发的消息的发布者昵称 */
    private TextView repostedStatusNicknameTextview;
    /** 被转发的消息的消息类型 */
    private TextView repostedStatusTypeTextview;
    /** 被转发的消息的内容 */
    private TextView repostedStatusContentTextview;
    /** 被转发的消息的配图 */
    private ImageView repostedStatusPhotoImageview;
    /** 消息的布局, 为了设置显示和隐藏 */
    private LinearLayout statusTextLayout;
    /** 被转发的消息的内容布局 */
    private LinearLayout repostedStatusTextLayout;

    private TextView mCommentsEmptyView;

    private LinearLayout contentLayout;

    /**
     * List position of the last tapped comment, used to drop that row once its delete succeeds.
     */
    private int mPosition;

    /**
     * Views are looked up before listeners are attached because setListeners dereferences them;
     * init() needs status, so when only an id is passed it is deferred until the fetch returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buzz_detail_layout);
        getViews();
        setListeners();

        status = (Buzz) getIntent().getSerializableExtra(EXTRA_BUZZ);

        // No serialized buzz: fetch it by id; the default branch of onTaskFinished then builds the
        // Buzz and calls init().
        if (status == null) {
            sourceId = getIntent().getStringExtra(SOURCEID);
            doStatusShowTask(sourceId);
        } else {
            init();
        }

    }

    /**
     * Binds every field to its layout view; it must run after setContentView, or findViewById
     * returns null.
     */
    @Override
    public void getViews() {
        portraitImageview = (ImageView) findViewById(R.id.buzz_detail_layout_portrait_imageview);
        nickNameTextView = (TextView) findViewById(R.id.buzz_detail_layout_nickname_textview);
        typeTextView = (TextView) findViewById(R.id.buzz_detail_layout_type_textview);
        statusTextLayout = (LinearLayout) findViewById(R.id.buzz_detail_layout_status_text_layout);
        contentTextview = (TextView) findViewById(R.id.buzz_detail_layout_content_textview);
        photoImageview = (ImageView) findViewById(R.id.buzz_detail_layout_photo_imageview);
        repostedStatusLayout = (LinearLayout) findViewById(R.id.buzz_detail_layout_reposted_status_layout);
        repostedStatusNicknameTextview = (TextView) findViewById(R.id.buzz_detail_layout_reposted_status_nickname_textview);
        repostedStatusTypeTextview = (TextView) findViewById(R.id.buzz_detail_layout_reposted_status_type_textview);
        repostedStatusTextLayout = (LinearLayout) findViewById(R.id.buzz_detail_layout_reposted_status_text_layout);
        repostedStatusContentTextview = (TextView) findViewById(R.id.buzz_detail_layout_reposted_status_content_textview);
        repostedStatusPhotoImageview = (ImageView) findViewById(R.id.buzz_detail_layout_reposted_status_photo_imageview);
        distanceTimeTextView = (TextView) findViewById(R.id.buzz_detail_layout_distance_time_textview);
        mToolbarLayout = (RelativeLayout) findViewById(R.id.buzz_detail_comment_toolbar);
        deleteButton = (TextView) findViewById(R.id.buzz_detail_delete_button);
        commentButton = (TextView) findViewById(R.id.buzz_detail_comment_button);
        sendGiftButton = (TextView) findViewById(R.id.buzz_detail_gift_button);
        mCommentsCntView = (TextView) findViewById(R.id.buzz_detail_comment_cnt);
        mListView = (ListView) findViewById(R.id.sina_weibo_comment_layout_listview);
        mCommentsEmptyView = (TextView) findViewById(R.id.buzz_comments_empty);
        contentLayout = (LinearLayout) findViewById(R.id.buzz_detail_layout_content);
    }

    /**
     * The activity handles clicks for all six views and dispatches on view id in onClick;
     * contentLayout has no case there, so its clicks reach only the base class.
     */
    @Override
    public void setListeners() {
        deleteButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        sendGiftButton.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        contentLayout.setOnClickListener(this);
        portraitImageview.setOnClickListener(this);
    }

    /**
     * Fills every view from status, which must be non-null, then starts loading the comments.
     */
    @Override
    public void init() {
        initTitlebar(getString(R.string.buzz_detail),
                getString(R.string.title_back), "");
        // The right title button opens the fans zone through onClickRightButton.
        btnRight.setBackgroundResource(R.drawable.fans_zone);

        User user = status.getUser();
        if (user != null) {
            String portrait = user.getAvatar();
            if (!TextUtils.isEmpty(portrait)) {
                // Swaps every occurrence of origin for small to load the small variant, e.g.
                // img/origin/a.jpg becomes img/small/a.jpg.
                portrait = portrait.replace("origin", "small");
                AsyncImageLoader.getInstance().load(portrait, ImageSDCard.SMALL,
                        portraitImageview);
            }else if("m".equals(user.getGender())){
            	portraitImageview.setImageResource(R.drawable.ic_middle_portrait_male);
            }else{
            	portraitImageview.setImageResource(R.drawable.ic_middle_portrait_female);
            }

            String name = user.getName();
            // Unnamed users fall back to the buzz's account id.
            if(TextUtils.isEmpty(name)){
	    		nickNameTextView.setText(status.getAccountId());
			}else{
				nickNameTextView.setText(FormatUtil.parseTitle(name));
			}

        }

        // The top-level buzz fills the main views; any reposted content is drawn into the nested
        // panel from inside setStatusViews.
        setStatusViews(status, typeTextView, statusTextLayout, contentTextview,
                photoImageview, status.getText(), status.getSourceUrl());
        String distently = FormatUtil.parseDistance(status.getDistance());
        String time = FormatUtil.parseStatusTime(status.getCreatedAt());
        distanceTimeTextView.setText(String.format(
                getString(R.string.buzz_detail_format_time_distince), time,
                distently));
        // The initial count comes from the buzz itself and is overwritten by the loaded list size
        // once comments arrive.
        mCommentsCntView.setText(String.format(
                getString(R.string.buzz_comment_count),
                status.getCommentsCount()));

        // A buzz without a user is no one's own, so it offers no delete either.
        if (user == null || !UserManager.getInstance().isCurrentUser(user.getId())) {
            deleteButton.setVisibility(View.GONE);
        }
        // Starts the comment fetch; its result is rendered in the COMMENTS_TASK branch of
        // onTaskFinished.
        doCommentsTask();
    }

    /**
     * Shows the text and the middle-size image, keeping the unmodified url as the view tag; url
     * must be non-null because replace is called on it. Tapping pops up the original size by
     * turning middle back into origin, anchored on the main statusTextLayout field even when the
     * reposted views are being filled.
     */
    private void setViews(final TextView contentTextview,
            final ImageView photoImageview, String text, String url) {
        contentTextview.setText(text);
        AsyncImageLoader.getInstance().load(url.replace("origin", "middle"),
                ImageSDCard.MIDDLE, photoImageview);
        photoImageview.setTag(url);
        photoImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopImageView.show(statusTextLayout,
                        ((String) v.getTag()).replace("middle", "origin"));
            }
        });
    }

    /**
     * 设置消息的内容, 包括类型文字, 消息内容和消息配图
     * 
     * @param item
     *            消息对象
     * @param typeTextView
     *            消息类型TextView
     * @param statusTextLayout
     *            消息内容布局
     * @param contentTextview
     *            消息内容
     * @param photoImageview
     *            消息配图
     * @param text
     *            消息的内容
     * @param imageUrl
     *            消息配图的地址
     */
    private void setStatusViews(Buzz item, TextView typeTextView,
            final ViewGroup statusTextLayout, final TextView contentTextview,
            final ImageView photoImageview, String text, final String imageUrl) {
        // The type code decides which views are filled; an unrecognised type leaves the views as
        // the layout defines them.
        switch (item.getType()) {
        case STATUS_TEXT:
            typeTextView.setText(getString(R.string.publish_buzz));
            contentTextview.setText(text);
            photoImageview.setVisibility(View.GONE);
            break;
        // A repost-comment falls through to the photo branch: text plus an enlargeable middle-size
        // image.
        case STATUS_REPOST_COMMENT:
        case STATUS_PHOTO:
            typeTextView.setText(getString(R.string.publish_buzz));
            setViews(contentTextview, photoImageview, text, imageUrl);
            break;
        // The reposter's own text shows without a photo; the reposted buzz is drawn by recursing
        // into this method with the nested panel's views.
        case STATUS_REPOST_STATUS:
            typeTextView.setText(getString(R.string.repost_buzz));
            contentTextview.setText(text);
            photoImageview.setVisibility(View.GONE);
            final Buzz repostedStatus = item.getRepostedStatus();
            if(null != repostedStatus){
            	repostedStatusLayout.setVisibility(View.VISIBLE);
            	// The reposted author shows by name, or by account id when the name is empty;
            	// getUser() must be non-null here.
            	if (TextUtils.isEmpty(repostedStatus.getUser().getName())) {
            		repostedStatusNicknameTextview.setText(repostedStatus.getUser()
            				.getAccountId());
            	} else {
            		repostedStatusNicknameTextview.setText(repostedStatus.getUser()
            				.getName());
            	}
            	setStatusViews(repostedStatus, repostedStatusTypeTextview,
            			repostedStatusTextLayout, repostedStatusContentTextview,
            			repostedStatusPhotoImageview, repostedStatus.getText(),
            			repostedStatus.getSourceUrl());
            }

            break;
        // News and app-photo load imageUrl as given, then setViews loads its middle variant into
        // the same view and adds the tap-to-enlarge handler.
        case STATUS_NEWS:
            typeTextView.setText(getString(R.string.update_guanfang_news));
            AsyncImageLoader.getInstance().load(imageUrl,
                    ImageSDCard.MIDDLE, photoImageview);
            setViews(contentTextview, photoImageview, text, imageUrl);
            break;
        case STATUS_APP_PHOTO:
            typeTextView.setText(getString(R.string.update_guanfang_album));
            AsyncImageLoader.getInstance().load(imageUrl,
                    ImageSDCard.MIDDLE, photoImageview);
            setViews(contentTextview, photoImageview, text, imageUrl);
            break;
        // A received gift has no text: the whole text layout is hidden and only the image shows,
        // with no tap handler.
        case STATUS_RECEIVE_GIFT:
            typeTextView.setText(getString(R.string.receive_gift));
            statusTextLayout.setVisibility(View.GONE);
            AsyncImageLoader.getInstance().load(imageUrl,
                    ImageSDCard.MIDDLE, photoImageview);
            break;
        // A forwarded Weibo post reuses the reposted panel, filling it from the WeiboStatus rather
        // than from a nested Buzz.
        case STATUS_WEIBO:
            typeTextView.setText(getString(R.string.buzz_weibo));
            contentTextview.setText(text);
            photoImageview.setVisibility(View.GONE);
            final WeiboStatus weiboStatus = item.getWeiboStatus();
            
            if(null != weiboStatus){
            	repostedStatusLayout.setVisibility(View.VISIBLE);
            	
            	repostedStatusNicknameTextview.setText(weiboStatus.getUser().getScreen_name());
            	repostedStatusTypeTextview.setText(getString(R.string.publish_weibo));
            	repostedStatusContentTextview.setText(weiboStatus.getText());
            	
            	final String thumbUrl = weiboStatus.getThumbnail_pic();
            	final String originalUrl = weiboStatus.getOriginal_pic();
            	
            	AsyncImageLoader.getInstance().load(thumbUrl,
            			ImageSDCard.SMALL, repostedStatusPhotoImageview);
            	
            	// The thumbnail URL decides the viewer: a URL containing .gif opens
            	// GifPlayActivity with the original under the "url" extra, and any other opens a
            	// popup of the original; thumbUrl must be non-null.
            	boolean isGif = thumbUrl.contains(".gif");
            	if(!isGif){
            		repostedStatusPhotoImageview.setOnClickListener(new View.OnClickListener() {
            			@Override
            			public void onClick(View v) {
            				PopImageView.show(repostedStatusLayout, originalUrl);
            			}
            		});
            	}else{
            		repostedStatusPhotoImageview.setOnClickListener(new View.OnClickListener() {
            			@Override
            			public void onClick(View v) {
            				Intent intent = new Intent(BuzzDetailActivity.this, GifPlayActivity.class);
            				intent.putExtra("url", originalUrl);
            				startActivity(intent);
            			}
            		});
            	}
            }
            
            break;
        default:
            break;
        }
    }

    /**
     * Passes the click to the base class first, then handles this screen's own views by id.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.buzz_detail_layout_portrait_imageview:
            ActivityUtil.showZoneActivity(this, status.getUser());
            break;
        case R.id.buzz_detail_delete_button:
            showDialog(Constants.DIALOG_BUZZ_DETAIL_DELETE);
            break;
        // Request code 10 is shared with replies, and onActivityResult reloads comments on
        // RESULT_OK whatever the request code.
        case R.id.buzz_detail_comment_button:
            Intent intent = new Intent(this, BuzzCommentActivity.class);
            // 主题消息的id
            intent.putExtra("extra_status_id",
                    status.getId());
            intent.putExtra("extra_is_reply_comment", false);
            startActivityForResult(intent, 10);
            break;
        case R.id.buzz_detail_gift_button:
        	// The buzz author's user id is converted to an Integer for the gift gallery.
        	ActivityUtil.showGiftGalleryActivity(this, Integer.valueOf(status.getUserId()), Constants.REQUEST_CODE_GIFT_CATEGORIES);
            break;
        default:
            break;
        }
    }

    /**
     * Opens the linked news or album for those buzz types, or else the author's zone.
     */
    @Override
    protected void onClickRightButton() {
        showZoneActivity();
    }

    /**
     * Records the tapped comment and its row, then offers reply and delete for the current user's
     * own comments, or reply only for others'.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        mComments = (Comments) parent.getItemAtPosition(position);
        mPosition = position;

        int userId = mComments.getUser().getId();
        if (UserManager.getInstance().isCurrentUser(userId)) {
            showDialog(Constants.DIALOG_SELF_COMMENT_OPERAT);
        } else {
            showDialog(Constants.DIALOG_OTHER_COMMENT_OPERAT);
        }
    }

    /**
     * Acts on the result code only: RESULT_OK (-1) reloads the comment list and 7 starts the
     * received-gift fetch; other codes do nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            doCommentsTask();
        } else if (resultCode == 7) {
            doGiftsUserGiftsTask();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each dialog is built once per id and reused, so the callbacks read mComments when clicked
     * rather than capturing it; the shared builder is used only by the two comment dialogs.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Dialog dialog;
        switch (id) {
        case Constants.DIALOG_BUZZ_DETAIL_DELETE:
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.buzz_delete_dialog_title)
                    .setMessage(R.string.buzz_delete_dialog_content)
                    .setPositiveButton(R.string.comment_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    doBuzzDestroyTask();
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(R.string.comment_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            }).create();
            break;
        case Constants.DIALOG_SELF_COMMENT_OPERAT:
            CharSequence[] items = { getString(R.string.reply),
                    getString(R.string.delete) };
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Item 0 is reply and item 1 is delete, matching the order of items.
                    if (which == 0) {
                        gotoBuzzComment();
                    } else {
                        doCommentsDestroyTask();
                    }
                    dialog.dismiss();
                }
            });
            dialog = builder.create();
            dialog.setTitle(getString(R.string.comment));
            break;
        case Constants.DIALOG_OTHER_COMMENT_OPERAT:
            CharSequence[] items1 = { getString(R.string.reply) };
            builder.setItems(items1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    gotoBuzzComment();
                    dialog.dismiss();
                }
            });
            dialog = builder.create();
            dialog.setTitle(getString(R.string.comment));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * A task with no response is ignored; otherwise the branch is chosen by task id.
     */
    @Override
    public void onTaskFinished(Object object) {
        BaseTask task = (BaseTask) object;
        Response resp = task.getResponse();
        if (null != resp) {
            switch (task.getTaskId()) {
            case TaskID.COMMENTS_TASK:
                // Each comment load replaces the adapter, so the list reflects the latest fetch; a
                // non-200 reply leaves the previous list in place.
                removeDialog(Constants.DIALOG_PLEASE_WAIT);
                if (resp.getStatusCode() == 200) {
                    ArrayList<Comments> commentsList = Comments
                            .constructComments(resp.asJsonObject());
                    mAdapter = new CommentAdapter(this, commentsList, this);
                    mListView.setAdapter(mAdapter);

                    mCommentsCntView.setText(String.format(
                            getString(R.string.buzz_comment_count),
                            mAdapter.getCount()));
                    if (mAdapter.getCount() == 0) {
                        mCommentsEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        mCommentsEmptyView.setVisibility(View.GONE);
                    }

                    // Resizes the list to its rows, passing the toolbar height along.
                    ViewUtil.setListViewHeightBasedOnChildren(mListView,
                            mToolbarLayout.getHeight());
                }
                break;
            case TaskID.COMMENTS_DESTROY_TASK:
                if (resp.getStatusCode() == 200) {
                    // Removes the row recorded by onItemClick; that position matches only if the
                    // list was not reloaded since the tap.
                    mAdapter.removeItemAtPosition(mPosition);
                    mAdapter.notifyDataSetChanged();
                    ViewUtil.setListViewHeightBasedOnChildren(mListView,
                            mToolbarLayout.getHeight());
                    mCommentsCntView.setText(String.format(
                            getString(R.string.buzz_comment_count),
                            mAdapter.getCount()));
                    if (mAdapter.getCount() == 0) {
                        mCommentsEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        mCommentsEmptyView.setVisibility(View.GONE);
                    }
                    WeiboTopicApp.showToast(
                            getString(R.string.delete)
                                    + getString(R.string.success));
                } else {
                    WeiboTopicApp
                            .showToast(getString(R.string.delete)
                                    + getString(R.string.failure));
                }
                break;
            case TaskID.BUZZ_DESTROY_TASK:
                // RESULT_CODE_UPDATE is set before finishing, so the caller learns that the buzz
                // is gone.
                if (resp.getStatusCode() == 200) {
                    WeiboTopicApp.showToast(getString(R.string.delete)
                            + getString(R.string.success));
                     setResult(Globals.RESULT_CODE_UPDATE);
                    finish();
                } else {
                    WeiboTopicApp
                            .showToast(getString(R.string.delete)
                                    + getString(R.string.failure));
                }
                break;
            // The gift list (id 19) has no view on this screen, so its reply is not a buzz.
            case TaskID.GIFTS_USER_GIFTS_TASK:
                break;
            // Any other task id is treated as the single-buzz fetch.
            default:
                // 主题消息加载完成
                status = new Buzz(resp.asJsonObject());
                init();
                break;
            }
        }
    }

    /**
     * 收到的礼物
     */
    private void doGiftsUserGiftsTask() {
    	// Fetches the gifts received by the buzz author; its reply takes the empty branch in
    	// onTaskFinished.
    	GiftsUserGiftsTask task = new GiftsUserGiftsTask();
        task.setUserId(status.getUserId());
        executeTask(task, this);
    }

    /**
     * 主题消息评论列表
     */
    private void doCommentsTask() {
        CommentsTask commentsTask = new CommentsTask();
        // Keyed by the buzz id with type "1"; status must already be set.
        commentsTask.setSourceId(status.getId());
        commentsTask.setType(COMMENT_TYPE_STATUS);
        executeTask(commentsTask, this);
    }

    /**
     * 删除评论
     */
    private void doCommentsDestroyTask() {
        // Deletes mComments, the comment last tapped; on success the row at mPosition is removed.
        CommentsDestroyTask commentsDestroyTask = new CommentsDestroyTask();
        commentsDestroyTask.setId(mComments.getId());
        executeTask(commentsDestroyTask, this);
    }

    /**
     * Sets the comment that gotoBuzzComment and doCommentsDestroyTask act on, without changing
     * mPosition.
     */
    public void setComments(Comments comment) {
        mComments = comment;
    }

    /**
     * 跳转到回复评论
     */
    public void gotoBuzzComment() {
        // Opens the same screen as a new comment, but flagged as a reply and carrying the target
        // comment; the result returns under request code 10.
        Intent intent = new Intent(this, BuzzCommentActivity.class);
        // 主题消息的id
        intent.putExtra("extra_status_id", status.getId());
        intent.putExtra("extra_comment", mComments);
        intent.putExtra("extra_is_reply_comment", true);
        startActivityForResult(intent, 10);
    }

    private void doStatusShowTask(String id) {
        // Fetches the buzz by id when it was not passed in; the reply becomes status in the
        // default branch of onTaskFinished.
        StatusShowTask statusShowTask = new StatusShowTask();
        statusShowTask.setSourceId(id);
        executeTask(statusShowTask, this);
    }

    /**
     * 删除主题消息
     */
    private void doBuzzDestroyTask() {
        // Reached only from the confirm dialog; on success the activity finishes with
        // RESULT_CODE_UPDATE.
        BuzzDestroyTask buzzDestroyTask = new BuzzDestroyTask();
        buzzDestroyTask.setId(status.getId());
        executeTask(buzzDestroyTask, this);
    }
    
    /**
     * For an app album or news buzz, fires an implicit intent carrying the buzz's source id; any
     * other type opens the author's zone, as tapping the avatar does.
     */
    private void showZoneActivity(){
    	Intent intent = new Intent();
    	int type = status.getType();
    	if(STATUS_APP_PHOTO == type){
    		intent.setAction(ACTION_PHOTO_VIEW);
    		intent.putExtra(STR_ACTION_PHOTO_ID, status.getSourceId());
    		startActivity(intent);
    	}else if(STATUS_NEWS == type){
    		intent.setAction(ACTION_NEW_VIEW);
    		intent.putExtra(STR_NEWS_ID, status.getSourceId());
    		startActivity(intent);
    	}else{
    		ActivityUtil.showZoneActivity(this, status.getUser());
    	}
    }
}
