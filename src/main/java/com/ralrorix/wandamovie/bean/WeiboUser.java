package com.ralrorix.wandamovie.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 微博用户: the author of a Weibo status (its weibo_user).
 */
public class WeiboUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String screen_name;

    public WeiboUser(JSONObject obj) {
        screen_name = obj.optString("screen_name");
    }

    public String getScreen_name() {
        return screen_name;
    }
}
