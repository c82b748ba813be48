/*
 * Shows one weibo post with its paged comment list, and lets the user comment on, reply to or
 * delete comments, toggle a favorite and share the post. The post arrives either serialized in the
 * launching intent or, when only an id is given, from a status-show request. In both cases
 * initWeibo fills the list header, then the comments and favorite-state requests start. Every
 * server call is a BaseTask run through executeTask with this activity as listener, and
 * onTaskFinished dispatches on the task id to update mAdapter, isFav and commentCount. Results of
 * the comment screen and of the three OAuth logins come back through onActivityResult, while
 * WeChat sharing goes through the IWXAPI registered in regToWX.
 */
package com.ralrorix.wandamovie.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.adapter.CommentAdapter;
import com.ralrorix.wandamovie.adapter.OpenAccountAdapter;
import com.ralrorix.wandamovie.bean.Comments;
import com.ralrorix.wandamovie.bean.WeiboStatus;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.oauth.qq.QQOAuth;
import com.ralrorix.wandamovie.oauth.renren.RenRenOAuth;
import com.ralrorix.wandamovie.oauth.sina.SinaOAuth;
import com.ralrorix.wandamovie.task.BaseTask;
import com.ralrorix.wandamovie.task.CheckFavoritesTask;
import com.ralrorix.wandamovie.task.CommentsDestroyTask;
import com.ralrorix.wandamovie.task.CommentsTask;
import com.ralrorix.wandamovie.task.CreateFavoritesTask;
import com.ralrorix.wandamovie.task.DeleteFavoritesTask;
import com.ralrorix.wandamovie.task.QQStatusesUploadTask;
import com.ralrorix.wandamovie.task.RenRenStatusesUploadTask;
import com.ralrorix.wandamovie.task.SinaStatusesUploadTask;
import com.ralrorix.wandamovie.task.TaskID;
import com.ralrorix.wandamovie.task.WeiboStatusShowTask;
import com.ralrorix.wandamovie.utils.ActivityUtil;
import com.ralrorix.wandamovie.utils.AsyncImageLoader;
import com.ralrorix.wandamovie.utils.ImageSDCard;
import com.ralrorix.wandamovie.utils.LogUtil;
import com.ralrorix.wandamovie.utils.MD5Util;

import java.util.ArrayList;

/**微博详细页面
 */
public class WeiboDetailActivity extends BaseActivity implements InitView, AdapterView.OnItemClickListener {
    /**
     * Intent key for a serialized WeiboStatus. When it is present, the post is shown at once and
     * no status-show request is made.
     */
    public static final String EXTRA_WEIBO_STATUS = "weibo_status";
    /**
     * Intent key for a boolean. When it is true, init opens the share dialog as soon as the screen
     * is set up, on top of the post.
     */
    public static final String EXTRA_WEIBO_IS_SHARE = "weibo_is_share";
    /**
     * Intent key for the post id. It is read only when no WeiboStatus was passed, and the id is
     * then used to fetch the post.
     */
    public static final String EXTRA_WEIBO_ID = "weibo_id";
    private static final String TAG = WeiboDetailActivity.class.getSimpleName();

    /**用户分享图标**/
    private int[] icons = new int[6];

    /**用户分享文字**/
    private int[] titles = new int[6];

    /**
     * Inflated without a parent in getViews. It becomes the list header in initWeibo, and the next
     * six view fields are found inside it rather than in the activity layout.
     */
    private View weiboDetailView; //微博详细
    private TextView txvWeiboName; //微博名字
    private TextView txvWeiboText; //微博内容
    private TextView txvCommentCount; //评论数量
    private TextView txvDistanceTime; //距离时间
    private ImageView imgGifPlay; //gif播放
    private ImageView imgWeibo; //微博图片
    /**
     * Mirrors the server's favorite state for this post. It decides whether the favorite button
     * deletes or creates, and it changes only after a 200 answer to a check, create or delete
     * task.
     */
    private boolean isFav; //判断是否收藏
    private ListView lstComment; //评论列表
    private TextView txvCommentButton; //评论按钮
    private TextView txvFavButton; //收藏按钮
    private TextView txvShareButton; //分享按钮
    private ArrayList<Comments> mCommentsList; // 评论列表
    /**
     * The comment last tapped in the list, or null after the comment button. The reply path hands
     * it to the comment screen, and a successful delete removes this same object from the adapter.
     */
    private Comments mComments; //评论
    private String weiboId; // 微博id
    /**
     * Id of the comment tapped in onItemClick. The delete task sends it.
     */
    private String commentsId; //评论id
    private String weiboText; //微博内容
    /**
     * Thumbnail URL of the post. When it is empty, the image row is hidden. It decides the GIF
     * handling and is the key of the cached bitmap used as the WeChat thumbnail.
     */
    private String weiboThumbUrl; //微博缩略图
    /**
     * Holds the status's original picture URL. The three upload tasks send it as their file path
     * and refuse to run when it is null or empty.
     */
    private String imageFileName; //文件名
    /**
     * Local copy of the comment count. It goes up by one after a comment is posted and down by one
     * after a delete, without asking the server again.
     */
    private int commentCount; //评论数量
    /**
     * 1-based page index sent with each comments request. LoadingMore raises it, and a return from
     * the comment screen resets it to 1.
     */
    private int mPage = 1; //评论页数
    private CommentAdapter mAdapter;
    private RelativeLayout mListFootLayout; //加载更多布局
    private TextView mMore; //加载更多
    private RelativeLayout mLoading; //加载progressbar
    /**
     * Set by LoadingMore so that the next comments result is appended to the adapter instead of
     * replacing it. It is cleared as soon as that result arrives.
     */
    private boolean isMore; //判断是否加载更多
    private OpenAccountAdapter mOpenAccountAdapter; //分享用户对话框adapter
    /**
     * Created and registered in regToWX at the end of init. doShareWeiXing relies on it for the
     * install check and for sending.
     */
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weibo_detail_layout);

        // The order matters. getViews must find every view before setListeners attaches to them,
        // and init then fills them and starts the first requests.
        getViews();
        setListeners();
        init();
    }

    @Override
    public void getViews() {
        // The header and the footer below are inflated detached. They join lstComment only when
        // initWeibo runs, which is also when the post data needed to fill them is known.
        weiboDetailView = LayoutInflater.from(this).inflate(R.layout.weibo_detail_item_layout, null);
        txvWeiboName = (TextView) weiboDetailView.findViewById(R.id.txvWeiboName);
        txvWeiboText = (TextView) weiboDetailView.findViewById(R.id.txvWeiboText);
        txvCommentCount = (TextView) weiboDetailView.findViewById(R.id.txvCommentCount);
        txvDistanceTime = (TextView) weiboDetailView.findViewById(R.id.txvDistanceTime);
        imgWeibo = (ImageView) weiboDetailView.findViewById(R.id.imgWeibo);
        imgGifPlay = (ImageView) weiboDetailView.findViewById(R.id.imgGifPlay);

        lstComment = (ListView) findViewById(R.id.lstComment);
        txvCommentButton = (TextView) findViewById(R.id.txvCommentButton);
        txvFavButton = (TextView) findViewById(R.id.txvFavButton);
        txvShareButton = (TextView) findViewById(R.id.txvShareButton);

        //加载更多布局
        mListFootLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.listitem_footer_layout,
                null);
        mMore = (TextView) mListFootLayout.findViewById(R.id.listitem_footer_layout_more_textview);
        mLoading = (RelativeLayout) mListFootLayout.findViewById(R.id.listitem_footer_layout_loading_layout);

    }

    @Override
    public void setListeners() {
        lstComment.setOnItemClickListener(this);
        // The activity itself is the click listener for the three bottom buttons and for the
        // footer's "more" text, and onClick tells them apart by view id.
        txvCommentButton.setOnClickListener(this);
        txvFavButton.setOnClickListener(this);
        txvShareButton.setOnClickListener(this);
        mMore.setOnClickListener(this);
    }

    @Override
    public void init() {
        initTitlebar(getString(R.string.weibo_detail_title), getString(R.string.title_back), null);
        Intent intent = getIntent();
        WeiboStatus status = (WeiboStatus) intent.getSerializableExtra(EXTRA_WEIBO_STATUS);
        //微博通过intent传递过来就不需要重新请求
        if (status != null) {
            // Post, comments and favorite state are set up in this order because the two requests
            // read the weiboId that initWeibo stores.
            initWeibo(status);
            doCommentsTask();
            doCheckFavoriteTask();
        } else {
            // Only the id is known here. The WEIBO_STATUS_SHOW_TASK branch of onTaskFinished later
            // runs the same initWeibo, comments and favorite-check steps.
            weiboId = getIntent().getStringExtra(EXTRA_WEIBO_ID);
            doWeiboStatusShowTask();
        }
        boolean isShare = intent.getBooleanExtra(EXTRA_WEIBO_IS_SHARE, false);
        if (isShare) {
            showDialog(Constants.DIALOG_SHARE_SINA_WEIBO);
        }
        // Registration runs on every start after the post is set up, so wxApi exists before any
        // share item can be picked.
        regToWX();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.listitem_footer_layout_more_textview:
                LoadingMore();
                break;
            case R.id.txvFavButton:
                // Toggling runs only when validateAction() allows it. isFav picks remove or add,
                // and the label is updated in onTaskFinished only after the server answers 200.
                if (validateAction()) {
                    if (isFav) {
                        doDeleteFavoritesTask();
                    } else {
                        doCreateFavoriteTask();
                    }
                }
                break;
            case R.id.txvCommentButton:
                // Clearing mComments makes the comment screen receive null, so this button writes
                // a new comment instead of replying to a comment tapped earlier.
                mComments = null;
                gotoWeiboComment();
                break;
            case R.id.txvShareButton:
                showDialog(Constants.DIALOG_SHARE_SINA_WEIBO);
                break;
            default:
                break;
        }
        // Every click, handled here or not, is also passed to the base class handler.
        super.onClick(v);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header and footer were added with no data, so getItemAtPosition returns null for
        // them and tapping those rows does nothing.
        mComments = (Comments) parent.getItemAtPosition(position);
        // Only comments whose getWeiboUserName() is empty open a dialog. Other rows ignore the
        // tap, and commentsId keeps its previous value.
        if (mComments != null && TextUtils.isEmpty(mComments.getWeiboUserName())) {
            commentsId = mComments.getId();
            int userId = mComments.getUser().getId();
            // The author check picks the dialog. The current user's own comments offer reply and
            // delete, while other users' comments offer reply only.
            if (UserManager.getInstance().isCurrentUser(userId)) {
                showDialog(Constants.DIALOG_SELF_COMMENT_OPERAT);
            } else {
                showDialog(Constants.DIALOG_OTHER_COMMENT_OPERAT);
            }
        }
    }

    /**
     * 处理各任务完成后的结果
     */
    @Override
    public void onTaskFinished(Object object) {
        // Each task started in this activity reports here once when it ends. The task id selects
        // the branch, and unknown ids are ignored.
        BaseTask task = (BaseTask) object;
        Response resp = task.getResponse();
        // A null response only closes the wait dialog. No toast is shown and no field changes, so
        // a failed load-more leaves isMore set and the progress row showing.
        if (resp == null) {
            this.removeDialog(Constants.DIALOG_PLEASE_WAIT);
        } else {
            switch (task.getTaskId()) {
                case TaskID.COMMENTS_TASK:
                    this.removeDialog(Constants.DIALOG_PLEASE_WAIT);
                    // 数据加载完成
                    if (resp.getStatusCode() == 200) {
                        // The parsed page replaces mCommentsList. Whether it is appended or
                        // becomes a new adapter depends on isMore.
                        mCommentsList = Comments.constructComments(resp.asJsonObject());
                        if (isMore) {
                            // Load-more path: restore the "more" text, hide the progress row and
                            // append. For example, a second page of 10 comments turns a 10-row
                            // list into 20 rows.
                            isMore = false;
                            mMore.setVisibility(View.VISIBLE);
                            mLoading.setVisibility(View.GONE);
                            mAdapter.addArrayList(mCommentsList);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // First page or reload path: a new adapter replaces the old list. An
                            // empty first page also drops the footer, so no "more" row is offered.
                            mAdapter = new CommentAdapter(mCommentsList, this);
                            lstComment.setAdapter(mAdapter);
                            if (mCommentsList.size() == 0) {
                                lstComment.removeFooterView(mListFootLayout);
                            }
                        }
                    } else {
                        // On any non-200 answer the list becomes empty and the footer is removed,
                        // so only the post header stays visible.
                        mCommentsList = new ArrayList<Comments>();
                        mAdapter = new CommentAdapter(mCommentsList, this);
                        lstComment.setAdapter(mAdapter);
                        lstComment.removeFooterView(mListFootLayout);
                        WeiboTopicApp.showToast("获取评论内容失败");
                    }
                    break;
                case TaskID.WEIBO_CREATE_FAVORITES_TASK:
                    if (resp.getStatusCode() == 200) {
                        isFav = true;
                        txvFavButton.setText("已收藏");
                        WeiboTopicApp.showToast(R.string.favorite_success);
                    } else {
                        WeiboTopicApp.showToast(R.string.favorite_fail);
                    }
                    break;
                case TaskID.WEIBO_DELETE_FAVORITES_TASK:
                    if (resp.getStatusCode() == 200) {
                        isFav = false;
                        txvFavButton.setText("收藏");
                        WeiboTopicApp.showToast(R.string.delete_favorite_success);
                    } else {
                        WeiboTopicApp.showToast(R.string.delete_favorite_fail);
                    }
                    break;
                case TaskID.WEIBO_CHECK_FAVORITES_TASK:
                    if (resp.getStatusCode() == 200) {
                        // optBoolean reads a missing is_favorite key as false. The label is
                        // changed only for true, so a false answer keeps the label set by the
                        // layout.
                        isFav = resp.asJsonObject().optBoolean("is_favorite");
                        if (isFav) {
                            txvFavButton.setText("已收藏");
                        }
                    }
                    break;
                // The three share uploads end the same way: the wait dialog closes, with a success
                // toast on 200 and a failure toast otherwise.
                case TaskID.SINA_STATUSES_UPLOAD_TASK:
                case TaskID.QQ_STATUSES_UPLOAD_TASK:
                case TaskID.RENREN_STATUSES_UPLOAD_TASK:
                    if (resp.getStatusCode() == 200) {
                        doSuccessFinish();
                    } else {
                        doFailFinish();
                    }
                    break;
                case TaskID.WEIBO_STATUS_SHOW_TASK:
                    if (resp.getStatusCode() == 200) {
                        // On 200 the post is built from the JSON and set up just as in init. The
                        // wait dialog stays up because doCommentsTask shows it again and the
                        // comments branch closes it.
                        WeiboStatus status = new WeiboStatus(resp.asJsonObject());
                        if (status != null) {
                            initWeibo(status);
                            doCommentsTask();
                            doCheckFavoriteTask();
                        }
                    } else {
                        this.removeDialog(Constants.DIALOG_PLEASE_WAIT);
                        WeiboTopicApp.showToast("获取微博详情失败");
                    }
                    break;
                // The comment deleted from dialog 1010 (mComments) leaves the list and the count.
                case TaskID.COMMENTS_DESTROY_TASK:
                    if (resp.getStatusCode() == 200) {
                        // Removal works on the object stored in mComments, so it relies on that
                        // field still pointing at the comment whose delete was chosen.
                        mAdapter.getArrayList().remove(mComments);
                        mAdapter.notifyDataSetChanged();
                        commentCount--;
                        txvCommentCount.setText(String.format(getString(R.string.buzz_comment_count),
                                commentCount));
                        WeiboTopicApp.showToast(getString(R.string.delete) + getString(R.string.success));
                    } else {
                        WeiboTopicApp.showToast(getString(R.string.delete) + getString(R.string.failure));
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Codes 11, 12 and 13 come back from the OAuth web views started in the share dialog;
            // after a successful login the pending share is retried. Code 21 comes back from the
            // comment screen: the list is reloaded from its first page and the count bumped by one
            // locally rather than re-fetched.
            switch (requestCode) {
                case Constants.REQUEST_CODE_AUTHORIZE_SINA:
                    doSinaStatusesUploadTask();
                    break;
                case Constants.REQUEST_CODE_AUTHORIZE_QQ:
                    doQQStatusesUploadTask();
                    break;
                case Constants.REQUEST_CODE_AUTHORIZE_RENREN:
                    doRenrenStatusesUploadTask();
                    break;
                case Constants.REQUEST_CODE_WEIBO_COMMENT:
                    // The reload starts from page 1 without isMore, so the comments branch
                    // rebuilds the adapter and the new comment appears in a fresh list.
                    mPage = 1;
                    doCommentsTask();
                    commentCount++;
                    txvCommentCount.setText(String.format(getString(R.string.buzz_comment_count),
                            commentCount));
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Android calls this once per dialog id and reuses the dialog until removeDialog is called.
     * Each branch below therefore builds its dialog only on the first showDialog for that id.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog;
        switch (id) {
            case Constants.DIALOG_SELF_COMMENT_OPERAT:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                CharSequence[] items = {
                        getString(R.string.reply), getString(R.string.delete)
                };
                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is reply, which keeps mComments as the reply target. Item 1
                        // deletes the comment whose id onItemClick stored in commentsId.
                        if (which == 0) {
                            gotoWeiboComment();
                        } else {
                            doCommentsDestroyTask();
                        }
                        dialog.dismiss();
                    }
                });
                dialog = builder.create();
                dialog.setTitle(getString(R.string.comment));
                return dialog;
            case Constants.DIALOG_OTHER_COMMENT_OPERAT:
                AlertDialog.Builder mbuilder = new AlertDialog.Builder(this);
                CharSequence[] mitems = {
                        getString(R.string.reply)
                };
                mbuilder.setItems(mitems, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The single item is reply, so any choice opens the comment screen with
                        // the tapped comment.
                        gotoWeiboComment();
                        dialog.dismiss();
                    }
                });
                dialog = mbuilder.create();
                dialog.setTitle(getString(R.string.comment));
                return dialog;
            case Constants.DIALOG_SHARE_SINA_WEIBO:
                AlertDialog.Builder userbuilder = new AlertDialog.Builder(this);
                userbuilder.setTitle(R.string.weibo_share_title);
                // The icons and titles are filled right before the adapter is made, so they show
                // which platform tokens were valid when this dialog was first built.
                refreshShareIcon();
                mOpenAccountAdapter = new OpenAccountAdapter(this, icons, titles);
                userbuilder.setAdapter(mOpenAccountAdapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Positions 0 to 5 follow the order in which refreshShareIcon fills icons
                        // and titles. Adding or reordering an item means changing both places
                        // together.
                        switch (which) {
                            // 复制到粘贴板
                            case 0:
                                ClipboardManager clip = (ClipboardManager) getSystemService(
                                        Context.CLIPBOARD_SERVICE);
                                clip.setText(weiboText);
                                WeiboTopicApp.showToast(R.string.weibo_clip_finish);
                                break;
                            // 微信分享
                            case 1:
                                doShareWeiXing(false);
                                break;
                            // 微信朋友圈分享
                            case 2:
                                doShareWeiXing(true);
                                break;
                            // 新浪微博
                            case 3:
                                // Each platform item works the same way. Without a valid token it
                                // starts OAuth in a web view, and success returns through
                                // onActivityResult, which then posts. With a valid token it posts
                                // at once.
                                if (!UserManager.getInstance().getSinaToken().isAccessTokenValid()) {
                                    ActivityUtil.showWebViewActivity(WeiboDetailActivity.this,
                                            SinaOAuth.buildOAuth2Url(),
                                            WebViewActivity.AUTHORIZE_SINA,
                                            Constants.REQUEST_CODE_AUTHORIZE_SINA);
                                } else {
                                    // 提交新浪微博分享
                                    doSinaStatusesUploadTask();
                                }
                                break;
                            // 腾讯微博
                            case 4:
                                if (!UserManager.getInstance().getQQToken().isAccessTokenValid()) {
                                    ActivityUtil.showWebViewActivity(WeiboDetailActivity.this,
                                            QQOAuth.buildOAuth2Url(),
                                            WebViewActivity.AUTHORIZE_QQ,
                                            Constants.REQUEST_CODE_AUTHORIZE_QQ);
                                } else {
                                    // 提交腾讯微博分享
                                    doQQStatusesUploadTask();
                                }
                                break;
                            // 人人网
                            case 5:
                                if (!UserManager.getInstance().getRenrenToken().isAccessTokenValid()) {
                                    ActivityUtil.showWebViewActivity(WeiboDetailActivity.this,
                                            RenRenOAuth.buildOAuth2Url(),
                                            WebViewActivity.AUTHORIZE_RENREN,
                                            Constants.REQUEST_CODE_AUTHORIZE_RENREN);
                                } else {
                                    // 提交人人网分享
                                    doRenrenStatusesUploadTask();
                                }
                                break;
                            default:
                                break;
                        }
                        // The dialog is dismissed after every choice, including the ones that
                        // leave the screen for a login.
                        dialog.dismiss();
                    }
                });
                dialog = userbuilder.create();
                return dialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    private void initWeibo(WeiboStatus status) {
        // Besides the header views, this stores weiboId, weiboText, imageFileName, weiboThumbUrl
        // and commentCount. Later requests, shares and count updates all read these fields.
        weiboId = String.valueOf(status.getId());
        weiboText = status.getText();
        imageFileName = status.getOriginal_pic();
        txvWeiboName.setText(status.getUser().getScreen_name());
        txvWeiboText.setText(status.getText());
        weiboThumbUrl = status.getThumbnail_pic();
        // Kept final so that the click listeners below can capture the full-size URL while the
        // thumbnail is what is shown.
        final String originalUrl = status.getOriginal_pic();

        if (TextUtils.isEmpty(weiboThumbUrl)) {
            imgWeibo.setVisibility(View.GONE);
        } else {
            imgWeibo.setVisibility(View.VISIBLE);
            AsyncImageLoader.getInstance().load(weiboThumbUrl, ImageSDCard.SMALL, imgWeibo);
            // GIF detection is a substring test on the thumbnail URL. A thumbnail such as
            // ".../a.gif" shows the play badge and opens GifWebViewActivity; anything else opens
            // DragImageActivity. Both receive the original picture URL under "url".
            boolean isGif = weiboThumbUrl.contains(".gif");
            if (!isGif) {
                imgWeibo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(WeiboDetailActivity.this, DragImageActivity.class);
                        intent.putExtra("url", originalUrl);
                        startActivity(intent);
                    }
                });
            } else {
                imgGifPlay.setVisibility(View.VISIBLE);
                imgWeibo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(WeiboDetailActivity.this, GifWebViewActivity.class);
                        intent.putExtra("url", originalUrl);
                        startActivity(intent);
                    }
                });
            }
        }
        commentCount = status.getComments_count();
        // A count of 0 is shown as 暂无 instead of the number. A count of 5 is formatted into the
        // buzz_comment_count string as 5.
        txvCommentCount.setText(String.format(getString(R.string.buzz_comment_count),
                commentCount == 0 ? "暂无" : commentCount));
        txvDistanceTime.setText(String.format(getString(R.string.weibo_detail_format_time),
                status.getCreated_at()));
        // Both rows are added here, before the first setAdapter call in onTaskFinished. On older
        // platform versions ListView accepts header and footer views only before an adapter is
        // set.
        lstComment.addHeaderView(weiboDetailView);
        lstComment.addFooterView(mListFootLayout);
    }

    /**
     * 执行加载评论任务
     */
    private void doCommentsTask() {
        // Shows the wait dialog that the comments branch of onTaskFinished removes. It asks for 10
        // comments of page mPage for weiboId, which must already be set.
        showDialog(Constants.DIALOG_PLEASE_WAIT);
        CommentsTask task = new CommentsTask();
        task.setSourceId(weiboId);
        task.setCount("10");
        task.setType("11");
        task.setPage(String.valueOf(mPage));
        executeTask(task, this);
    }

    private void doCheckFavoriteTask() {
        // The favorite tasks show no wait dialog. Their results change only isFav and the button
        // label.
        CheckFavoritesTask task = new CheckFavoritesTask();
        task.setId(weiboId);
        executeTask(task, this);
    }

    private void doCreateFavoriteTask() {
        CreateFavoritesTask task = new CreateFavoritesTask();
        task.setId(weiboId);
        executeTask(task, this);
    }

    private void doDeleteFavoritesTask() {
        DeleteFavoritesTask task = new DeleteFavoritesTask();
        task.setId(weiboId);
        executeTask(task, this);
    }

    private void doSinaStatusesUploadTask() {
        // A null or empty picture URL ends the share locally with the failure toast and no
        // request, so a post without a picture is not sent to Sina, QQ or Renren.
        if (imageFileName == null || imageFileName.equals("")) {
            WeiboTopicApp.showToast(getString(R.string.publish_failure));
        } else {
            showDialog(Constants.DIALOG_PLEASE_WAIT);
            SinaStatusesUploadTask task = new SinaStatusesUploadTask();
            task.setFilePath(imageFileName);
            task.setText(weiboText);
            executeTask(task, this);
        }
    }

    private void doQQStatusesUploadTask() {
        if (imageFileName == null || imageFileName.equals("")) {
            WeiboTopicApp.showToast(getString(R.string.publish_failure));
        } else {
            showDialog(Constants.DIALOG_PLEASE_WAIT);
            QQStatusesUploadTask task = new QQStatusesUploadTask();
            task.setFilePath(imageFileName);
            // QQ and Renren take the post text through setContent, while Sina takes it through
            // setText.
            task.setContent(weiboText);
            executeTask(task, this);
        }
    }

    private void doRenrenStatusesUploadTask() {
        if (imageFileName == null || imageFileName.equals("")) {
            WeiboTopicApp.showToast(getString(R.string.publish_failure));
        } else {
            showDialog(Constants.DIALOG_PLEASE_WAIT);
            RenRenStatusesUploadTask task = new RenRenStatusesUploadTask();
            task.setFilePath(imageFileName);
            task.setContent(weiboText);
            executeTask(task, this);
        }
    }

    private void doCommentsDestroyTask() {
        // Sends the commentsId picked in onItemClick without a wait dialog. On success,
        // onTaskFinished removes mComments from the adapter and lowers commentCount.
        CommentsDestroyTask task = new CommentsDestroyTask();
        task.setId(commentsId);
        executeTask(task, this);
    }

    private void doWeiboStatusShowTask() {
        // The wait dialog opened here is closed on failure by the status-show branch, or on
        // success later by the comments branch.
        showDialog(Constants.DIALOG_PLEASE_WAIT);
        WeiboStatusShowTask task = new WeiboStatusShowTask();
        task.setId(weiboId);
        executeTask(task, this);
    }

    private void doFailFinish() {
        // removeDialog also drops the cached wait dialog, so the next showDialog builds a new one.
        removeDialog(Constants.DIALOG_PLEASE_WAIT);
        WeiboTopicApp.showToast(getString(R.string.publish_failure));
    }

    private void doSuccessFinish() {
        removeDialog(Constants.DIALOG_PLEASE_WAIT);
        WeiboTopicApp.showToast(getString(R.string.publish_success));
    }

    /**
     * 刷新分享对话框选择的icon
     */
    private void refreshShareIcon() {
        // Fills exactly six slots, matching the arrays' length of 6. index starts at 0 and each
        // block advances it by one.
        int index = 0;

        titles[index] = R.string.weibo_clip_title;
        icons[index++] = R.drawable.ic_share_cutpast_selected;

        titles[index] = R.string.weibo_share_weixing;
        icons[index++] = R.drawable.ic_share_weixin_selected;

        titles[index] = R.string.weibo_share_weixing_timeline;
        icons[index++] = R.drawable.ic_share_pengyouquan_selected;

        // For each platform only the icon depends on token validity, while the title stays the
        // same. For example, a valid Sina token with an expired QQ token gives slot 3 the selected
        // Sina icon and slot 4 the normal QQ icon.
        if (UserManager.getInstance().getSinaToken().isAccessTokenValid()) {
            icons[index] = R.drawable.ic_share_sina_selected;
            titles[index++] = R.string.zone_dialog_view_open_sina;
        } else {
            icons[index] = R.drawable.ic_share_sina_normal;
            titles[index++] = R.string.zone_dialog_view_open_sina;
        }
        if (UserManager.getInstance().getQQToken().isAccessTokenValid()) {
            icons[index] = R.drawable.ic_share_qq_selected;
            titles[index++] = R.string.zone_dialog_view_open_qq;
        } else {
            icons[index] = R.drawable.ic_share_qq_normal;
            titles[index++] = R.string.zone_dialog_view_open_qq;
        }
        if (UserManager.getInstance().getRenrenToken().isAccessTokenValid()) {
            icons[index] = R.drawable.ic_share_renren_selected;
            titles[index++] = R.string.zone_dialog_view_open_renren;
        } else {
            icons[index] = R.drawable.ic_share_renren_normal;
            titles[index++] = R.string.zone_dialog_view_open_renren;
        }
    }

    /**
     * 进入微博评论页面
     */
    private void gotoWeiboComment() {
        // Opens nothing when validateAction() refuses. On success the comment screen's result
        // comes back under REQUEST_CODE_WEIBO_COMMENT, which reloads the comments.
        if (validateAction()) {
            Intent intent = new Intent(this, WeiboCommentActivity.class);
            intent.putExtra("weiboId", weiboId);
            // mComments is the comment whose reply was picked, or null from the comment button, so
            // the comment screen can treat it as a reply target.
            intent.putExtra("extra_comment", mComments);
            this.startActivityForResult(intent, Constants.REQUEST_CODE_WEIBO_COMMENT);
        }

    }

    /**
     * 加载更多
     */
    private void LoadingMore() {
        // isMore is set before the request so that the result is appended. For example, after the
        // first page, mPage goes from 1 to 2 and ten more comments are requested.
        isMore = true;
        mPage++;
        // The "more" text is swapped for the progress row until the comments branch of
        // onTaskFinished swaps them back.
        mMore.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
        doCommentsTask();
    }
    
    //注册到微信sdk api
    private void regToWX() {
        try {
            final String WXAPP_ID = "WXAPP_ID";
            // The WeChat app id is read from the application's manifest meta-data under the key
            // WXAPP_ID. If the package info cannot be found, only a toast is shown and wxApi stays
            // unset.
            String wxappid = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(WXAPP_ID);
            // The third argument asks the SDK to check the WeChat app's signature. registerApp's
            // result is only logged.
            wxApi = WXAPIFactory.createWXAPI(this, wxappid, true);
            boolean reg = wxApi.registerApp(wxappid);
            LogUtil.debug(TAG, "appid: " + wxappid);
            LogUtil.debug(TAG, "reg: " + reg);
            // The launching intent is handed to the SDK so that any WeChat request or response it
            // carries reaches wxEventHandler.
            wxApi.handleIntent(getIntent(), wxEventHandler);
        } catch (PackageManager.NameNotFoundException e) {
            WeiboTopicApp.showToast("注册微信失败");
        }
    }
    
    /**
     * Handler given to handleIntent in regToWX. Neither callback changes the activity's state, so
     * WeChat responses do not update this screen.
     */
    private IWXAPIEventHandler wxEventHandler = new IWXAPIEventHandler() {
        
        @Override
        public void onResp(BaseResp arg0) {
        }
        
        @Override
        public void onReq(BaseReq arg0) {
            arg0.getType();
        }
    };
    
    private void doShareWeiXing(boolean isTimeLine) {
        // Both an installed WeChat and support for its API are required; otherwise a failure toast
        // is shown and nothing is sent.
        boolean install = wxApi.isWXAppInstalled();
        boolean support = wxApi.isWXAppSupportAPI();
        if (install && support) {
            LogUtil.debug(TAG, "install: " + install);
            LogUtil.debug(TAG, "support: " + support);
            WXWebpageObject webpageObject = new WXWebpageObject();
            // The shared web page link carries weiboId as its id parameter. If checkArgs rejects
            // the object, the method returns without any message.
            webpageObject.webpageUrl = "http://api.moviefan.example/weibo_detail/show" + "?id=" + weiboId 
                    + "&os_type=1";
            if (!webpageObject.checkArgs()) {
                return;
            } 
            
            WXMediaMessage msg = new WXMediaMessage();
            msg.title = "分享微信";
            msg.mediaObject = webpageObject;
            msg.description = weiboText;
            Bitmap bmp = null;
            // The thumbnail is read from the SD-card image cache under the MD5 of the thumbnail
            // URL at the small size. A post without a thumbnail is sent with no image.
            if (!TextUtils.isEmpty(weiboThumbUrl)) {
                ImageSDCard imageSdcard2 = new ImageSDCard();
                bmp = imageSdcard2.getDrawable(MD5Util.getMD5(weiboThumbUrl), 
                        ImageSDCard.SMALL).getBitmap();
                if (bmp != null) {
                    msg.setThumbImage(bmp);
                }
            }
            
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the request's transaction string, so each
            // send gets its own value.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            if (isTimeLine) {
                // Moments sharing sets the timeline scene. A chat share leaves the request's
                // default scene in place.
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            
            boolean sendRet = wxApi.sendReq(req);
            LogUtil.debug(TAG, "send: " + sendRet);
            // The bitmap is recycled only after sendReq has returned, which frees its pixels once
            // the request has been handed to WeChat.
            if (bmp != null) {
                bmp.recycle();
            }
        } else {
            WeiboTopicApp.showToast("分享微信失败");
        }
    }
}
