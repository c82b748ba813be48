/*
 * A registration screen collects email, password, nickname, gender, birthday and avatar, checks
 * them, and sends either a plain sign-up task or a Sina Weibo, QQ or RenRen sign-in task with the
 * same fields. The "regType" extra picks the path: 0 means plain registration, while other values
 * prefill fields from the extras through initRegInfo. Gender, birthday and avatar are chosen in
 * dialogs built in onCreateDialog, and the birthday wheels and photo-crop results write into
 * fields that onClickRightButton reads later. Every task reports back through onTaskFinished,
 * which either finishes with a result Intent for the caller or removes the wait dialog so the user
 * can retry. Losing focus on an initially empty email field starts a server check for an existing
 * account.
 */
package com.ralrorix.wandamovie.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrorix.wandamovie.Constants;
import com.ralrorix.wandamovie.R;
import com.ralrorix.wandamovie.WeiboTopicApp;
import com.ralrorix.wandamovie.adapter.DateWheelAdapter;
import com.ralrorix.wandamovie.adapter.OnWheelChangedListener;
import com.ralrorix.wandamovie.adapter.OnWheelScrollListener;
import com.ralrorix.wandamovie.net.Response;
import com.ralrorix.wandamovie.task.BaseTask;
import com.ralrorix.wandamovie.task.OAuth2CheckEmailTask;
import com.ralrorix.wandamovie.task.OAuth2QQSignInTask;
import com.ralrorix.wandamovie.task.OAuth2RenRenSignInTask;
import com.ralrorix.wandamovie.task.OAuth2SignUpTask;
import com.ralrorix.wandamovie.task.OAuth2SinaWeiboSignInTask;
import com.ralrorix.wandamovie.task.TaskID;
import com.ralrorix.wandamovie.task.response.ErrorResponse;
import com.ralrorix.wandamovie.task.response.OAuth2SignInResponse;
import com.ralrorix.wandamovie.utils.AsyncImageLoader;
import com.ralrorix.wandamovie.utils.AsyncImageSaver;
import com.ralrorix.wandamovie.utils.CommonUtil;
import com.ralrorix.wandamovie.utils.FormatUtil;
import com.ralrorix.wandamovie.utils.ImageSDCard;
import com.ralrorix.wandamovie.utils.LogUtil;
import com.ralrorix.wandamovie.utils.MD5Util;
import com.ralrorix.wandamovie.utils.PreferenceUtil;
import com.ralrorix.wandamovie.view.WheelView;

import java.io.File;
import java.security.SecureRandom;
import java.util.Random;

/**
 * 注册账户
 *
 */
public class RegActivity extends BaseActivity implements InitView,
		View.OnClickListener, OnWheelScrollListener, OnWheelChangedListener, View.OnFocusChangeListener {

	/**
	 * Values for the "regType" extra; any of them makes init show the fill-info title and load
	 * third-party data.
	 */
	public static final int REG_SINA = 10;
	public static final int REG_QQ = 11;
	public static final int REG_RENREN = 12;
	/**
	 * REG_CURRENT and a regType of 0 both end in doOAuth2SignUpTask.
	 */
	public static final int REG_CURRENT = 13;
	private static final String TAG = RegActivity.class.getSimpleName();
	
	private RelativeLayout layoutEmail;
	private RelativeLayout layoutPassword;
	private RelativeLayout layoutNickname;
	private RelativeLayout layoutSex;
	private RelativeLayout layoutBirthday;
	private RelativeLayout layoutAvatar;
	private TextView txvSex;
	private TextView txvBirthday;
	private EditText edtEmail;
	private EditText edtPassword;
	private EditText edtNickname;
	private ImageView imgAvatar;
	/**
	 * Gender labels from R.array.array_sex; index 0 maps to "m" and any other label to "f", both
	 * when reading and when sending.
	 */
	private String[] mArrSex;
	/**
	 * Index last picked in the gender dialog; it is only copied to txvSex when OK is pressed.
	 */
	private int sexId;
	private String birthday;
	private String avatarUrl;
	private Bitmap mAvatar;
	private WheelView wvYear;
	private WheelView wvMonth;
	private WheelView wvDay;
	/**
	 * Birthday parts default to 1990-1-1, so the birthday sent is built from these values even if
	 * the birthday dialog was never confirmed.
	 */
	private int currentDay = 1;
	private int currentYear = 1990;
	private int currentMonth = 1;
	/**
	 * Set only when the month wheel finishes scrolling; until then it stays 0.
	 */
	private int currentDayCount;

	private String mSinaUID;
	
	/**
	 * Third-party IDs read from the launching Intent; each is sent as the open ID and returned as
	 * "grantValue" after a successful sign-in.
	 */
	private String mModifiedSinaUID;
	private String mModifiedQQUID;
	private String mModifiedRenRenUID;
	
	private String mQQName;
	
    /**
     * File URI the camera writes to; it is kept in a field because the take-photo result is
     * handled through this URI, not through the returned Intent.
     */
    private Uri mAvatarUri;
    /**
     * 0 when the Intent has no "regType" extra.
     */
    private int regType;
    
    private ProgressBar pbLoad;
    
    /**
     * Last email read from the field; the email-exists dialog returns it to the caller.
     */
    private String email;
    
    /**
     * getViews must run before init, because initRegInfo fills the views, and init must run before
     * setListeners, which checks whether the email field was prefilled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reg_layout);
        getViews();
        init();
        setListeners();
    }


    /**
     * Frees the avatar bitmap's pixel memory, if one is held, before the base class tears down.
     */
    @Override
    protected void onDestroy() {
    	if (mAvatar != null) {
    		mAvatar.recycle();
    		mAvatar = null;
    	}
    	super.onDestroy();
    }


    /* (non-Javadoc)
	 * @see com.ralrorix.wandamovie.activity.InitView#getViews()
	 */
    @Override
	public void getViews() {
    	// Binds every view used later; other methods assume these fields are non-null.
    	pbLoad = (ProgressBar) findViewById(R.id.pbLoad);
    	txvSex = (TextView)findViewById(R.id.txvSex);
    	txvBirthday = (TextView)findViewById(R.id.txvBirthday);
    	edtEmail = (EditText)findViewById(R.id.edtEmail);
    	edtPassword = (EditText)findViewById(R.id.edtPassword);
    	edtNickname = (EditText)findViewById(R.id.edtNickname);
    	layoutEmail = (RelativeLayout)findViewById(R.id.layoutEmail);
    	layoutPassword = (RelativeLayout)findViewById(R.id.layoutPassword);
    	layoutNickname = (RelativeLayout)findViewById(R.id.layoutNickname);
    	layoutSex = (RelativeLayout)findViewById(R.id.layoutSex);
    	layoutBirthday = (RelativeLayout)findViewById(R.id.layoutBirthday);
    	layoutAvatar = (RelativeLayout)findViewById(R.id.layoutAvatar);
    	imgAvatar = (ImageView)findViewById(R.id.imgAvatar);
    }


	/* (non-Javadoc)
	 * @see com.ralrorix.wandamovie.activity.InitView#setListeners()
	 */
	@Override
	public void setListeners() {
        // A prefilled email, set by initRegInfo, gets no focus listener, so only a typed email is
        // checked against the server.
        if (TextUtils.isEmpty(edtEmail.getText().toString())) {
            edtEmail.setOnFocusChangeListener(this);
        }
		layoutEmail.setOnClickListener(this);
		layoutPassword.setOnClickListener(this);
		layoutNickname.setOnClickListener(this);
    	layoutSex.setOnClickListener(this);
    	layoutBirthday.setOnClickListener(this);
    	layoutAvatar.setOnClickListener(this);
	}
	

	/* (non-Javadoc)
	 * @see com.ralrorix.wandamovie.activity.InitView#init()
	 */
	@Override
	public void init() {

    	// The gender labels are loaded first because initRegInfo uses them to show a prefilled
    	// gender.
    	mArrSex = getResources().getStringArray(R.array.array_sex);
    	
        Intent intent = getIntent();
        regType = intent.getIntExtra("regType", 0);
        
        // Only the third-party path reads the extra profile data; plain registration starts with
        // empty fields.
        if (regType == 0) {
            initTitlebar(getString(R.string.sdk_reg_title),
            		getString(R.string.title_back), getString(R.string.title_finish));
        } else {
            initTitlebar(getString(R.string.sdk_fill_info_title),
            		getString(R.string.title_back), getString(R.string.title_finish));
            initRegInfo(intent);
        }
	}

	
	/* (non-Javadoc)
	 * @see com.ralrorix.wandamovie.activity.BaseActivity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled pickers are ignored. The flow runs camera or gallery, then the crop activity,
		// then setPhoto2Avatar, with each step started from the result of the previous one.
		if (resultCode == RESULT_OK) {
			if (mAvatar != null) {
				mAvatar.recycle();
			}
			switch (requestCode) {
			case Constants.REQUEST_CODE_TAKE_PHOTO:
				startPhotoZoom(mAvatarUri);
				break;

			case Constants.REQUEST_CODE_SELECT_PHOTO:
				// Gallery results carry their URI in the returned Intent, unlike camera results.
				startPhotoZoom(data.getData());
				
				break;

			case Constants.REQUEST_CODE_CUT_PHOTO:
				setPhoto2Avatar(data);
				break;
			default:

				break;
			}
		}
	}
    

	/**
	 * Tapping a row moves focus into its text field, so the whole row acts as the input target.
	 */
	@Override
	public void onClick(View v) {
    	switch (v.getId()) {
    	case R.id.layoutSex:
    		showDialog(Constants.DIALOG_PROFILE_SEX);
    		break;
        case R.id.layoutEmail:
        	edtEmail.setFocusable(true);
        	edtEmail.setFocusableInTouchMode(true);
        	edtEmail.requestFocus();
        	edtEmail.requestFocusFromTouch();
        	break;
    	case R.id.layoutPassword:
        	edtPassword.setFocusable(true);
        	edtPassword.setFocusableInTouchMode(true);
        	edtPassword.requestFocus();
        	edtPassword.requestFocusFromTouch();
    		break;
    	case R.id.layoutNickname:
        	edtNickname.setFocusable(true);
        	edtNickname.setFocusableInTouchMode(true);
        	edtNickname.requestFocus();
        	edtNickname.requestFocusFromTouch();
    		break;
    	case R.id.layoutBirthday:
    		showDialog(Constants.DIALOG_PROFILE_BIRTHDAY);
    		break;
    	case R.id.layoutAvatar:
    		showDialog(Constants.DIALOG_PROFILE_AVATAR);
    		break;	
		default:
			break;
		}
    	// Every click, matched here or not, is also passed to BaseActivity.onClick.
    	super.onClick(v);
	}


    /* (non-Javadoc)
	 * @see com.ralrorix.wandamovie.activity.BaseActivity#onClickRightButton()
	 */
	@Override
	protected void onClickRightButton() {


        
        // Stored in a field as well as used locally, so the email-exists dialog can return the
        // latest value.
        email = edtEmail.getText().toString();
		String password = edtPassword.getText().toString();
		String nickname = edtNickname.getText().toString();
		// The chosen label (男/女) goes out as m/f, as AccountEditActivity sends the gender.
		String sex = TextUtils.isEmpty(txvSex.getText()) ? ""
				: txvSex.getText().toString().equals(mArrSex[0]) ? "m" : "f";
		// The birthday comes from the current year, month and day fields, not from txvBirthday.
		String birthday = FormatUtil.parseBirthdayBySeconds(currentYear, currentMonth, currentDay);
		// The checks run in order and only the first failing one shows its toast; for example, a
		// valid email with the 5-character password "abc12" stops at the password message.
		if (!CommonUtil.isEmail(email)) {
		    WeiboTopicApp.showToast(R.string.sdk_error_label_email);
		} else if (TextUtils.isEmpty(password) || (!TextUtils.isEmpty(password) && password.length() < 6)) {
            WeiboTopicApp.showToast(R.string.sdk_error_label_password);
        } else if (TextUtils.isEmpty(nickname)) {
            WeiboTopicApp.showToast(R.string.sdk_error_label_name);
		} else if (TextUtils.isEmpty(sex)) {
		    WeiboTopicApp.showToast(R.string.sdk_error_label_gender);
		} else if (TextUtils.isEmpty(birthday)) {
		    WeiboTopicApp.showToast(R.string.sdk_error_label_birthday);
	    } else if (TextUtils.isEmpty(avatarUrl)) {
	        WeiboTopicApp.showToast(R.string.sdk_error_label_avatar);
	    } else {

		    // The wait dialog stays up until onTaskFinished removes it on failure or the activity
		    // finishes on success.
		    showDialog(Constants.DIALOG_PLEASE_WAIT);

		    // Each third-party type sends the same six form values plus the UID fields loaded by
		    // initRegInfo.
		    if (regType > 0) {

		        switch (regType) {
		        case REG_SINA:
		            doOauth2SinaWeiboSignInTask(email, password, nickname, sex, birthday, avatarUrl);
		            break;
		        case REG_QQ:
		            doOauth2QQSignInTask(email, password, nickname, sex, birthday, avatarUrl);
		            break;
		        case REG_RENREN:
		            doOauth2RenRenSignInTask(email, password, nickname, sex, birthday, avatarUrl);
		            break;
		        case REG_CURRENT:
		            doOAuth2SignUpTask(email, password, nickname, sex, birthday, avatarUrl);
		            break;
		        }
		    } else {

		        doOAuth2SignUpTask(email, password, nickname, sex, birthday, avatarUrl);
		    }
	    }
	}

    /**
     * Moving focus away from the email field triggers the existence check; gaining focus does
     * nothing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.edtEmail) {
            if (!hasFocus) {
                doCheckEmailTask();
            }
        }
    }


	/**
	 * One callback serves all five task types; the task ID picks the branch, and a null response
	 * only logs and removes the wait dialog.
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
    		case TaskID.OAUTH2_ACCESS_SIGN_UP_TASK:
    			if (resp.getStatusCode() == 200) {

    			    // Stores the registration time in preferences before returning to the caller.
    			    PreferenceUtil.getInstance().putLong("last_register_time",
    			            System.currentTimeMillis());
    				WeiboTopicApp.showToast(R.string.sdk_reg_success);

    				// The caller receives the typed email and password with RESULT_OK.
    				Intent intent = new Intent();
    				intent.putExtra("email", edtEmail.getText().toString());
    				intent.putExtra("password", edtPassword.getText().toString());
    				setResult(RESULT_OK, intent);
    				finish();

    			} else {
    			    
    			    ErrorResponse errResponse = new ErrorResponse(resp.asJsonObject());
    			    // Error code 10224 selects the email-exists message; the sign-up branch shows
    			    // a general error for any other code.
    			    if (errResponse.getErrorCode() == 10224) {
    			        WeiboTopicApp.showToast(R.string.sdk_reg_email_exist);
    			    } else {
    		            WeiboTopicApp.showToast(R.string.sdk_reg_error);
    			    }
    		        removeDialog(Constants.DIALOG_PLEASE_WAIT);
    			}
    			break;
    		case TaskID.OAUTH2_SINA_WEIBO_SIGNIN_TASK:
                if (resp.getStatusCode() == 200) {

                    // A successful third-party sign-in returns the server's account ID plus the
                    // grant type and UID, built by getLoginIntent.
                    OAuth2SignInResponse r = new OAuth2SignInResponse(resp.asJsonObject());
                    String accountId = r.getAccountId();
                    String grantType = "sina_weibo";
                    String grantValue = mModifiedSinaUID;
                    setResult(RESULT_OK, getLoginIntent(accountId, grantType, grantValue));

    				finish();
                } else {
                    ErrorResponse errResponse = new ErrorResponse(resp.asJsonObject());
                    if (errResponse.getErrorCode() == 10224) {
                        WeiboTopicApp.showToast(R.string.sdk_reg_email_exist);
                    }
                    removeDialog(Constants.DIALOG_PLEASE_WAIT);
                }
    			break;
    	        
    		case TaskID.OAUTH2_QQ_SIGNIN_TASK:
                if (resp.getStatusCode() == 200) {

                    OAuth2SignInResponse r = new OAuth2SignInResponse(resp.asJsonObject());
                    String accountId = r.getAccountId();
                    String grantType = "tencent_weibo";
                    String grantValue = mModifiedQQUID;
                    setResult(RESULT_OK, getLoginIntent(accountId, grantType, grantValue));

    				finish();
                } else {
                    ErrorResponse errResponse = new ErrorResponse(resp.asJsonObject());
                    if (errResponse.getErrorCode() == 10224) {
                        WeiboTopicApp.showToast(R.string.sdk_reg_email_exist);
                    }
                    removeDialog(Constants.DIALOG_PLEASE_WAIT);
                }
    			break;
                
    		case TaskID.OAUTH2_RENREN_SIGNIN_TASK:
                if (resp.getStatusCode() == 200) {

                    OAuth2SignInResponse r = new OAuth2SignInResponse(resp.asJsonObject());
                    String accountId = r.getAccountId();
                    String grantType = "renren";
                    String grantValue = mModifiedRenRenUID;
                    setResult(RESULT_OK, getLoginIntent(accountId, grantType, grantValue));

    				finish();
    			} else {

    			    ErrorResponse errResponse = new ErrorResponse(resp.asJsonObject());
                    if (errResponse.getErrorCode() == 10224) {
                        WeiboTopicApp.showToast(R.string.sdk_reg_email_exist);
                    }
    		        removeDialog(Constants.DIALOG_PLEASE_WAIT);
    			}
    			break;
    			
    		case TaskID.OAUTH2_CHECK_EMAIL_TASK:
    		    // The progress bar is hidden only for a 200 response, and a missing "email_exists"
    		    // key counts as false.
    		    if (resp.getStatusCode() == 200) {
        			pbLoad.setVisibility(View.GONE);
        			boolean isExists = resp.asJsonObject().optBoolean("email_exists", false);
        			if (isExists) {
					    showDialog(Constants.DIALOG_EMAIL_EXISTS);
        			}
    		    }
    		    break;
    		default:
    			break;
    		}
    	}
	}
	

	/* (non-Javadoc)
	 * @see com.ralrorix.wandamovie.activity.BaseActivity#onCreateDialog(int)
	 */
	protected Dialog onCreateDialog(int id) { 
        // showDialog caches each dialog by ID, so this runs once per ID unless removeDialog drops
        // it; removeDialog is used for the wait dialog.
        Dialog dialog = null;
        // Closes the soft keyboard before any dialog is shown.
        hideSoftKeyboard();
        switch (id) {
        case Constants.DIALOG_PROFILE_SEX:

        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
             
        	builder.setTitle(R.string.sdk_reg_hint_sex);
        	// The radio list starts at sexId, so reopening the dialog shows the last pick.
        	builder.setSingleChoiceItems(mArrSex, sexId, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					sexId = which;
				}
			});
        	builder.setPositiveButton(R.string.comment_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Only OK copies the picked label to the screen; Cancel keeps the old text.
					txvSex.setText(mArrSex[sexId]);
					txvSex.setTextColor(getResources().getColor(R.color.sdk_black));
				}
			});
        	builder.setNegativeButton(R.string.comment_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
        	dialog = builder.create();
			break;	

        case Constants.DIALOG_PROFILE_BIRTHDAY:

        	// The wheel fields are reassigned here, so onScrollingFinished and the OK handler work
        	// on the wheels inside this dialog.
        	View wheelView = getLayoutInflater().inflate(R.layout.wheelview_layout, null);
        	wvYear = (WheelView) wheelView.findViewById(R.id.wvYear);
        	wvMonth = (WheelView) wheelView.findViewById(R.id.wvMonth);
        	wvDay = (WheelView) wheelView.findViewById(R.id.wvDay);

        	initWheel(wvYear, "年");
        	initWheel(wvMonth, "月");
        	initWheel(wvDay, "日");

        	// Opens the year wheel at its last adapter index.
        	wvYear.setCurrentItem(wvYear.getAdapter().getItemsCount() - 1);

        	builder = new AlertDialog.Builder(this);
        	builder.setTitle(R.string.sdk_reg_hint_birthday);
        	builder.setView(wheelView);
        	builder.setPositiveButton(R.string.comment_ok, new DialogInterface.OnClickListener() {

        		@Override
        		public void onClick(DialogInterface dialog, int which) {	

        			// Year and day are read back as the adapter's item text, while the month is
        			// the index plus one; for example, month index 2 gives 3.
        			currentYear = Integer.valueOf(wvYear.getAdapter().getItem(wvYear.getCurrentItem()));
        			currentMonth = wvMonth.getCurrentItem() + 1;
        			currentDay = Integer.valueOf(wvDay.getAdapter().getItem(wvDay.getCurrentItem()));
        			// Shown without zero padding, for example "1990-3-7".
        			birthday = currentYear + "-" + currentMonth + "-" + currentDay;
        			txvBirthday.setText(birthday);
        			txvBirthday.setTextColor(getResources().getColor(R.color.sdk_black));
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

        case Constants.DIALOG_PROFILE_AVATAR:

        	// Item 0 starts the camera and item 1 the gallery, matching the which check below.
        	CharSequence[] items = new CharSequence[] { getString(R.string.sdk_capture_photo),
        			getString(R.string.sdk_mobile_album) };
        	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        	dialogBuilder.setTitle(R.string.sdk_upload_photo);
        	dialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
        		@Override
        		public void onClick(DialogInterface dialog, int which) {
        			if (which == 0) {
        				doCamera();
        			} else {
        				doPickPhotoFromGallery();
        			}
        			dialog.dismiss();
        		}
        	});
        	dialog = dialogBuilder.create();
        	break;

        case Constants.DIALOG_EMAIL_EXISTS:
            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.sdk_reg_check_email);
            builder.setMessage(R.string.sdk_reg_email_exist);
            // Positive button: ends the screen with RESULT_CANCELED and the checked email, so the
            // caller can log in with it.
            builder.setPositiveButton("直接登录",  new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("email", email);
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            });
            // Negative button: clears the email field so a different address can be entered.
            builder.setNegativeButton("换个试试", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    edtEmail.setText("");
                    dialog.dismiss();
                }
            });
            dialog = builder.create();
        	
        	break;
        default:
        	// Any other ID, including the wait dialog, is built by BaseActivity.
        	dialog = super.onCreateDialog(id);
        	break;
        }
        return dialog;
	}
	
    public void onScrollingStarted(WheelView wheel) {
    }

    /**
     * Keeps the year, month and day fields in step with each wheel when its scrolling ends.
     */
    public void onScrollingFinished(WheelView wheel) {

    	switch (wheel.getId()) {
    	case R.id.wvYear:

    		currentYear = Integer.valueOf(wheel.getAdapter().getItem(wheel.getCurrentItem()));
    		break;

    	case R.id.wvMonth:

    		currentMonth = wheel.getCurrentItem() + 1;
    		// Recomputed from the current year and the new month.
    		currentDayCount = CommonUtil.getMonthLastDay(currentYear, currentMonth);
    		break;

    	case R.id.wvDay:

    		currentDay = wheel.getCurrentItem() + 1;
    		// A day past currentDayCount sends the day wheel back to its first item; for example,
    		// 31 with a count of 30 resets.
    		if (currentDay > currentDayCount) {
    			wheel.setCurrentItem(0, true);
    		}
    		break;
    	}
    }


	/* (non-Javadoc)
	 * @see com.ralrorix.wandamovie.adapter.OnWheelChangedListener#onChanged(com.ralrorix.wandamovie.view.WheelView, int, int)
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// do nothing
	}


    /**
     * init third-party account user info
     */
    private void initRegInfo(Intent intent) {
                
        // Rereads the extra so the switch below picks which UID extras to load.
        regType = intent.getIntExtra("regType", 0);
        switch (regType) {
        case REG_SINA:
            mSinaUID = intent.getStringExtra("mSinaUID");
            mModifiedSinaUID = intent.getStringExtra("mModifiedSinaUID");
            break;
            
        case REG_QQ:
            mModifiedQQUID = intent.getStringExtra("mModifiedQQUID");
            mQQName = intent.getStringExtra("mQQName");
            break;
            
        case REG_RENREN:
            mModifiedRenRenUID = intent.getStringExtra("mModifiedRenRenUID");
            break;
        }
        
        // An existing account with an email gets locked email and password fields; otherwise both
        // stay editable.
        boolean isNewAccount = intent.getBooleanExtra("isNewAccount", false);
        if (!isNewAccount) {
            
            email = intent.getStringExtra("email");
            edtEmail.setText(email);
            
            if (TextUtils.isEmpty(email)) {
                
    	        edtEmail.setEnabled(true);
                edtPassword.setEnabled(true);
            } else {
                
                // The six-character placeholder passes the password length check, and
                // onClickRightButton sends it as the password.
                edtEmail.setEnabled(false);
                edtPassword.setEnabled(false);
                edtPassword.setText("******");
            }
        } else {
  
    	    edtEmail.setEnabled(true);
            edtPassword.setEnabled(true);
        }
    	String nickName = intent.getStringExtra("nickName");
    	String sex = intent.getStringExtra("sex");
    	String avatar = intent.getStringExtra("avatar");
    	String description = intent.getStringExtra("description");


    	edtNickname.setText(nickName);
        // "m" shows mArrSex[0], and any other value shows mArrSex[1].
        txvSex.setText(sex.equals("m") ? mArrSex[0] : mArrSex[1]);
        txvSex.setTextColor(getResources().getColor(R.color.sdk_black));
        // A prefilled avatar URL meets the avatar check in onClickRightButton without a new photo.
        avatarUrl = avatar;
        
        if (!TextUtils.isEmpty(avatar)) {
	        AsyncImageLoader.getInstance().load(avatar, ImageSDCard.MIDDLE, imgAvatar);
        }
    }


	/**
	 * 初始化wheelview
	 * @param wheel
	 * @param label
	 */
	private void initWheel(WheelView wheel, String label) {

		// Year covers 1963 to 2013, month 1 to 12 and day 1 to 31, and every wheel is cyclic.
		DateWheelAdapter adpAdapter = null;

		switch (wheel.getId()) {
		case R.id.wvYear:
			adpAdapter = new DateWheelAdapter(1963, 2013);
			break;
		case R.id.wvMonth:
			adpAdapter = new DateWheelAdapter(1, 12);
			break;
		case R.id.wvDay:
			adpAdapter = new DateWheelAdapter(1, 31);
			break;
		}

		wheel.setAdapter(adpAdapter);
		// All three wheels report to this activity, which reads values in onScrollingFinished.
		wheel.setCurrentItem(0);
		wheel.addChangingListener(this);
		wheel.addScrollingListener(this);
		wheel.setCyclic(true);
		wheel.setLabel(label);
        wheel.setInterpolator(new AnticipateOvershootInterpolator());
		
	}
	

	/**
	 * 打开摄像头
	 */
	private void doCamera() {

	    // The camera writes to a fixed temp.png under the image path, so each capture replaces the
	    // previous one.
	    File temp = new File(ImageSDCard.IMAGE_PATH, "temp.png");
	    mAvatarUri = Uri.fromFile(temp);
	    Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, mAvatarUri);
		startActivityForResult(getImageByCamera, Constants.REQUEST_CODE_TAKE_PHOTO);
	}
	

	/**
	 * 打开相册
	 */
	private void doPickPhotoFromGallery() {

		// Any image MIME type is accepted from the content picker.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		startActivityForResult(intent, Constants.REQUEST_CODE_SELECT_PHOTO);
	}
	

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {

		// A null URI starts no crop, so the avatar stays unchanged.
		if (uri != null) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// Asks for a square 180 by 180 PNG crop, returned inline as the "data" extra.
			intent.putExtra("outputX", 180);
			intent.putExtra("outputY", 180);
			intent.putExtra("outputFormat", "PNG");
			intent.putExtra("return-data", true);
			startActivityForResult(intent, Constants.REQUEST_CODE_CUT_PHOTO);
		}
	}


	/**
	 * 设置头像
	 * @param data
	 */
	private void setPhoto2Avatar(Intent data) {

		// Without extras nothing is saved and avatarUrl keeps its previous value.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = (Bitmap) extras.getParcelable("data");
			BitmapDrawable drawable = new BitmapDrawable(photo);

	        // The file name is the MD5 of the current time in milliseconds, and avatarUrl becomes
	        // that PNG's path under the avatar folder.
	        String fileName = MD5Util.getMD5("" + System.currentTimeMillis());
	        avatarUrl = ImageSDCard.AVATAR_PATH + "/" + fileName + ".png";
	        AsyncImageSaver.getInstance().saveBitmapDrawable(drawable, fileName, ImageSDCard.MIDDLE);
	        imgAvatar.setImageDrawable(drawable);
		}
	}


	/**
	 * 注册
	 * @param email
	 * @param password
	 * @param nickname
	 * @param sex
	 * @param birthday
	 * @param avatar
	 */
	private void doOAuth2SignUpTask(String email, String password, String nickname, String sex,
			String birthday, String avatar) {
	    
		// The result arrives in onTaskFinished under the sign-up task ID.
		OAuth2SignUpTask task = new OAuth2SignUpTask(email, password, nickname, sex, birthday, avatar);
		executeTask(task, this);
	}

	
    /**
     * 注册新浪微博
     * @param email
     * @param password
     * @param nickname
     * @param sex
     * @param birthday
     * @param avatar
     */
    private void doOauth2SinaWeiboSignInTask(String email, String password, String nickname, String sex, 
            String birthday, String avatar) {

        // Sina sends mSinaUID as the open ID and the modified UID as the open name, while QQ uses
        // its UID and mQQName.
        OAuth2SinaWeiboSignInTask task = new OAuth2SinaWeiboSignInTask();
        task.setOpenId(mSinaUID);
        task.setOpenName(mModifiedSinaUID);
        task.setEmail(email);
        task.setPassword(password);
        task.setName(nickname);
        task.setGender(sex);
        task.setBirthday(birthday);
        task.setAvatar(avatar);

        executeTask(task, this);
    }
    
    /**
     * 注册qq
     * @param email
     * @param password
     * @param nickname
     * @param sex
     * @param birthday
     * @param avatar
     */
    private void doOauth2QQSignInTask(String email, String password, String nickname, String sex, 
            String birthday, String avatar) {

        OAuth2QQSignInTask task = new OAuth2QQSignInTask();
        task.setOpenId(mModifiedQQUID);
        task.setOpenName(mQQName);
        task.setEmail(email);
        task.setPassword(password);
        task.setName(nickname);
        task.setGender(sex);
        task.setBirthday(birthday);
        task.setAvatar(avatar);

        executeTask(task, this);
    }
    
    
    /**
     * check whether the email has registered
     */
    private void doCheckEmailTask() {

        // An empty field starts no request and leaves the progress bar hidden.
        email = edtEmail.getText().toString();
        if (!TextUtils.isEmpty(email)) {

            pbLoad.setVisibility(View.VISIBLE);
            OAuth2CheckEmailTask task = new OAuth2CheckEmailTask();
            task.setEmail(email);
            executeTask(task, this);
        }
    }

    /**
     * 注册renren
     * @param email
     * @param password
     * @param nickname
     * @param sex
     * @param birthday
     * @param avatar
     */
    private void doOauth2RenRenSignInTask(String email, String password, String nickname, String sex, 
            String birthday, String avatar) {

        OAuth2RenRenSignInTask task = new OAuth2RenRenSignInTask();
        // RenRen sends only an open ID, with no open name.
        task.setOpenId(mModifiedRenRenUID);
        task.setEmail(email);
        task.setPassword(password);
        task.setName(nickname);
        task.setGender(sex);
        task.setBirthday(birthday);
        task.setAvatar(avatar);

        executeTask(task, this);
    }
    
    /**
     * get the intent of RESULT_OK by accountId, grantType, grantValue
     * @param accountId
     * @param grantType
     * @param grantValue
     * @return
     */
    private Intent getLoginIntent(String accountId, String grantType, String grantValue) {
        
        // The caller reads these three extras after RESULT_OK from a third-party sign-in.
        Intent intent = new Intent();
        intent.putExtra("accountId", accountId);
        intent.putExtra("grantType", grantType);
        intent.putExtra("grantValue", grantValue);
        
        return intent;
    }
    

    /**
     * generate randomly 6-digit password
     * @return
     */
    private String generateRandomPassword() {

        // Builds six decimal digits from SecureRandom, each 0 to 9, kept as text so leading zeros
        // stay, for example "041937".
        Random random = new SecureRandom();
        StringBuilder num = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            num.append(random.nextInt(10));
        }
        return num.toString();
    }

    /**
     * 隐藏软件盘
     */
    private void hideSoftKeyboard() {
        // Uses the window token of the view that currently has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
