/*
 * Logs a user in by chaining three server tasks, each started from onTaskFinished when the
 * previous one succeeds. A password login first runs OAuth2CheckAccountTask and keeps its new-user
 * flags and profile fields. It then requests an access token with grant type "password", stores
 * the returned tokens and fetches the user with UsersShowTask. Third-party buttons open a web view
 * with an OAuth2 URL, whose result supplies an account id and grant to the same token step; a
 * finished registration supplies the email and password directly. The final step saves the user id
 * and closes the screen with a result that depends on whether the account was flagged as new.
 */
package com.ralrorix.wandamovie.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.bean.User;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.oauth.OAuth2AccessToken;
import com.ralrorix.wandamovie.oauth.qq.QQOAuth;
import com.ralrorix.wandamovie.oauth.renren.RenRenOAuth;
import com.ralrorix.wandamovie.oauth.sina.SinaOAuth;
import com.ralrorix.wandamovie.task.BaseTask;
import com.ralrorix.wandamovie.task.OAuth2AccessTokenTask;
import com.ralrorix.wandamovie.task.OAuth2CheckAccountTask;
import com.ralrorix.wandamovie.task.TaskID;
import com.ralrorix.wandamovie.task.UsersShowTask;
import com.ralrorix.wandamovie.task.response.ErrorResponse;
import com.ralrorix.wandamovie.task.response.OAuth2AccessTokenResponse;
import com.ralrorix.wandamovie.utils.ActivityUtil;
import com.ralrorix.wandamovie.utils.LogUtil;
import com.ralrorix.wandamovie.utils.PreferenceUtil;

import org.json.JSONObject;

/**
 * 
 * 登录界面
 * 
 */
public class LoginActivity extends BaseActivity implements InitView {

    /**
     * LOG TAG
     */
    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * 登录按钮
     */
    private Button btnLogin;

    /**
     * 注册按钮
     */
    private Button btnReg;

    /**
     * 账号输入框
     */
    private EditText edtAccount;

    /**
     * 密码输入框
     */
    private EditText edtPassword;

    /**
     * 帐号
     */
    private String account;

    /**
     * 密码
     */
    private String password;

    private TextView txvLoginOther;
    /**
     * 新浪登录
     */
    private Button btnLoginSina;

    /**
     * QQ登录
     */
    private Button btnLoginQQ;

    /**
     * 人人网登录
     */
    private Button btnLoginRenren;

    /**
     * Flags set from the check-account reply; isNewUser later decides which result code the screen
     * finishes with.
     */
    private boolean isNewUser;
    private boolean isNewAccount;

    /**
     * Profile values copied from the check-account reply when it marks a new user; buildUser
     * writes them onto the user returned to the caller.
     */
    private String name;
    private String email;
    private String gender;
    private String birthday;
    private String avatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        getViews();
        setListeners();
        init();
    }

    @Override
    public void getViews() {
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnReg = (Button) findViewById(R.id.btnReg);
        edtAccount = (EditText) findViewById(R.id.edtAccount);
        edtPassword = (EditText) findViewById(R.id.edtPassword);

        btnLoginSina = (Button) findViewById(R.id.btnLoginSina);
        btnLoginQQ = (Button) findViewById(R.id.btnLoginQQ);
        btnLoginRenren = (Button) findViewById(R.id.btnLoginRenren);
        txvLoginOther = (TextView) findViewById(R.id.txvLoginOther);
    }

    @Override
    public void setListeners() {
        // Every button and the other-login text report to onClick, which dispatches by view id.
        btnLogin.setOnClickListener(this);
        btnReg.setOnClickListener(this);

        btnLoginSina.setOnClickListener(this);
        btnLoginQQ.setOnClickListener(this);
        btnLoginRenren.setOnClickListener(this);
        txvLoginOther.setOnClickListener(this);
    }

    @Override
    public void init() {
        initTitlebar(getString(R.string.sdk_login_title), getString(R.string.title_back), null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                login();
                break;
            case R.id.btnReg:
                reg();
                break;
            case R.id.txvLoginOther: {
                Intent intent = new Intent(this, PopularizeWebViewActivity.class);
                startActivity(intent);
                break;
            }
            // Each third-party button opens the web view with that provider's OAuth2 URL and its
            // own request code; onActivityResult reads the grant the web view returns.
            case R.id.btnLoginSina:
                ActivityUtil.showWebViewActivity(this, SinaOAuth.buildOAuth2Url(), WebViewActivity.LOGIN_SINA,
                        Constants.REQUEST_CODE_LOGIN_SINA);
                break;

            case R.id.btnLoginQQ:
                ActivityUtil.showWebViewActivity(this, QQOAuth.buildOAuth2Url(), WebViewActivity.LOGIN_QQ, Constants.REQUEST_CODE_LOGIN_QQ);
                break;
            case R.id.btnLoginRenren:
                ActivityUtil.showWebViewActivity(this, RenRenOAuth.buildOAuth2Url(), WebViewActivity.LOGIN_RENREN,
                        Constants.REQUEST_CODE_LOGIN_RENREN);
                break;
            default:
                // Ids not listed above go to the parent class's handler.
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onClickRightButton() {
        Intent intent = new Intent(this, FindPasswordActivity.class);
        startActivity(intent);
    }

    /**
     * Handles each step of the login chain; a null response only logs and clears the wait dialog.
     */
    @Override
    public void onTaskFinished(Object object) {
        BaseTask task = (BaseTask) object;
        Response resp = task.getResponse();
        if (resp == null) {
            LogUtil.log(TAG, "response is null");
            removeDialog(Constants.DIALOG_PLEASE_WAIT);
        } else {
            switch (task.getTaskId()) {
                case TaskID.OAUTH2_CHECK_ACCOUNT_TASK: {
                    if (resp.getStatusCode() == 200) {
                        JSONObject jObj = resp.asJsonObject();
                        // optBoolean falls back to false when a flag is missing from the reply.
                        isNewAccount = jObj.optBoolean("is_new_account", false);
                        isNewUser = jObj.optBoolean("is_new_user", false);
                        // Profile fields are copied only for a new user; otherwise they keep their
                        // earlier values.
                        if (isNewUser) {
                            email = jObj.optString("email");
                            name = jObj.optString("name");
                            gender = jObj.optString("gender");
                            birthday = jObj.optString("birthday");
                            avatar = jObj.optString("avatar");
                        }
                        // Uses the account and password saved by login, because this reply carries
                        // neither.
                        doOauth2AccessTokenTask(account, password);
                    } else {
                        removeDialog(Constants.DIALOG_PLEASE_WAIT);
                    }
                    break;
                }
                case TaskID.OAUTH2_ACCESS_TOKEN_TASK: {
                    if (resp.getStatusCode() == 200) {
                        OAuth2AccessTokenResponse response = new OAuth2AccessTokenResponse(resp.asJsonObject());
                        // The new access and refresh tokens are set on UserManager's token before
                        // the user profile is requested.
                        OAuth2AccessToken token = UserManager.getInstance().getToken();
                        token.setAccessToken(response.getAccessToken());
                        token.setRefreshToken(response.getRefreshToken());

                        doUsersShowTask();
                    } else {
                        removeDialog(Constants.DIALOG_PLEASE_WAIT);
                        // On failure the error body is parsed. Only codes 10217 and 10225 show a
                        // toast; any other code leaves the screen with no message.
                        ErrorResponse response = new ErrorResponse(resp.asJsonObject());
                        if (response.getErrorCode() == 10217) {
                            WeiboTopicApp.showToast(R.string.sdk_login_account_or_password_is_error);
                        } else if (response.getErrorCode() == 10225) {
                            WeiboTopicApp.showToast(R.string.sdk_login_account_error);
                        }
                    }
                    break;
                }
                case TaskID.USERS_SHOW_TASK: {
                    // This is the last step of the chain, so the wait dialog is removed whatever
                    // the status.
                    removeDialog(Constants.DIALOG_PLEASE_WAIT);

                    if (resp.getStatusCode() == 200) {
                        UserManager.getInstance().setUser(resp.asJsonObject());
                        // The id is concatenated into a string and saved in preferences under
                        // user_id.
                        PreferenceUtil.getInstance().putString("user_id",
                                UserManager.getInstance().getUser().getId() + "");

                        // Clears UserManager's own new-user flag, which is separate from the
                        // isNewUser field read from the check-account reply.
                        if (UserManager.getInstance().isNewUser()) {
                            UserManager.getInstance().setOldUser();
                        }

                        // A new user finishes with RESULT_CODE_ACCOUNT_FILL and the profile from
                        // buildUser under extra_user; any other user finishes with RESULT_OK.
                        if (isNewUser) {
                            Intent intent = new Intent();
                            intent.putExtra("extra_user", buildUser());
                            setResult(Constants.RESULT_CODE_ACCOUNT_FILL, intent);
                            finish();
                        } else {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    } else {
                        ErrorResponse response = new ErrorResponse(resp.asJsonObject());
                        // As with the token step, only codes 20101 and 10210 show a toast.
                        if (response.getErrorCode() == 20101) {
                            WeiboTopicApp.showToast(R.string.sdk_login_account_error);
                        } else if (response.getErrorCode() == 10210) {
                            WeiboTopicApp.showToast(R.string.sdk_login_fail);
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A finished registration returns its email and password. With RESULT_OK both are
            // filled in and the token step starts at once, skipping the account check; any other
            // result only fills in the email. No data means nothing happens.
            case Constants.REQUEST_CODE_REG: {
                if (data != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        String email = data.getStringExtra("email");
                        String password = data.getStringExtra("password");
                        edtAccount.setText(email);
                        edtPassword.setText(password);

                        showDialog(Constants.DIALOG_PLEASE_WAIT);
                        doOauth2AccessTokenTask(email, password);
                    } else {
                        String email = data.getStringExtra("email");
                        edtAccount.setText(email);
                    }
                }
                break;
            }
            case Constants.REQUEST_CODE_LOGIN_SINA:
            case Constants.REQUEST_CODE_LOGIN_QQ:
            case Constants.REQUEST_CODE_LOGIN_RENREN:
                // A third-party login continues only when the web view returns RESULT_OK with
                // data. Its accountId, grantType and grantValue go straight to the token step.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String accountId = data.getStringExtra("accountId");
                    String grantType = data.getStringExtra("grantType");
                    String grantValue = data.getStringExtra("grantValue");
                    doOauth2AccessTokenTask(accountId, grantType, grantValue);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * 登录
     */
    private void login() {
        // Account and password are kept in fields because the check-account reply later reuses
        // them for the token request.
        account = edtAccount.getText().toString();
        password = edtPassword.getText().toString();
        // An empty account or password stops here with a toast and sends no request.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            WeiboTopicApp.showToast(R.string.sdk_login_account_or_password_is_empty);
        } else {
            showDialog(Constants.DIALOG_PLEASE_WAIT);
            // Checks the account with type code "0" and the entered account as its value; the
            // reply is handled under OAUTH2_CHECK_ACCOUNT_TASK.
            doOauth2CheckAccountTask("0", account);
        }
    }

    /**
     * Password grant: shows the wait dialog, then asks for a token with the given email and
     * password and grant type "password".
     */
    private void doOauth2AccessTokenTask(String email, String password) {
        showDialog(Constants.DIALOG_PLEASE_WAIT);

        OAuth2AccessTokenTask task = new OAuth2AccessTokenTask();
        task.setEmail(email);
        task.setPassword(password);
        task.setGrantType("password");
        executeTask(task, this);
    }

    /**
     * Grant from a third-party login: sends the account id, grant type and grant value as the web
     * view returned them. Unlike the password variant, it does not show the wait dialog itself.
     */
    private void doOauth2AccessTokenTask(String accountId, String grantType, String grantValue) {
        OAuth2AccessTokenTask task = new OAuth2AccessTokenTask();
        task.setAccountId(accountId);
        task.setGrantType(grantType);
        task.setGrantValue(grantValue);
        executeTask(task, this);
    }

    private void doOauth2CheckAccountTask(String type, String value) {
        OAuth2CheckAccountTask task = new OAuth2CheckAccountTask();
        task.setType(type);
        task.setValue(value);
        executeTask(task, this);
    }

    private void doUsersShowTask() {
        UsersShowTask task = new UsersShowTask();
        executeTask(task, this);
    }

    /**
     * 注册
     */
    private void reg() {
        Intent intent = new Intent(this, RegActivity.class);
        // Started for a result, so onActivityResult can pick up the new account's email and
        // password.
        startActivityForResult(intent, Constants.REQUEST_CODE_REG);
    }

    /**
     * Writes the profile fields from the check-account reply onto the user that UserManager
     * returns, and hands back that same object.
     */
    private User buildUser() {
        User user = UserManager.getInstance().getUser();
        user.setName(name);
        user.setEmail(email);
        user.setGender(gender);
        user.setBirthday(birthday);
        user.setAvatar(avatar);
        return user;
    }
}
