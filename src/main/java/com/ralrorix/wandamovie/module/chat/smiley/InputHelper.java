/*
 * Drives the chat input bar: a toggle button switches between the soft keyboard and a smiley
 * panel, and the panel pages smileys through a ViewPager whose grid taps insert the smiley's text
 * at the EditText cursor. The three-argument constructor looks up every view in the given
 * activity, builds a Markup from the full smiley arrays, and fills the pager with the default set.
 * The default and other buttons rebuild the pager with another set. The constructor stores itself
 * in a static field, so getInstance returns the last helper created this way.
 */
package com.ralrorix.wandamovie.module.chat.smiley;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralrorix.wandamovie.R;

import java.util.HashMap;
import java.util.Map;

public class InputHelper {
	private static InputHelper instance;

	private LinearLayout methodPanel;
	private Button btn_method;
	private EditText et_msg;
	private FragmentActivity mActivity;

	private Drawable drawable_input;
	private Drawable drawable_smiley;

	private BrandingResources mDefaultBrandingResources;
	private Markup mMarkup;
	private InputCallback callback;
	private Button btn_def;
	private Button btn_other;
	SmileyFragmentAdapter mAdapter;
	Smiley[] smileys;
	private Button btn_del;
	PageIndicator mIndicator;
	ViewPager mPager;
	private SmileyFragmentAdapter.GridItemClickListener mGridItemClickListener = new SmileyFragmentAdapter.GridItemClickListener() {

		@Override
		public void onItenClick(int pos, int page) {
			// Turns the page-local position into an array index using the static per-page count,
			// e.g. pos 3 on page 1 with 27 per page gives smileys[30], then splices that text in
			// at the cursor and puts the cursor right after it.
			int index = et_msg.getSelectionStart();

			CharSequence old = et_msg.getText().toString();
			CharSequence oldl = old.subSequence(0, index);
			CharSequence oldr = old.subSequence(index, old.length());
			String text = smileys[pos + page
					* SmileyFragmentAdapter.mItemCount].getText();
			et_msg.setText(oldl + text + oldr);
			et_msg.setSelection(index + text.length());

		}
	};

	public InputHelper(FragmentActivity activity) {

	}

	public InputHelper(FragmentActivity activity, int method, int msg) {
		instance = this;
		mActivity = activity;
		drawable_input = mActivity.getResources().getDrawable(
				R.drawable.selector_chat_input);
		drawable_smiley = mActivity.getResources().getDrawable(
				R.drawable.chat_btn_smile);
		btn_method = (Button) activity.findViewById(method);

		btn_method.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchMethod();
			}
		});

		et_msg = (EditText) activity.findViewById(msg);
		et_msg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the EditText still handle the touch itself, while the panel
				// closes and the keyboard opens.
				showSoftInput();
				return false;
			}
		});

		methodPanel = (LinearLayout) activity
				.findViewById(R.id.layout_methodpanel);
		// 加载默认表情
		loadBrandingRes(R.array.all_smiley_texts, R.array.all_smiley_img);
		// Must follow loadBrandingRes, which creates mDefaultBrandingResources; because the Markup
		// uses the all_smiley arrays, smielyString handles both sets whichever one is in the
		// pager.
		mMarkup = new Markup(mDefaultBrandingResources);
		initSmiley(R.array.default_smiley_texts, R.array.default_smiley_img);

		btn_def = (Button) activity.findViewById(R.id.smiley_btn_default);
		btn_def.setSelected(true);
		btn_def.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBtnDefault(v);
			}
		});
		btn_other = (Button) activity.findViewById(R.id.smiley_btn_other);
		btn_other.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBtnOther(v);
			}
		});
		btn_del = (Button) activity.findViewById(R.id.smiley_btn_del);
		// Deletes one character on press; once the press has lasted over 800 ms, each move event
		// deletes another. Other actions return false so they are not consumed.
		btn_del.setOnTouchListener(new View.OnTouchListener() {
			long currentTime;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					currentTime = System.currentTimeMillis();
					delWord();
				} else if (event.getAction() == MotionEvent.ACTION_MOVE
						&& System.currentTimeMillis() - currentTime > 800) {
					// keep deleting while the button is held down
					delWord();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					currentTime = System.currentTimeMillis();
				} else {
					return false;
				}

				return ret;
			}
		});
	}

	public static InputHelper getInstance() {
		return instance;
	}

	public CharSequence smielyString(String text) {
		return mMarkup.markup(text);
	}

	/**
	 * Builds a fresh adapter for the chosen set on every call and rebinds both the pager and the
	 * page indicator to it; the indicator view must be a CirclePageIndicator for the cast.
	 */
	private void initSmiley(int smiely_texts_id, int smiley_image_id) {
		smileys = getSmiley(smiely_texts_id, smiley_image_id);

		mAdapter = new SmileyFragmentAdapter(mActivity,
				mActivity.getSupportFragmentManager(), smileys,
				mGridItemClickListener);

		mPager = (ViewPager) mActivity.findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		mIndicator = (CirclePageIndicator) mActivity
				.findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		mIndicator.notifyDataSetChanged();
	}

	public void setInputCallbackListener(InputCallback listener) {
		this.callback = listener;
	}

	/**
	 * Loads the default set, marks its button selected and forwards the click to the callback if
	 * one is set.
	 */
	private void doBtnDefault(View v) {
		initSmiley(R.array.default_smiley_texts, R.array.default_smiley_img);
		btn_def.setSelected(true);
		btn_other.setSelected(false);
		if (callback != null) {
			callback.onClick(v);
		}
	}

	private void doBtnOther(View v) {
		initSmiley(R.array.other_smiley_texts, R.array.other_smiley_img);
		btn_def.setSelected(false);
		btn_other.setSelected(true);
		if (callback != null) {
			callback.onClick(v);
		}
	}

	/**
	 * Removes the last character of the whole text, not the one before the cursor, and moves the
	 * cursor to the end; empty text stays empty.
	 */
	private void delWord() {
		CharSequence old = et_msg.getText().toString();
		old = old
				.subSequence(0, old.length() - 1 >= 0 ? old.length() - 1 : 0);
		et_msg.setText(old);
		et_msg.setSelection(et_msg.getText().length());
	}

	/**
	 * With the panel visible this returns to the keyboard; otherwise it shows the panel, hides the
	 * keyboard and gives the toggle button the input drawable so its next press leads back.
	 */
	private void switchMethod() {
		if (methodPanel.isShown()) {
			showSoftInput();
		} else {
			et_msg.requestFocus();
			btn_method.setBackgroundDrawable(drawable_input);
			methodPanel.setVisibility(View.VISIBLE);
			et_msg.setSelection(et_msg.getText().length());
			InputMethodManager imm = (InputMethodManager) mActivity
					.getSystemService(mActivity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_msg.getWindowToken(), 0);
		}
	}

	private void showSoftInput() {
		et_msg.requestFocus();
		btn_method.setBackgroundDrawable(drawable_smiley);
		methodPanel.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(mActivity.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et_msg, 0);
		et_msg.setSelection(et_msg.getText().length());
	}

	/**
	 * Closes the panel if visible and reports whether it did; the keyboard is left as it is.
	 */
	public boolean hideMethod() {
		boolean ret = false;
		if (methodPanel.isShown()) {
			methodPanel.setVisibility(View.GONE);
			btn_method.setBackgroundDrawable(drawable_smiley);
			ret = true;
		}
		return ret;
	}

	/**
	 * The texts are mapped under Markup's key, while the images are passed as resolved drawable ids.
	 */
	private void loadBrandingRes(int smiley_text, int smiley_image) {
		Map<Integer, Integer> resMapping = new HashMap<Integer, Integer>();
		resMapping.put(Markup.STRING_ARRAY_SMILEY_TEXTS, smiley_text);
		mDefaultBrandingResources = new BrandingResources(
				mActivity.getResources(), resMapping,
				getResByName(smiley_image), null);

	}

	/**
	 * Resolves each drawable name in the string array to its id in this package, so image arrays
	 * list names; an unknown name throws IllegalArgumentException.
	 */
	private int[] getResByName(int id) {
		String[] smileyNames = mActivity.getResources().getStringArray(id);
		int[] smiley = new int[smileyNames.length];
		int resID = 0;

		for (int i = 0; i < smileyNames.length; i++) {
			String mDrawableName = smileyNames[i];
			resID = mActivity.getResources().getIdentifier(mDrawableName,
					"drawable", mActivity.getPackageName());
			if (resID == 0) {
				throw new IllegalArgumentException("Can't find id by name:"
						+ mDrawableName);
			}
			smiley[i] = resID;
		}
		return smiley;
	}

	/**
	 * Pairs text and image name at the same index; arrays of different length throw
	 * IllegalArgumentException.
	 */
	private Smiley[] getSmiley(int smiley_text, int smiley_image) {
		String[] texts = mActivity.getResources().getStringArray(smiley_text);
		String[] images = mActivity.getResources().getStringArray(smiley_image);
		Smiley[] smiley = new Smiley[texts.length];
		if (texts.length != images.length) {
			throw new IllegalArgumentException(
					"Length of text and images are not equal");
		}

		for (int i = 0; i < texts.length; i++) {
			smiley[i] = new Smiley(texts[i], images[i]);
		}
		return smiley;
	}

	public static interface InputCallback {
		public void onClick(View v);
	}

}
