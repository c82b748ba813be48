/*
 * Activity whose view-setup hooks are all empty, so it adds no views, listeners or state of its
 * own.
 */
package com.ralrorix.wandamovie.activity;

import android.view.View;

/**
 * 找回密码Activity
 * 
 */
public class FindPasswordActivity extends BaseActivity implements InitView, View.OnClickListener {

	@Override
	public void getViews() {
	}

	@Override
	public void setListeners() {

	}

	@Override
	public void init() {

	}

}
