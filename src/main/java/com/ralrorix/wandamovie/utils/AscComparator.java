/*
 * Orders Message objects by ascending numeric id, parsing each id string as a long on every
 * comparison.
 */
package com.ralrorix.wandamovie.utils;

import com.ralrorix.wandamovie.bean.Message;

import java.util.Comparator;

public class AscComparator implements Comparator<Message>{
	@Override
	public int compare(Message lhs, Message rhs) {
		Long o1 = Long.parseLong(lhs.getId());
		Long o2 = Long.parseLong(rhs.getId());
		return o1.compareTo(o2);
	}
}
