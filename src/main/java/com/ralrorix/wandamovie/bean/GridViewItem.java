/*
 * Mutable holder for one grid cell: an item id, a drawable resource id, a title and an int type,
 * all set through setters. The icon and title getters use names that differ from their setters.
 */
package com.ralrorix.wandamovie.bean;

public class GridViewItem {

  private int mItemId;

  private int mIconResId;

  private String mItemTitle;

  private int type;

  public int getItemId() {
    return mItemId;
  }

  public void setItemId(int mItemId) {
    this.mItemId = mItemId;
  }

  public int getImageResId() {
    return mIconResId;
  }

  public void setIconResId(int mIconResId) {
    this.mIconResId = mIconResId;
  }

  public String getItemName() {
    return mItemTitle;
  }

  public void setItemTitle(String mItemTitle) {
    this.mItemTitle = mItemTitle;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

}
