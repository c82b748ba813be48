/*
 * Orders Message objects by id, read as a long, from largest to smallest; a non-numeric id throws
 * NumberFormatException.
 */
package com.ralrorix.wandamovie.utils;

import com.ralrorix.wandamovie.bean.Message;

import java.util.Comparator;

public class DescComparator implements Comparator<Message> {

    @Override
    public int compare(Message lhs, Message rhs) {
        Long itlhs = Long.parseLong(lhs.getId());
        Long itrhs = Long.parseLong(rhs.getId());
        return -itlhs.compareTo(itrhs);
    }

}
