package com.ralrorix.wandamovie.bean;

import com.ralrorix.wandamovie.utils.FormatUtil;

import org.json.JSONObject;

/**
 * The status that statuses/upload returns: a photo buzz whose source id is the uploaded photo's.
 */
public class Status extends Buzz {

    private static final long serialVersionUID = 1L;

    public Status(JSONObject obj) {
        super(obj);
    }

    public int getSource_id() {
        return FormatUtil.parseInt(getSourceId());
    }
}
