/*
 * Shows the user's gold-coin balance and lets the user earn or buy more coins. The balance comes
 * from CountsPointsTask, which runs on create, on resume and after any activity that returns a
 * result. onClick takes an action code and then either verifies a share, opens the authorization
 * settings, or starts a deposit. A successful deposit reply becomes a signed order string, which
 * goes to the secure payer together with mHandler. The handler parses the payer's result and
 * checks its signature; on success it reports the order number through AccountDepositSuccessTask,
 * whose reply refreshes the balance. Every network task reports back through onTaskFinished, which
 * dispatches on the task id.
 */
package com.ralrorix.wandamovie.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.Globals;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.adapter.GoldCoinAdapter;
import com.ralrorix.wandamovie.alipay.AlixId;
import com.ralrorix.wandamovie.alipay.BaseHelper;
import com.ralrorix.wandamovie.alipay.MobileSecurePayHelper;
import com.ralrorix.wandamovie.alipay.MobileSecurePayer;
import com.ralrorix.wandamovie.alipay.ResultChecker;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.task.AccountDepositSuccessTask;
import com.ralrorix.wandamovie.task.AccountDepositTask;
import com.ralrorix.wandamovie.task.BaseTask;
import com.ralrorix.wandamovie.task.CountsPointsTask;
import com.ralrorix.wandamovie.task.TaskID;
import com.ralrorix.wandamovie.task.WeiboVerifyShareTask;
import com.ralrorix.wandamovie.utils.LogUtil;
import com.ralrorix.wandamovie.utils.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GoldCoinActivity extends CommonActivity implements InitView {

    private static final String TAG = GoldCoinActivity.class.getSimpleName();

    /**
     * Intent extra read in init. Only the value 1 shows and fills the title bar; when the extra is
     * absent it reads as 0 and the title bar keeps its layout visibility.
     */
    public static final String EXTRA_FROM_TYPE = "extra_from_type";

    private ListView mList;

    private GoldCoinAdapter mAdapter;

    private RelativeLayout layoutTitleBar;

    private TextView mCurrentGolds;

    /**
     * Title and message for the share dialog. onCreateDialog reads them when it builds that
     * dialog, so they must hold their text before the dialog is first shown.
     */
    private String mShareSinaWeiboTitle;
    private String mShareSinaWeiboMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gold_coin_main);
        // Views must be looked up before init runs, because init touches layoutTitleBar and the
        // balance reply later writes to mCurrentGolds.
        getViews();
        setListeners();
        init();
    }

    @Override
    public void getViews() {
        layoutTitleBar = (RelativeLayout) findViewById(R.id.layoutTitleBar);
        mCurrentGolds = (TextView) findViewById(R.id.gold_coin_layout_counts_textview);
        mList = (ListView) findViewById(R.id.lv_gold_coin_list);
        mAdapter = new GoldCoinAdapter(this);
        mList.setAdapter(mAdapter);
        // Sizes the list from the rows the adapter holds at this moment, so this call has to come
        // after setAdapter.
        ViewUtil.setListViewHeightBasedOnChildren(mList);
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void init() {
        if (getIntent().getIntExtra(EXTRA_FROM_TYPE, 0) == 1) {
            layoutTitleBar.setVisibility(View.VISIBLE);
            initTitlebar(getString(R.string.gold_title), getString(R.string.title_back), null);
        }
        // First balance request; onResume, which follows onCreate, requests it again.
        doCountsPointsTask();
    }

    /**
     * Opened for a result with request code 1, so onActivityResult runs when the user comes back
     * and the balance is fetched again.
     */
    private void gotoAuthPage() {
        Intent intent = new Intent(this, AuthorizeSettingsActivity.class);
        startActivityForResult(intent, 1);
    }

    public void onClick(int action, int type, String fee) {
        switch (action) {
            case Globals.GOLD_COIN_AD_TYPE_WEIBO:
                doWeiboVerifyShareTask();
                break;
            case Globals.GOLD_COIN_AD_TYPE_PAY:
                MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
                boolean isMobile_spExist = mspHelper.detectMobile_sp();
                // The deposit order is requested only when the secure pay plugin is detected;
                // otherwise this action ends here.
                if (isMobile_spExist) {
                    doAccountDepositTask(AD_ALIPAY, fee);
                }
                break;
            case Globals.GOLD_COIN_AD_TYPE_AUTH:
                Intent intent = new Intent(this, AuthorizeSettingsActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Asks the server to create a deposit order of the given type and total fee; the reply arrives
     * in onTaskFinished under ACCOUNT_DEPOSIT_TASK.
     */
    private void doAccountDepositTask(String type, String totalFee) {
        AccountDepositTask task = new AccountDepositTask();
        task.setType(type);
        task.setTotal_fee(totalFee);
        executeTask(task, this);
    }

    private void doCountsPointsTask() {
        // The wait dialog shown here is removed in the COUNTS_POINTS_TASK branch of
        // onTaskFinished, whatever the status code.
        showDialog(Constants.DIALOG_PLEASE_WAIT);
        CountsPointsTask countsPointsTask = new CountsPointsTask();
        executeTask(countsPointsTask, this);
    }

    private void doWeiboVerifyShareTask() {
        WeiboVerifyShareTask weiboVerifyShareTask = new WeiboVerifyShareTask();
        executeTask(weiboVerifyShareTask, this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case Constants.DIALOG_SHARE_SINA_WEIBO:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(mShareSinaWeiboTitle);

                View view = LayoutInflater.from(this).inflate(R.layout.auto_link_dialog_layout, null);
                TextView tv = (TextView) view.findViewById(R.id.auto_link_dialog_layout_content_textview);
                tv.setText(mShareSinaWeiboMessage);

                builder.setView(view);
                builder.setPositiveButton(R.string.share_to_sina_weibo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The wait dialog stays up while the authorization page is open. The
                        // balance request started from onActivityResult removes it when its reply
                        // arrives.
                        showDialog(Constants.DIALOG_PLEASE_WAIT);
                        gotoAuthPage();
                    }
                });
                builder.setNegativeButton(R.string.comment_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog = builder.create();
                break;
            case Constants.DIALOG_PROMPT:
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.comment_prompt);
                builder.setMessage(R.string.in_24h);
                builder.setPositiveButton(R.string.comment_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog = builder.create();
                break;
            default:
                // Ids not handled here, such as the wait dialog, are built by the parent activity.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public void onTaskFinished(Object object) {
        BaseTask task = (BaseTask) object;
        Response resp = task.getResponse();
        if (resp != null) {
            switch (task.getTaskId()) {
                case TaskID.COUNTS_POINTS_TASK:
                    // Removed before the status check, so a failed request still clears the wait
                    // dialog.
                    removeDialog(Constants.DIALOG_PLEASE_WAIT);
                    if (resp.getStatusCode() == 200) {
                        try {
                            // The balance text is the "points" string of the JSON reply. If the
                            // key is missing, the error is only logged and the old text stays.
                            mCurrentGolds.setText(resp.asJsonObject().getString("points"));
                        } catch (JSONException e) {
                            LogUtil.log(TAG, e.toString());
                        }
                    } else {
                        WeiboTopicApp.showToast(getString(R.string.loading_failure));
                    }
                    break;
                // The share reward (WeiboVerifyShareTask) answers with the new balance too.
                case TaskID.WEIBO_VERIFY_SHARE_TASK:
                case TaskID.UPDATE_USER_POINTS_TASK:
                    if (resp.getStatusCode() == 200) {
                        try {
                            mCurrentGolds.setText(resp.asJsonObject().getString("points"));
                        } catch (JSONException e) {
                            LogUtil.log(TAG, e.toString());
                        }
                    } else {
                        WeiboTopicApp.showToast(getString(R.string.loading_failure));
                    }
                    break;
                // A 200 reply carries the order info and its signature; any other status ends here
                // without a message.
                case TaskID.ACCOUNT_DEPOSIT_TASK: {
                    if (resp.getStatusCode() == 200) {
                        MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
                        boolean isMobile_spExist = mspHelper.detectMobile_sp();
                        if (isMobile_spExist) {
                            JSONObject result = resp.asJsonObject();
                            try {
                                String orderInfo = result.getString("order_info");
                                String sign = result.getString("sign");
                                // Appends the signature and the sign type to the order info, each
                                // value in double quotes. For example, order info X with sign S
                                // becomes X&sign="S"&sign_type="RSA".
                                final String params = orderInfo
                                        + "&sign=" + "\"" + sign + "\""
                                        + "&sign_type=" + "\"" + "RSA" + "\"";
                                // 完整的符合支付宝参数规范的订单信息
                                MobileSecurePayer msp = new MobileSecurePayer();
                                // The payer reports its result to mHandler as an RQF_PAY message.
                                // A true return means payment has started, so any earlier progress
                                // dialog is closed and a new one stays up until that message
                                // arrives.
                                boolean bRet = msp.pay(params, mHandler, AlixId.RQF_PAY, this);
                                if (bRet) {
                                    // show the progress bar to indicate that we
                                    // have started paying.
                                    closeProgress();
                                    mProgress = BaseHelper.showProgress(this, null, "正在支付", false, true);
                                }
                            } catch (Exception e) {
                                // Any failure in this block, including a missing order_info or
                                // sign key, shows the remote-call-failed toast.
                                WeiboTopicApp.showToast(R.string.alipay_remote_call_failed);
                            }
                        }
                    }
                    break;
                }
                case TaskID.ACCOUNT_DEPOSIT_SUCCESS_TASK:
                    if (resp.getStatusCode() == 200) {
                        WeiboTopicApp.showToast("购买金币成功");
                        // Once the server has recorded the deposit, the balance is fetched again
                        // so the new coins appear.
                        doCountsPointsTask();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the balance each time the screen comes back to the front.
        doCountsPointsTask();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a payment progress dialog that is still showing, so it does not outlive the
        // activity's window.
        if (mProgress != null) {
            mProgress.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned activity, such as the authorization page, triggers a balance refresh; the
        // request code and result code are not checked.
        doCountsPointsTask();
        super.onActivityResult(requestCode, resultCode, data);
    }

    private static final String AD_ALIPAY = "1";

    /**
     * Progress dialog shown while a payment runs; closeProgress dismisses it and clears the field.
     */
    private ProgressDialog mProgress;

    /**
     * thread handler
     */
    private Handler mHandler = new Handler() {
        // Runs on the looper the handler was created on, here the activity's thread, so the
        // payer's result can update views. msg.obj is cast to the raw result string, and any
        // exception during dispatch is logged and dropped.
        public void handleMessage(Message msg) {
            try {
                String strRet = (String) msg.obj;
                switch (msg.what) {
                    case AlixId.RQF_PAY: {
                        closeProgress();
                        // 处理交易结果
                        try {
                            // 获取交易状态码，具体状态代码请参看文档
                            String tradeStatus = "resultStatus={";
                            // Takes the text between "resultStatus={" and "};memo=". For a result
                            // starting resultStatus={9000};memo=..., the start index moves past
                            // the 14-character prefix and substring yields 9000. If a marker is
                            // missing, substring can throw, and the catch below then shows the raw
                            // result.
                            int imemoStart = strRet.indexOf("resultStatus=");
                            imemoStart += tradeStatus.length();
                            int imemoEnd = strRet.indexOf("};memo=");
                            tradeStatus = strRet.substring(imemoStart, imemoEnd);

                            // 先验签通知
                            ResultChecker resultChecker = new ResultChecker(strRet);
                            // A checkSign result of 1 is treated as a failed signature; any other
                            // value goes on to the status check.
                            int retVal = resultChecker.checkSign();

                            if (retVal == 1) {
                                BaseHelper.showDialog(
                                        GoldCoinActivity.this,
                                        "提示",
                                        getResources().getString(R.string.alipay_check_sign_failed),
                                        android.R.drawable.ic_dialog_alert);
                            } else {
                                // 验签成功。验签成功后再判断交易状态码
                                if (tradeStatus.equals("9000"))// 判断交易状态码，只有9000表示交易成功
                                {
                                    BaseHelper.showDialog(GoldCoinActivity.this, "提示", "支付成功。",
                                            R.drawable.alipay_infoicon);

                                    String outTradeNo = "out_trade_no=\"";
                                    // The order number is the quoted value after out_trade_no=.
                                    // For ...out_trade_no="A1"&subject..., start skips the
                                    // 14-character prefix, including the opening quote, and end
                                    // stops at the closing quote before &subject, giving A1.
                                    int start = strRet.indexOf("out_trade_no=");
                                    start += outTradeNo.length();
                                    int end = strRet.indexOf("\"&subject");
                                    outTradeNo = strRet.substring(start, end);
                                    LogUtil.error(TAG, "outTradeNo=" + outTradeNo);

                                    // Reports the paid order number to the server. Its reply lands
                                    // in the ACCOUNT_DEPOSIT_SUCCESS_TASK branch, which refreshes
                                    // the balance.
                                    AccountDepositSuccessTask task = new AccountDepositSuccessTask();
                                    task.setId(outTradeNo);
                                    executeTask(task, GoldCoinActivity.this);
                                } else {
                                    BaseHelper.showDialog(GoldCoinActivity.this, "提示", "支付失败。交易状态码:"
                                            + tradeStatus, R.drawable.alipay_infoicon);
                                }
                            }

                        } catch (Exception e) {
                            // A parse or check failure logs the error and shows the payer's raw
                            // result text instead.
                            LogUtil.log(TAG, e.toString());
                            BaseHelper.showDialog(GoldCoinActivity.this, "提示", strRet,
                                    R.drawable.alipay_infoicon);
                        }
                    }
                    break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                LogUtil.log(TAG, e.toString());
            }
        }
    };

    // the handle to make progress bar exit
    void closeProgress() {
        // Sets mProgress to null after dismissing, so repeated calls do nothing; errors from
        // dismiss are only printed.
        try {
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * the OnCancelListener for the alipay plugin
     */
    public static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
        Activity mcontext;

        public AlixOnCancelListener(Activity context) {
            mcontext = context;
        }

        public void onCancel(DialogInterface dialog) {
            LogUtil.debug(TAG, "alipay cancel");
            mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        }
    }

}
