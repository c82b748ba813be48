/*
 * Shows whether the signed-in user is bound to Sina, QQ and RenRen, and lets them start binding
 * each service. Tapping an unbound service opens a web view on that service's OAuth URL with
 * request code 11, 12 or 13. When that activity returns, onActivityResult re-reads the user's
 * binding flags and refreshes only that service's label. The mFlag fields are turned on by a tap,
 * so result toasts appear only after the user acts and not on the first draw in init.
 */
package com.ralrorix.wandamovie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.oauth.qq.QQOAuth;
import com.ralrorix.wandamovie.oauth.renren.RenRenOAuth;
import com.ralrorix.wandamovie.oauth.sina.SinaOAuth;
import com.ralrorix.wandamovie.utils.ActivityUtil;

public class AuthorizeSettingsActivity extends CommonActivity implements InitView {

    private TextView mTvSina;
    private TextView mTvQQ;
    private TextView mTvRenRen;

    /**
     * Cached by the last refresh; onClick uses them to choose between resetting the token's
     * remind-in value and starting the OAuth flow, so they are only as current as that refresh.
     */
    private boolean isSinaAuthorized;
    private boolean isQQAuthorized;
    private boolean isRenRenAuthorized;

    /**
     * mFlag belongs to Sina, mFlagQQ to QQ and mFlagRenRen to RenRen; each is set on a tap and
     * never cleared, so every later refresh of that service shows a toast.
     */
    private boolean mFlag;
    private boolean mFlagQQ;
    private boolean mFlagRenRen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authorize_settings_layout);
        getViews();
        setListeners();
        init();
    }

    @Override
    public void getViews() {
        mTvSina = (TextView) findViewById(R.id.auth_layout_sina_status);
        mTvQQ = (TextView) findViewById(R.id.auth_layout_qq_status);
        mTvRenRen = (TextView) findViewById(R.id.auth_layout_renren_status);
    }

    @Override
    public void setListeners() {
        mTvSina.setOnClickListener(this);
        mTvQQ.setOnClickListener(this);
        mTvRenRen.setOnClickListener(this);
    }

    @Override
    public void init() {
        initTitlebar(getString(R.string.setting_authorize_label), getString(R.string.title_back), null);
        refreshSinaButton();
        refreshQQButton();
        refreshRenRenButton();
    }

    /**
     * Reads the binding from UserManager's current user; when bound, the label and text colour
     * change, and when unbound only the label changes. A success or failure toast follows only
     * after a tap.
     */
    private void refreshSinaButton() {
        if (UserManager.getInstance().getUser().isBindSina()) {
            isSinaAuthorized = true;
            mTvSina.setText(R.string.setting_authorize_true);
            mTvSina.setTextColor(getResources().getColor(R.color.sdk_black));
            if (mFlag) {
                WeiboTopicApp.showToast(getString(R.string.setting_authorize)
                        + getString(R.string.success));
            }
        } else {
            isSinaAuthorized = false;
            mTvSina.setText(R.string.setting_authorize_false);
            if (mFlag) {
                WeiboTopicApp.showToast(getString(R.string.setting_authorize)
                        + getString(R.string.failure));
            }
        }
    }

    private void refreshQQButton() {
        if (UserManager.getInstance().getUser().isBindQQ()) {
            isQQAuthorized = true;
            mTvQQ.setText(R.string.setting_authorize_true);
            mTvQQ.setTextColor(getResources().getColor(R.color.sdk_black));
            if (mFlagQQ) {
                WeiboTopicApp.showToast(getString(R.string.setting_authorize)
                        + getString(R.string.success));
            }
        } else {
            isQQAuthorized = false;
            mTvQQ.setText(R.string.setting_authorize_false);
            if (mFlagQQ) {
                WeiboTopicApp.showToast(getString(R.string.setting_authorize)
                        + getString(R.string.failure));
            }
        }
    }

    private void refreshRenRenButton() {
        if (UserManager.getInstance().getUser().isBindRenRen()) {
            isRenRenAuthorized = true;
            mTvRenRen.setText(R.string.setting_authorize_true);
            mTvRenRen.setTextColor(getResources().getColor(R.color.sdk_black));
            if (mFlagRenRen) {
                WeiboTopicApp.showToast(getString(R.string.setting_authorize)
                        + getString(R.string.success));
            }
        } else {
            isRenRenAuthorized = false;
            mTvRenRen.setText(R.string.setting_authorize_false);
            if (mFlagRenRen) {
                WeiboTopicApp.showToast(getString(R.string.setting_authorize)
                        + getString(R.string.failure));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Constants.REQUEST_CODE_AUTHORIZE_SINA:
                refreshSinaButton();
                break;

            case Constants.REQUEST_CODE_AUTHORIZE_QQ:
                refreshQQButton();
                break;

            case Constants.REQUEST_CODE_AUTHORIZE_RENREN:
                refreshRenRenButton();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.auth_layout_sina_status:
                mFlag = true;
                // When already bound, the token's remind-in value is set to 0 and no web view
                // opens; the label is not refreshed on this path.
                if (isSinaAuthorized) {
                    UserManager.getInstance().getSinaToken().setRemindIn(0L);
                } else {
                    // Request code 11 is what onActivityResult matches to refresh the Sina label;
                    // 12 and 13 do the same below for QQ and RenRen.
                    ActivityUtil.showWebViewActivity(this, SinaOAuth.buildOAuth2Url(), WebViewActivity.AUTHORIZE_SINA, Constants.REQUEST_CODE_AUTHORIZE_SINA);
                }
                break;

            case R.id.auth_layout_qq_status:
                mFlagQQ = true;
                if (isQQAuthorized) {
                    UserManager.getInstance().getQQToken().setRemindIn(0L);
                } else {
                    ActivityUtil.showWebViewActivity(this, QQOAuth.buildOAuth2Url(), WebViewActivity.AUTHORIZE_QQ, Constants.REQUEST_CODE_AUTHORIZE_QQ);
                }
                break;

            case R.id.auth_layout_renren_status:
                mFlagRenRen = true;
                if (isRenRenAuthorized) {
                    UserManager.getInstance().getRenrenToken().setRemindIn(0L);
                } else {
                    ActivityUtil.showWebViewActivity(this, RenRenOAuth.buildOAuth2Url(), WebViewActivity.AUTHORIZE_RENREN, Constants.REQUEST_CODE_AUTHORIZE_RENREN);
                }
                break;
        }

        super.onClick(v);
    }

    /**
     * Public pass-through, so code that holds this activity can feed a result into the same
     * refresh path.
     */
    public void handActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }
}
