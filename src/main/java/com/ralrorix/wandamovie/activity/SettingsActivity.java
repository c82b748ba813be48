/*
 * Shows a settings list whose rows come from the settings_list names and the settings_icon_list
 * drawable names. Taps are matched by position to open a dialog, start another screen or log out.
 * onCreateDialog builds the password, clear-cache and picture-loading dialogs. Their callbacks
 * share the newPassword and loadId fields with the rest of the activity. Cache clearing runs on a
 * worker thread and reports back through mHandler. The password task's reply is handled in
 * onTaskFinished.
 */
package com.ralrorix.wandamovie.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.adapter.SettingsAdapter;
import com.ralrorix.wandamovie.bean.Setting;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.task.BaseTask;
import com.ralrorix.wandamovie.task.TaskID;
import com.ralrorix.wandamovie.task.UpdatePasswordTask;
import com.ralrorix.wandamovie.utils.ActivityUtil;
import com.ralrorix.wandamovie.utils.FileUtil;
import com.ralrorix.wandamovie.utils.ImageSDCard;
import com.ralrorix.wandamovie.utils.LogUtil;
import com.ralrorix.wandamovie.utils.PreferenceUtil;

import java.io.IOException;
import java.util.ArrayList;

public class SettingsActivity extends CommonActivity implements AdapterView.OnItemClickListener, InitView {

    private static final String TAG = SettingsActivity.class.getSimpleName();

    /**
     * Preference key that holds the chosen index into the array_load_pic labels.
     */
    public static final String LOAD_PIC_KEY = "load_pic";

    /**
     * Row positions that onItemClick switches on; they have to follow the order of the
     * settings_list array, or a tap runs the wrong action.
     */
    private static final int LOAD_PIC = 0;
    private static final int CHANGE_PASSWORD = 1;
    private static final int BLACKLIST = 2;
    private static final int CLEAR_CACHE = 3;
    private static final int SUGGESTION_FEEDBACK = 4;
    private static final int LOGOUT = 5;

    private ListView mListView;
    private SettingsAdapter mAdapter;
    private ArrayList<Setting> mArrayList;

    /**
     * Both are copied from the dialog's fields when OK is pressed; only newPassword is sent by
     * doUpdatePasswordTask.
     */
    private String newPassword;
    private String newPasswordAgain;

    /**
     * mArrLoad holds the option labels. loadId is the checked index: init reads it from
     * preferences, each tap in the dialog changes it, and only OK saves it.
     */
    private String[] mArrLoad;
    private int loadId;

    // what == 0 means the cache could not be cleared
    private Handler mHandler = new Handler() {

        // Runs on the thread that created the handler, which is the UI thread during activity
        // construction. It closes the please-wait dialog that the clear-cache OK button opened and
        // treats any what other than 0 (clearCache sends 1) as success.
        @Override
        public void handleMessage(Message msg) {

            removeDialog(Constants.DIALOG_PLEASE_WAIT);
            if (msg.what == 0) {
                WeiboTopicApp.showToast(R.string.setting_clear_cache_fail);
            } else {
                WeiboTopicApp.showToast(R.string.setting_clear_cache_success);
            }
        }

    };

    /**
     * Started on a new thread from the clear-cache dialog so that file deletion stays off the UI
     * thread.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {

            clearCache();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity_layout);

        getViews();
        setListeners();
        init();
    }

    @Override
    public void getViews() {

        mListView = (ListView) findViewById(R.id.settings_layout_settings_listview);
    }

    @Override
    public void setListeners() {

        mListView.setOnItemClickListener(this);
    }

    @Override
    public void init() {

        loadId = PreferenceUtil.getInstance().getInt(LOAD_PIC_KEY);
        mArrLoad = getResources().getStringArray(R.array.array_load_pic);
        String[] list = getResources().getStringArray(R.array.settings_list);
        // The icon array is looked up by name, and icons[i] is read for every name, so it needs at
        // least as many entries as settings_list.
        int iconId = getResources().getIdentifier("settings_icon_list", "array", getPackageName());
        String[] icons = getResources().getStringArray(iconId);
        mArrayList = new ArrayList<Setting>();
        for (int i = 0; i < list.length; i++) {
            Setting item = new Setting();
            // Each icon entry is a drawable name resolved to a resource id; a name that doesn't
            // match any drawable gives 0.
            item.setResId(getResources().getIdentifier(icons[i], "drawable", getPackageName()));
            item.setName(list[i]);
            mArrayList.add(item);
        }
        mAdapter = new SettingsAdapter(this, mArrayList);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;
        switch (id) {
            case Constants.DIALOG_CHANGE_PASSWORD:
                AlertDialog.Builder builder1 = new AlertDialog.Builder(getParent());

                // The inflated view holds the two password fields, which are read only when OK is
                // pressed.
                View view = LayoutInflater.from(this).inflate(R.layout.dialogitem_settings_layout, null);
                final EditText mNewPasswordEditText = (EditText) view.findViewById(R.id.dialogitem_settings_layout_new_password_edittext);
                final EditText mNewPasswordAgainEditText = (EditText) view
                        .findViewById(R.id.dialogitem_settings_layout_new_password_again_edittext);
                builder1.setView(view);
                builder1.setTitle(R.string.change_password);
                builder1.setPositiveButton(R.string.comment_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        newPassword = mNewPasswordEditText.getText().toString();
                        newPasswordAgain = mNewPasswordAgainEditText.getText().toString();
                        // An empty new password is not sent; two different entries are refused.
                        if (TextUtils.isEmpty(newPassword)) {
                            WeiboTopicApp.showToast(getString(R.string.input_new_password));
                        } else if (newPassword.equals(newPasswordAgain)) {
                            doUpdatePasswordTask();
                        } else {
                            WeiboTopicApp.showToast(getString(R.string.password_inconsistent));
                        }
                    }
                });
                builder1.setNegativeButton(R.string.comment_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
                dialog = builder1.create();
                break;
            case Constants.DIALOG_CLEAR_CACHE:
                AlertDialog.Builder builder2 = new AlertDialog.Builder(getParent());
                builder2.setTitle(R.string.setting_clear_cache_title);
                builder2.setMessage(R.string.setting_clear_cache);
                builder2.setPositiveButton(R.string.comment_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The wait dialog opens first; mHandler closes it after the worker thread
                        // finishes, whatever the result.
                        showDialog(Constants.DIALOG_PLEASE_WAIT);
                        new Thread(mRunnable).start();
                    }
                });
                builder2.setNegativeButton(R.string.comment_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
                dialog = builder2.create();
                break;
            case Constants.DIALOG_LOAD_SETTING:
                AlertDialog.Builder builder3 = new AlertDialog.Builder(getParent());
                builder3.setTitle(R.string.setting_load_pic_title);
                // The stored loadId is preselected; a tap changes only the in-memory index.
                builder3.setSingleChoiceItems(mArrLoad, loadId, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        loadId = which;
                    }
                });
                builder3.setPositiveButton(R.string.comment_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Only OK writes the preference; Cancel just dismisses, and loadId keeps
                        // the last tapped index in memory.
                        PreferenceUtil.getInstance().putInt(LOAD_PIC_KEY, loadId);
                    }
                });
                builder3.setNegativeButton(R.string.comment_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
                dialog = builder3.create();
                break;
            default:
                // Any other id, such as the please-wait dialog used here, is built by the
                // superclass.
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        switch (position) {
            case LOAD_PIC:
                showDialog(Constants.DIALOG_LOAD_SETTING);
                break;
            case CHANGE_PASSWORD:
                // The password dialog and the blacklist screen open only when validateAction
                // returns true; picture loading, clear cache and feedback skip that check.
                if (validateAction())
                    showDialog(Constants.DIALOG_CHANGE_PASSWORD);
                break;
            case BLACKLIST:
                if (validateAction())
                    ActivityUtil.showBlackListActivity(this);
                break;
            case CLEAR_CACHE:
                showDialog(Constants.DIALOG_CLEAR_CACHE);
                break;
            case SUGGESTION_FEEDBACK:
                ActivityUtil.showSuggestionFeedbacksActivity(this);
                break;
            case LOGOUT:
                // Logout wipes all stored preferences, including LOAD_PIC_KEY, clears the user
                // manager, restarts from the splash screen and closes this one.
                PreferenceUtil.getInstance().clear();
                UserManager.getInstance().clear();
                Intent intent = new Intent(this, SplashActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onTaskFinished(Object object) {

        BaseTask task = (BaseTask) object;
        Response resp = task.getResponse();
        if (resp != null && resp.getStatusCode() == 200) {
            switch (task.getTaskId()) {
                case TaskID.ACCOUNT_UPDATE_PASSWORD_TASK:
                    // Success means "ok" appears in the response text; a failure is both shown and
                    // logged, and a null or non-200 response shows nothing.
                    if (resp != null && resp.toString().contains("ok")) {
                        WeiboTopicApp.showToast(R.string.update_password_success);
                    } else {
                        WeiboTopicApp.showToast(R.string.update_password_failure);
                        LogUtil.error(TAG, getString(R.string.update_password_failure));
                    }
                    break;
            }
        }
    }

    private void doUpdatePasswordTask() {

        UpdatePasswordTask updatePasswordTask = new UpdatePasswordTask();
        updatePasswordTask.setNewPassword(newPassword);
        executeTask(updatePasswordTask, this);
    }

    private void clearCache() {

        try {
            if (FileUtil.deleteFolderFile(ImageSDCard.IMAGE_PATH, false)) {
                mHandler.sendEmptyMessage(1);
            } else {
                mHandler.sendEmptyMessage(0);
            }
        } catch (IOException e) {
            mHandler.sendEmptyMessage(0);
        }
    }

}
