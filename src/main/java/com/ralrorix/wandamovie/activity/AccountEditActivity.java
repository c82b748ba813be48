/*
 * Shows a user's profile and, when it belongs to the signed-in user, lets each field be edited in
 * a dialog and sent to the server. onCreate finds the views, loads the user from the intent extra
 * or from UserManager, and copies its fields into string fields that hold the pending edit. Click
 * listeners are wired only for the current user. Each row opens a managed dialog whose OK or
 * choice handler updates both the string field and the row text. The title bar's right button then
 * builds a UsersUpdateTask from the non-empty fields, and onTaskFinished closes the wait dialog
 * and finishes with a result code on success.
 */
package com.ralrorix.wandamovie.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.bean.User;
import com.ralrorix.wandamovie.manager.UserManager;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.task.BaseTask;
import com.ralrorix.wandamovie.task.TaskID;
import com.ralrorix.wandamovie.task.UsersUpdateTask;
import com.ralrorix.wandamovie.utils.FormatUtil;

import java.util.Calendar;

public class AccountEditActivity extends CommonActivity implements InitView {

    /**
     * Rows of the profile form, looked up once in getViews; initUser fills them and the dialogs
     * rewrite them after each edit.
     */
    private TextView mUserIdTextView;

    private TextView mUserNameTextView;

    private TextView mUserGenderTextView;

    private TextView mUserBirthdayTextView;

    private TextView mUserIntroductionTextView;

    private TextView mUserJobTextView;

    private TextView mUserInterestTextView;

    /**
     * Pending values of the edit: initUser seeds them from mUser, the dialog handlers overwrite
     * them, and doUserUpdateTask reads them back when building the request.
     */
    private String mUserAccountId;

    private String mUserName;

    private String mUserGender;

    private String mUserBirthday;

    private String mUserIntroduction;

    private String mUserJob;

    private String mUserInterest;

    /**
     * Taken from the user unchanged; no dialog edits it, so the update always resends the value
     * that was loaded.
     */
    private String mUserAvatar;

    /**
     * Profile being shown, from the "extra_user" intent extra or, without one, the user held by
     * UserManager.
     */
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getViews must run before init, because initUser writes into the views, and setListeners
        // must run after init, because it needs mUser to decide whether rows are editable.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zone_account_edit_layout);
        getViews();
        init();
        setListeners();
    }

    @Override
    public void getViews() {
        mUserIdTextView = (TextView) findViewById(R.id.account_edit_layout_account);
        mUserNameTextView = (TextView) findViewById(R.id.account_edit_layout_name);
        mUserGenderTextView = (TextView) findViewById(R.id.account_edit_layout_gender);
        mUserBirthdayTextView = (TextView) findViewById(R.id.account_edit_layout_birthday);
        mUserIntroductionTextView = (TextView) findViewById(R.id.account_edit_layout_intro);
        mUserJobTextView = (TextView) findViewById(R.id.account_edit_layout_job);
        mUserInterestTextView = (TextView) findViewById(R.id.account_edit_layout_interest);
    }

    @Override
    public void init() {
        // A caller may pass the user to show; if it does not, the signed-in user's own profile is
        // shown.
        mUser = (User) getIntent().getSerializableExtra("extra_user");
        if (mUser == null) {
            mUser = UserManager.getInstance().getUser();
        }
        // Only the owner's profile gets the edit title and a submit label on the right title
        // button; anyone else's profile gets a plain title and a null right label.
        if (UserManager.getInstance().isCurrentUser(mUser.getId())) {
            initTitlebar(getString(R.string.zone_profile_label_edit),
                    getString(R.string.title_back), getString(R.string.zone_profile_label_submit));
        } else {
            initTitlebar(getString(R.string.zone_profile_label),
                    getString(R.string.title_back), null);
        }
        initUser();
    }

    /**
     * Copies every field out of mUser before any edit, so later changes live only in these strings
     * and the views until the update is sent.
     */
    private void initUser() {
        // The account id is numeric here, so it is converted to text for display; this row has no
        // dialog and is never edited.
        mUserAccountId = String.valueOf(mUser.getAccountId());
        mUserName = mUser.getName();
        mUserGender = mUser.getGender();
        mUserBirthday = mUser.getBirthday();
        mUserIntroduction = mUser.getIntroduction();
        mUserJob = mUser.getJob();
        mUserInterest = mUser.getInterest();
        mUserAvatar = mUser.getAvatar();
        mUserIdTextView.setText(mUserAccountId);
        // An empty or null value leaves the text unset and shows the "no content" hint, so the row
        // is not blank; the same rule is used for birthday, introduction, job and interest.
        if (!TextUtils.isEmpty(mUserName)) {
            mUserNameTextView.setText(mUserName);
        } else {
            mUserNameTextView.setHint(R.string.no_content);
        }
        // Gender is always set through FormatUtil.parseGender, even when the stored value is
        // empty.
        mUserGenderTextView.setText(FormatUtil.parseGender(mUserGender));
        if (!TextUtils.isEmpty(mUserBirthday)) {
            mUserBirthdayTextView.setText(FormatUtil.parseBirthday(mUserBirthday));
        } else {
            mUserBirthdayTextView.setHint(R.string.no_content);
        }
        if (!TextUtils.isEmpty(mUserIntroduction)) {
            mUserIntroductionTextView.setText(mUserIntroduction);
        } else {
            mUserIntroductionTextView.setHint(R.string.no_content);
        }
        if (!TextUtils.isEmpty(mUserJob)) {
            mUserJobTextView.setText(mUserJob);
        } else {
            mUserJobTextView.setHint(R.string.no_content);
        }
        if (!TextUtils.isEmpty(mUserInterest)) {
            mUserInterestTextView.setText(mUserInterest);
        } else {
            mUserInterestTextView.setHint(R.string.no_content);
        }
    }

    @Override
    public void setListeners() {
        // Rows become clickable only on the owner's profile; for other users, the compound
        // drawables are cleared from all seven rows and no listeners are added, so the form is
        // read-only.
        if (UserManager.getInstance().isCurrentUser(mUser.getId())) {
            mUserNameTextView.setOnClickListener(this);
            mUserGenderTextView.setOnClickListener(this);
            mUserBirthdayTextView.setOnClickListener(this);
            mUserIntroductionTextView.setOnClickListener(this);
            mUserJobTextView.setOnClickListener(this);
            mUserInterestTextView.setOnClickListener(this);
        } else {
            mUserIdTextView.setCompoundDrawables(null, null, null, null);
            mUserNameTextView.setCompoundDrawables(null, null, null, null);
            mUserGenderTextView.setCompoundDrawables(null, null, null, null);
            mUserBirthdayTextView.setCompoundDrawables(null, null, null, null);
            mUserIntroductionTextView.setCompoundDrawables(null, null, null, null);
            mUserJobTextView.setCompoundDrawables(null, null, null, null);
            mUserInterestTextView.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that carries data, whatever its request or result code, replaces mUser with
        // the returned user and passes it straight back to this screen's caller under
        // RESULT_CODE_ACCOUNT_EDIT_FINISH; a result with no data is ignored.
        if (data != null) {
            mUser = (User) data.getSerializableExtra("extra_user");
            Intent intent = new Intent();
            intent.putExtra("extra_user", mUser);
            setResult(Constants.RESULT_CODE_ACCOUNT_EDIT_FINISH, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The superclass gets the click first; ids not listed below, such as the account id row,
        // fall through the switch and do nothing more.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.account_edit_layout_name:
                showDialog(Constants.DIALOG_SETTING_NAME);
                break;
            case R.id.account_edit_layout_gender:
                showDialog(Constants.DIALOG_SETTING_GENDER);
                break;
            case R.id.account_edit_layout_birthday:
                showDialog(Constants.DIALOG_SETTING_BIRTHDAY);
                break;
            case R.id.account_edit_layout_intro:
                showDialog(Constants.DIALOG_SETTING_INTRODUCTION);
                break;
            case R.id.account_edit_layout_job:
                showDialog(Constants.DIALOG_SETTING_JOB);
                break;
            case R.id.account_edit_layout_interest:
                showDialog(Constants.DIALOG_SETTING_INTEREST);
                break;
        }
    }

    @Override
    protected void onClickRightButton() {
        // Runs the update directly; on other users' profiles the right title button was given a
        // null label in init.
        doUserUpdateTask();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialogs built here are managed by the activity: showDialog creates each id once and
        // reuses it after that, so the pre-filled text below is set only on first creation.
        Dialog dialog;
        AlertDialog alertDialog;
        switch (id) {
            case Constants.DIALOG_SETTING_NAME:
                alertDialog = new AlertDialog.Builder(this).create();
                dialog = alertDialog;
                final EditText editText = new EditText(this);
                // The field is pre-filled with the row's current text unless the row is empty or
                // its text equals the "no content" string; in that case only the hint is shown.
                if (FormatUtil.isEmpty(mUserNameTextView.getText().toString())
                        || mUserNameTextView.getText().equals(getString(R.string.no_content))) {
                    editText.setHint(R.string.no_content);
                } else {
                    editText.setText(mUserNameTextView.getText());
                }
                alertDialog.setView(editText);
                alertDialog.setTitle(getString(R.string.update_setting) + " "
                        + getString(R.string.zone_profile_label_name));
                alertDialog.setButton(getString(R.string.comment_ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The entered name replaces both the pending value and the row
                                // text, even when it is empty; doUserUpdateTask then skips an
                                // empty name.
                                mUserName = editText.getText().toString();
                                mUserNameTextView.setText(mUserName);
                            }
                        });
                alertDialog.setButton2(getString(R.string.comment_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel only closes the dialog; mUserName and the row keep their
                                // earlier values.
                                dialog.dismiss();
                            }
                        });
                break;
            case Constants.DIALOG_SETTING_GENDER:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                final String[] items = {
                        getString(R.string.male), getString(R.string.female)
                };
                // Index of the preselected choice: 0 selects the first item and 1 the second. For
                // example, a row showing the female label makes it 1, so that item appears
                // checked.
                int isMale = 0;
                if (mUserGenderTextView.getText().equals(getString(R.string.female))) {
                    isMale = 1;
                }
                builder.setSingleChoiceItems(items, isMale, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen index is turned into a one-letter code for the update: item 0
                        // stores "m" and item 1 stores "f". The row shows the item's label, and
                        // the dialog closes at once with no OK button.
                        if (which == 0) {
                            mUserGender = "m";
                        } else {
                            mUserGender = "f";
                        }
                        mUserGenderTextView.setText(items[which]);
                        dialog.dismiss();
                    }
                });
                alertDialog = builder.create();
                dialog = alertDialog;
                alertDialog.setTitle(getString(R.string.update_setting) + " "
                        + getString(R.string.zone_profile_label_gender));
                break;
            case Constants.DIALOG_SETTING_BIRTHDAY:
                int year, month, day;
                // With no stored birthday the picker opens on today's date; otherwise it opens on
                // the date FormatUtil.parseCalendar reads from the stored value.
                if (TextUtils.isEmpty(mUserBirthday)) {
                    Calendar cal = Calendar.getInstance();
                    year = cal.get(Calendar.YEAR);
                    month = cal.get(Calendar.MONTH);
                    day = cal.get(Calendar.DAY_OF_MONTH);
                } else {
                    Calendar cal = FormatUtil.parseCalendar(mUserBirthday);
                    year = cal.get(Calendar.YEAR);
                    month = cal.get(Calendar.MONTH);
                    day = cal.get(Calendar.DAY_OF_MONTH);
                }
                dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                            int dayOfMonth) {
                        // Calendar months and the picker's monthOfYear both count from 0, so one
                        // is added before formatting. For example, 5 March 1990 arrives as (1990,
                        // 2, 5) and is passed as (1990, 3, 5).
                        mUserBirthday = FormatUtil.parseBirthdayBySeconds(year, monthOfYear + 1,
                                dayOfMonth);
                        // The row is rebuilt from the stored value through parseBirthday, the same
                        // path initUser uses, so the display matches what will be sent.
                        mUserBirthdayTextView.setText(FormatUtil.parseBirthday(mUserBirthday));
                    }
                }, year, month, day);
                break;
            case Constants.DIALOG_SETTING_INTRODUCTION:
                alertDialog = new AlertDialog.Builder(this).create();
                dialog = alertDialog;
                // Built like the name dialog, with the same pre-fill rule applied to the
                // introduction row.
                final EditText editText2 = new EditText(this);
                if (FormatUtil.isEmpty(mUserIntroductionTextView.getText().toString())
                        || mUserIntroductionTextView.getText().equals(getString(R.string.no_content))) {
                    editText2.setHint(R.string.no_content);
                } else {
                    editText2.setText(mUserIntroductionTextView.getText());
                }
                alertDialog.setView(editText2);
                alertDialog.setTitle(getString(R.string.update_setting) + " "
                        + getString(R.string.zone_profile_label_intro));
                alertDialog.setButton(getString(R.string.comment_ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An empty introduction shows the "no content" hint, so the view
                                // does not go blank, and is left out of the update.
                                mUserIntroduction = editText2.getText().toString();
                                if (TextUtils.isEmpty(mUserIntroduction)) {
                                    mUserIntroductionTextView.setHint(R.string.no_content);
                                }
                                mUserIntroductionTextView.setText(mUserIntroduction);
                            }
                        });
                alertDialog.setButton2(getString(R.string.comment_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel leaves mUserIntroduction and the row as they were.
                                dialog.dismiss();
                            }
                        });
                break;
            case Constants.DIALOG_SETTING_JOB:
                alertDialog = new AlertDialog.Builder(this).create();
                dialog = alertDialog;
                final EditText editText3 = new EditText(this);
                if (FormatUtil.isEmpty(mUserJobTextView.getText().toString())
                        || mUserJobTextView.getText().equals(getString(R.string.no_content))) {
                    editText3.setHint(R.string.no_content);
                } else {
                    editText3.setText(mUserJobTextView.getText());
                }
                alertDialog.setView(editText3);
                alertDialog.setTitle(getString(R.string.update_setting) + " "
                        + getString(R.string.zone_profile_label_job));
                alertDialog.setButton(getString(R.string.comment_ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Follows the same rule as the introduction: an empty job restores
                                // the hint on the row, and the empty value is not sent in the
                                // update.
                                mUserJob = editText3.getText().toString();
                                if (TextUtils.isEmpty(mUserJob)) {
                                    mUserJobTextView.setHint(R.string.no_content);
                                }
                                mUserJobTextView.setText(mUserJob);
                            }
                        });
                alertDialog.setButton2(getString(R.string.comment_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                break;
            case Constants.DIALOG_SETTING_INTEREST:
                alertDialog = new AlertDialog.Builder(this).create();
                dialog = alertDialog;
                final EditText editText4 = new EditText(this);
                if (FormatUtil.isEmpty(mUserInterestTextView.getText().toString())
                        || mUserInterestTextView.getText().equals(getString(R.string.no_content))) {
                    editText4.setHint(R.string.no_content);
                } else {
                    editText4.setText(mUserInterestTextView.getText());
                }
                alertDialog.setView(editText4);
                alertDialog.setTitle(getString(R.string.update_setting) + " "
                        + getString(R.string.zone_profile_label_interest));
                alertDialog.setButton(getString(R.string.comment_ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same handling as job: an empty interest shows the hint on the
                                // row and is not included in the request.
                                mUserInterest = editText4.getText().toString();
                                if (TextUtils.isEmpty(mUserInterest)) {
                                    mUserInterestTextView.setHint(R.string.no_content);
                                }
                                mUserInterestTextView.setText(mUserInterest);
                            }
                        });
                alertDialog.setButton2(getString(R.string.comment_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                break;
            default:
                // Any other id, including the please-wait dialog shown during the update, is built
                // by the superclass.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public void onTaskFinished(Object object) {
        // The wait dialog is removed before anything else, so it closes even when the response is
        // null and the method returns early; removing it also means the next showDialog builds a
        // fresh one.
        removeDialog(Constants.DIALOG_PLEASE_WAIT);
        BaseTask task = (BaseTask) object;
        Response resp = task.getResponse();
        // With no response nothing more happens: there is no toast and the screen stays open.
        if (resp == null) {
            return;
        }
        switch (task.getTaskId()) {
            case TaskID.USERS_UPDATE_TASK:
                // Only status 200 counts as success. It finishes the screen with
                // RESULT_CODE_ACCOUNT_EDIT_FINISH and no data intent, so the caller gets the code
                // but not the edited user. Any other status shows a failure toast and keeps the
                // screen open for another try.
                if (resp.getStatusCode() == 200) {
                    WeiboTopicApp.showToast(getString(R.string.update_success));
                    setResult(Constants.RESULT_CODE_ACCOUNT_EDIT_FINISH);
                    finish();
                } else {
                    WeiboTopicApp.showToast(getString(R.string.update_failure));
                }
                break;
        }
    }

    private void doUserUpdateTask() {
        // The wait dialog is shown before the task starts and is removed in onTaskFinished, which
        // executeTask reports back to because this activity is passed as the listener.
        showDialog(Constants.DIALOG_PLEASE_WAIT);
        UsersUpdateTask task = new UsersUpdateTask();
        // Each field is set on the task only when it is non-empty, so cleared or never-filled
        // values are left out of the request instead of being sent as empty strings.
        if (!TextUtils.isEmpty(mUserName)) {
            task.setName(mUserName);
        }
        if (!TextUtils.isEmpty(mUserBirthday)) {
            task.setBirthday(mUserBirthday);
        }
        if (!TextUtils.isEmpty(mUserGender)) {
            task.setGender(mUserGender);
        }
        if (!TextUtils.isEmpty(mUserIntroduction)) {
            task.setIntroduction(mUserIntroduction);
        }
        if (!TextUtils.isEmpty(mUserJob)) {
            task.setJob(mUserJob);
        }
        if (!TextUtils.isEmpty(mUserInterest)) {
            task.setInterest(mUserInterest);
        }
        if (!TextUtils.isEmpty(mUserInterest)) {
            task.setInterest(mUserInterest);
        }
        if (!TextUtils.isEmpty(mUserAvatar)) {
            task.setAvatar(mUserAvatar);
        }
        // Starts the request; its result returns through onTaskFinished with the id
        // USERS_UPDATE_TASK.
        executeTask(task, this);
    }

}
