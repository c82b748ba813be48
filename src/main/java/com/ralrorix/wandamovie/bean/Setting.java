package com.ralrorix.wandamovie.bean;

/**
 * One row of the settings list: an icon and a name, as a grid item holds them.
 */
public class Setting extends GridViewItem {

    public void setResId(int resId) {
        setIconResId(resId);
    }

    public void setName(String name) {
        setItemTitle(name);
    }
}
