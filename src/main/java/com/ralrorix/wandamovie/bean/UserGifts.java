/*
 * Entry for one gift id, holding its image URL and how many times it occurs.
 * Gift.constructUserGifts fills it; otherwise it is a plain bean with setters.
 */
package com.ralrorix.wandamovie.bean;

public class UserGifts {

  private String id;

  private String giftUrl;

  private int count;

  public String getId() {
    return id;
  }

  public String getGiftUrl() {
    return giftUrl;
  }

  public int getCount() {
    return count;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setGiftUrl(String giftUrl) {
    this.giftUrl = giftUrl;
  }

  public void setCount(int count) {
    this.count = count;
  }

}
