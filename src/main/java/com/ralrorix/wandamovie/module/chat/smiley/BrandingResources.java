package com.ralrorix.wandamovie.module.chat.smiley;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.Map;

/**
 * Resources looked up by key through a mapping to resource ids (303: the smiley texts), with the
 * smiley icons in the order of those texts; a key that is not mapped is asked of the defaults.
 */
public class BrandingResources {

	private Resources mResources;
	private Map<Integer, Integer> mResMapping;
	private int[] mSmileyIcons;
	private BrandingResources mDefaultRes;

	public BrandingResources(Resources res, Map<Integer, Integer> resMapping, int[] smileyIcons,
			BrandingResources defaultRes) {
		mResources = res;
		mResMapping = resMapping;
		mSmileyIcons = smileyIcons;
		mDefaultRes = defaultRes;
	}

	public String[] getStringArray(int id) {
		Integer resId = mResMapping.get(id);
		if (resId != null) {
			return mResources.getStringArray(resId);
		}
		return mDefaultRes == null ? null : mDefaultRes.getStringArray(id);
	}

	/**
	 * The icon of the smiley at that index, sized to draw in a line of text.
	 */
	public Drawable getSmileyIcon(int index) {
		Drawable icon = mResources.getDrawable(mSmileyIcons[index]);
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		return icon;
	}
}
