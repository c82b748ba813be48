/*
 * Holds the id, keyword, title, icon resource id and type of a channel, each set through its own
 * setter. Nothing is parsed here, and a field left unset stays 0 or null.
 */
package com.ralrorix.wandamovie.bean;

/**
 * 频道: one entry of the side menu, built by ChannelManager from the channel arrays.
 */
public class Channel {

    private int id;
    private String keyword;
    private String title;
    /**
     * A resource id, 0 until setIconId is called.
     */
    private int iconId;
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
