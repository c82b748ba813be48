/*
 * Shows one user's album as a swipeable pager of photo posts, one Buzz per page, with a page
 * counter, a comment count and a zone-or-delete button. init reads the starting post, the photo
 * total and the page position from the Intent, and puts a post only into the starting page of the
 * adapter. When the user swipes, onPageChanged looks for the new page's post first in the adapter
 * and then in the per-user album cache; failing both, it asks the server for the neighbouring post
 * relative to mStatus. onTaskFinished stores the fetched post in both the cache and the adapter
 * and redraws the toolbar. mStatus is always the post of the page being shown, and every task
 * reads its id from it.
 */
package com.ralrorix.wandamovie.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.adapter.StatusPhotosAdapter;
import com.ralrorix.wandamovie.bean.Buzz;
import com.ralrorix.wandamovie.manager.CacheManager;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.task.BaseTask;
import com.ralrorix.wandamovie.task.BuzzDestroyTask;
import com.ralrorix.wandamovie.task.StatusesUserTimelineTask;
import com.ralrorix.wandamovie.task.TaskID;
import com.ralrorix.wandamovie.task.UsersUpdateAvatarTask;
import com.ralrorix.wandamovie.utils.ActivityUtil;
import com.ralrorix.wandamovie.utils.LogUtil;
import com.ralrorix.wandamovie.utils.PreferenceUtil;
import com.ralrorix.wandamovie.view.PagedView;

import java.util.ArrayList;

public class AlbumDetailActivity extends BaseActivity implements InitView, View.OnClickListener,
        PagedView.OnPagedViewChangeListener {

    private static final String TAG = AlbumDetailActivity.class.getSimpleName();

    /**
     * Intent extra keys; EXTRA_STATUS_ID carries a 1-based photo position, not a post id, since
     * init turns it straight into a page index.
     */
    public static final String EXTRA_STATUS = "extra_status";
    public static final String EXTRA_STATUS_NUMS = "extra_status_nums";
    public static final String EXTRA_STATUS_ID = "extra_status_id";

    /**
     * Records which neighbour fetch is pending, so onTaskFinished knows which element of the
     * timeline reply to take; ACTION_DEF leaves mStatus as it was.
     */
    private static final int ACTION_DEF = 0;
    private static final int ACTION_PREV = 1;
    private static final int ACTION_NEXT = 2;

    private RelativeLayout mRlHeader;
    private LinearLayout mLlToolbar;
    private PagedView mPagedView;
    private ImageView mIvComment;
    private TextView mTvCommentCount;
    private ImageView mIvZone;

    private Buzz mStatus;
    /**
     * Zero-based index of the page on screen; the title shows it plus one.
     */
    private int mCurrentPage;
    private String mUserId;
    /**
     * Number of pages in the pager and the denominator of the counter, e.g. "3/10".
     */
    private int mPhotosTotal;
    private StatusPhotosAdapter mPhotoAdapter;
    private int mActionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zone_album_detail_layout);

        getViews();
        setListeners();
        init();
    }

    @Override
    public void getViews() {
        mRlHeader = (RelativeLayout) findViewById(R.id.rl_album_detail_header);
        mLlToolbar = (LinearLayout) findViewById(R.id.ll_album_detail_toolbar);
        mPagedView = (PagedView) findViewById(R.id.offical_album_detail_layout_gallery_pagedview);

        mIvComment = (ImageView) findViewById(R.id.iv_album_comment);
        mTvCommentCount = (TextView) findViewById(R.id.tv_album_comment_count);
        mIvZone = (ImageView) findViewById(R.id.iv_album_zone);
    }

    @Override
    public void setListeners() {
        mPagedView.setOnPageChangeListener(this);

        mIvComment.setOnClickListener(this);
        mIvZone.setOnClickListener(this);
    }

    @Override
    public void init() {
        initTitlebar(getString(R.string.zone_album), getString(R.string.title_back), null);

        final Intent intent = getIntent();
        mUserId = intent.getStringExtra("extra_user_id");
        // Defaults to 1, so a caller that omits the count gets a single-page pager.
        mPhotosTotal = intent.getIntExtra(EXTRA_STATUS_NUMS, 1);
        mStatus = (Buzz) intent.getSerializableExtra(EXTRA_STATUS);

        // The position is 1-based: a position of 3 becomes page 2, while 0 or a negative value
        // leaves mCurrentPage at 0.
        int mPhotoPosition = intent.getIntExtra(EXTRA_STATUS_ID, 1);
        if (mPhotoPosition > 0) {
            mCurrentPage = mPhotoPosition - 1;
        }

        // The adapter is sized for every photo, but only the starting page gets a Buzz here; the
        // other pages are filled lazily in onPageChanged.
        mPhotoAdapter = new StatusPhotosAdapter(this, this, mPhotosTotal);
        mPhotoAdapter.setItem(mCurrentPage, mStatus);
        mPhotoAdapter.notifyDataSetChanged();

        mPagedView.setAdapter(mPhotoAdapter);
        // Scrolling happens after setAdapter so that the target page already exists in the pager.
        mPagedView.scrollToPage(mCurrentPage);

        initToolbar();
    }

    /**
     * Hides or shows the header and the toolbar together, deciding from the toolbar's visibility
     * alone; isHideToolbar reads the same flag.
     */
    public void clickPhoto() {
        if (mLlToolbar.getVisibility() == View.VISIBLE) {
            mRlHeader.setVisibility(View.INVISIBLE);
            mLlToolbar.setVisibility(View.INVISIBLE);
        } else {
            mRlHeader.setVisibility(View.VISIBLE);
            mLlToolbar.setVisibility(View.VISIBLE);
        }
    }

    public boolean isHideToolbar() {
        return mLlToolbar.getVisibility() == View.INVISIBLE;
    }

    private void initToolbar() {
        // Replaces the plain title set in init with a 1-based counter, e.g. mCurrentPage 0 of 5
        // shows "1/5".
        initTitlebar(mCurrentPage + 1 + "/" + mPhotosTotal, getString(R.string.title_back), null);

        mTvCommentCount.setText(mStatus.getCommentsCount());
        // The album owner sees a delete icon here and everyone else sees a link to the owner's
        // zone; onClick branches on the same check.
        if (UserManager.getInstance().isCurrentUser(mUserId)) {
            mIvZone.setImageResource(R.drawable.selector_delete_btn);
        } else {
            mIvZone.setImageResource(R.drawable.selector_album_personal_zone__btn);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case Constants.DIALOG_UPDATE_AVATAR_CONFIRM: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.dialog_update_avatar_title);
                builder.setMessage(R.string.dialog_update_avatar_content);
                builder.setPositiveButton(R.string.comment_ok, newUpdateAvatarConfirmClickListener());
                builder.setNegativeButton(R.string.comment_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog = builder.create();
                break;
            }
            case Constants.DIALOG_DELETE_PHOTO_CONFIRM: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.delete_photo);
                builder.setMessage(R.string.delete_photo_confirm_message);
                builder.setPositiveButton(R.string.comment_ok, newDeletePhotoConfirmClickListener());
                builder.setNegativeButton(R.string.comment_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog = builder.create();
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_album_comment:
            case R.id.tv_album_comment_count:
                // goto comments list
                ActivityUtil.showBuzzDetailActivity(this, mStatus, 4);
                break;
            case R.id.iv_album_zone:
                // The owner gets the delete confirmation; anyone else opens the zone of the
                // album's user, and Integer.valueOf throws NumberFormatException if mUserId is not
                // numeric.
                if (UserManager.getInstance().isCurrentUser(mUserId)) {
                    showDialog(Constants.DIALOG_DELETE_PHOTO_CONFIRM);
                } else {
                    ActivityUtil.showZoneActivity(this, Integer.valueOf(mUserId));
                }
                break;
        }
        // Every click is also passed to BaseActivity, including clicks already handled above.
        super.onClick(v);
    }

    @Override
    public void onPageChanged(PagedView pagedView, int previousPage, int newPage) {
        LogUtil.debug(TAG, "onPageChanged():-------------------" + "previousPage=" + previousPage
                + "; newPage=" + newPage);
        // Page indexes below 0 or above mPhotosTotal are ignored, so mCurrentPage and the title
        // stay as they were.
        if (newPage >= 0 && newPage <= mPhotosTotal) {
            mCurrentPage = newPage;
            initTitlebar(newPage + 1 + "/" + mPhotosTotal, getString(R.string.title_back), null);

            // Lookup order is adapter, then the user's cached album at the same index; a cache hit
            // is copied into the adapter, and the pager is reset and scrolled back so the page
            // shows it.
            Buzz temp = mPhotoAdapter.getItem(mCurrentPage);
            if (temp == null) {
                temp = CacheManager.getInstance().getAlbums(mUserId)[mCurrentPage];
                if (temp != null) {
                    mStatus = temp;
                    mPhotoAdapter.setItem(mCurrentPage, mStatus);
                    mPhotoAdapter.notifyDataSetChanged();

                    mPagedView.setAdapter(mPhotoAdapter);
                    mPagedView.scrollToPage(mCurrentPage);
                }
            }
            // A post counts as loaded only if it has an app id; otherwise a server fetch starts
            // from mStatus, which still holds the previous page's post.
            if (temp != null && temp.getAppId() != null) {
                mStatus = temp;
                initToolbar();
            } else {
                // Swiping forward (e.g. page 2 to 3) sets ACTION_PREV and asks for two posts with
                // ids up to mStatus's id. Swiping back sets ACTION_NEXT and asks for one post
                // after it, in ascending order.
                if (newPage > previousPage) {
                    // next page
                    mActionId = ACTION_PREV;
                    doPrevStatusTask();
                } else {
                    // pre page
                    mActionId = ACTION_NEXT;
                    doNextStatusTask();
                }
            }
        }
    }

    @Override
    public void onStartTracking(PagedView pagedView) {
    }

    @Override
    public void onStopTracking(PagedView pagedView) {
    }

    @Override
    public void onTaskFinished(Object object) {
        // All tasks started here report to this callback and are told apart by task id; a null
        // response is only logged, and the page keeps whatever it showed.
        BaseTask task = (BaseTask) object;
        Response resp = task.getResponse();
        if (resp == null) {
            LogUtil.log(TAG, "response is null");
            return;
        }

        switch (task.getTaskId()) {
            // Id 30 is the timeline reply: ACTION_PREV takes the second post and ACTION_NEXT the
            // first, and an empty or failed reply, or one with no second post, leaves mStatus
            // untouched.
            case TaskID.STATUSES_USER_TIMELINE_TASK:
                if (resp.getStatusCode() == 200) {
                    ArrayList<Buzz> mArrayList = Buzz.constructBuzz(resp.asJsonObject());
                    if (mArrayList != null && mArrayList.size() > (mActionId == ACTION_PREV ? 1 : 0)) {
                        if (mActionId != ACTION_DEF) {
                            if (mActionId == ACTION_PREV) {
                                mStatus = mArrayList.get(1);
                            } else if (mActionId == ACTION_NEXT) {
                                mStatus = mArrayList.get(0);
                            }
                        }
                        // Caching under the current page lets a later visit to this page be served
                        // from the cache instead of the server.
                        CacheManager.getInstance().addAlbum(mUserId, mCurrentPage, mStatus);
                        mPhotoAdapter.setItem(mCurrentPage, mStatus);
                        mPhotoAdapter.notifyDataSetChanged();
                        initToolbar();
                    }
                } else {
                    WeiboTopicApp.showToast(getString(R.string.loading_failure));
                }
                break;
            // Id 18 is the delete reply: success sets result code 103 for the caller, and the
            // activity finishes whether or not it succeeded.
            case TaskID.BUZZ_DESTROY_TASK:
                if (resp.getStatusCode() == 200) {
                    setResult(Constants.RESULT_CODE_USER_ALBUM_DETAIL_FINISH);
                    WeiboTopicApp.showToast(getString(R.string.delete_photo_success));
                } else {
                    WeiboTopicApp.showToast(getString(R.string.delete_photo_failure));
                }
                finish();
                break;
        }

    }

    private boolean isCurrentUserAvatar() {
        if (UserManager.getInstance().isCurrentUser(mUserId)) {
            String avatarUrl = PreferenceUtil.getInstance().getString("user_avatar");
            if (avatarUrl != null && avatarUrl.equals(mStatus.getSourceUrl())) {
                return true;
            }
        }
        return false;
    }

    /**
     * maxId is mStatus's id parsed as an int, so a non-numeric id throws NumberFormatException
     * before any request is sent.
     */
    private void doPrevStatusTask() {
        StatusesUserTimelineTask task = new StatusesUserTimelineTask();
        task.setUserId(mUserId);
        task.setType(4);
        task.setMaxId(Integer.parseInt(mStatus.getId()));
        task.setCount(2);
        executeTask(task, this);
    }

    private void doNextStatusTask() {
        StatusesUserTimelineTask task = new StatusesUserTimelineTask();
        task.setUserId(mUserId);
        task.setType(4);
        task.setSinceId(Integer.parseInt(mStatus.getId()));
        task.setOrder("asc");
        task.setCount(1);
        executeTask(task, this);
    }

    private void doStatusDestroyTask() {
        BuzzDestroyTask task = new BuzzDestroyTask();
        task.setId(mStatus.getId());
        executeTask(task, this);
    }

    private void doUpdateAvatarTask() {
        UsersUpdateAvatarTask task = new UsersUpdateAvatarTask();
        task.setSourceId(Integer.parseInt(mStatus.getId()));
        executeTask(task, this);
    }

    /**
     * Confirming starts the destroy task; its reply (id 18) sets the result and finishes.
     */
    private DialogInterface.OnClickListener newDeletePhotoConfirmClickListener() {
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                doStatusDestroyTask();
            }
        };
    }

    /**
     * Confirming sends the current post's id as the source of the new avatar.
     */
    private DialogInterface.OnClickListener newUpdateAvatarConfirmClickListener() {
        return new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                doUpdateAvatarTask();
            }
        };
    }
}
