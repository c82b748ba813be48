/*
 * Scans a message left to right, trying every smiley text at each position. A match is covered
 * with an ImageSpan of the icon at the same index, and the scan then skips past it.
 */
package com.ralrorix.wandamovie.module.chat.smiley;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

/**
 * Turns the smiley texts in a message into their icons; where texts overlap the longest wins.
 */
public class Markup {

	public static final int STRING_ARRAY_SMILEY_TEXTS = 303;

	private BrandingResources mRes;
	private String[] mTexts;

	public Markup(BrandingResources res) {
		mRes = res;
		// Icons are taken by index into this array, so the texts and BrandingResources' icon list
		// must be in the same order.
		mTexts = res.getStringArray(STRING_ARRAY_SMILEY_TEXTS);
	}

	public CharSequence markup(CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		String plain = text.toString();
		int i = 0;
		while (i < plain.length()) {
			int match = -1;
			for (int j = 0; j < mTexts.length; j++) {
				// With the texts ":" and ":)", both match at ":)" and the longer one is kept; on a
				// tie the earlier text stays.
				if (plain.startsWith(mTexts[j], i)
						&& (match < 0 || mTexts[j].length() > mTexts[match].length())) {
					match = j;
				}
			}
			if (match < 0) {
				i++;
			} else {
				builder.setSpan(new ImageSpan(mRes.getSmileyIcon(match), ImageSpan.ALIGN_BOTTOM),
						i, i + mTexts[match].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				i += mTexts[match].length();
			}
		}
		return builder;
	}
}
