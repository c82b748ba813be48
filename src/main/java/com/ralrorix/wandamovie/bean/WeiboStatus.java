/*
 * Represents one Weibo status and builds lists of them from JSON responses, taken from either a
 * "weibo_statuses" array or a "weibo_favorites" array. Scalar fields use optional lookups with
 * defaults, so only the nested "weibo_user" object is read with a throwing lookup. The creation
 * time is stored only in the form FormatUtil.parseStatusTime returns.
 */
package com.ralrorix.wandamovie.bean;

import com.ralrorix.wandamovie.utils.FormatUtil;
import com.ralrorix.wandamovie.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博状态类, 即一条具体的微博
 */
public class WeiboStatus implements Serializable{
  
  private static final long serialVersionUID = 1L;
  private static final String TAG = WeiboStatus.class.getSimpleName();
  private long    id;
  private String  text;
  private String  original_pic;
  private String  created_at;
  private int     original_pic_width;
  private int     original_pic_height;
  private String  thumbnail_pic;
  private int     reposts_count; 
  private int     comments_count; 
  private int     favorites_count;
  /**
   * Not read from JSON; set and read only through setProgress and getProgress.
   */
  private int     progress;
  private WeiboUser user;
  
  public WeiboStatus() {
  }
  
  /**
   * All scalar fields are assigned before the user lookup. If "weibo_user" is missing,
   * getJSONObject throws, the message is logged, and user stays null while the other fields keep
   * their values.
   */
  public WeiboStatus(JSONObject jObj) {
    
    try {
      id = jObj.optLong("id", 0);
      text = jObj.optString("text", "");
      // optString without a default yields an empty string for a missing key, so original_pic and
      // thumbnail_pic are empty rather than null when absent.
      original_pic = jObj.optString("original_pic");
      original_pic_height = jObj.optInt("original_pic_height", 0);
      original_pic_width  = jObj.optInt("original_pic_width", 0);
      thumbnail_pic  = jObj.optString("thumbnail_pic");
      reposts_count = jObj.optInt("reposts_count", 0); 
      comments_count = jObj.optInt("comments_count", 0); 
      favorites_count = jObj.optInt("favorites_count", 0);
      // The raw "created_at" string is not kept; only the value converted by FormatUtil is stored.
      created_at = FormatUtil.parseStatusTime(jObj.optString("created_at", "")); 
      JSONObject jObjUser = jObj.getJSONObject("weibo_user");
      if (jObjUser != null) {
        user = new WeiboUser(jObjUser);
      }
    } catch (JSONException e) {
      LogUtil.error(TAG, e.getMessage());
    }
    
  }
  
  /**
   * Returns an empty list for a null json or a missing or non-array "weibo_statuses"; otherwise it
   * returns one status per element, in array order.
   */
  public static ArrayList<WeiboStatus> constructWeiboStatus(JSONObject json) {
    ArrayList<WeiboStatus> arrayList = new ArrayList<WeiboStatus>();
    
    if (json != null) {
      JSONArray list = json.optJSONArray("weibo_statuses");
      
      if (list != null) {
        int len = list.length(); 
        for (int i = 0; i < len; i++) {
          arrayList.add(new WeiboStatus(list.optJSONObject(i)));
        }
      }
    }
    
    return arrayList;
  }

  /**
   * Like constructWeiboStatus, but reads "weibo_favorites" and dereferences json directly, so
   * callers must pass a non-null object.
   */
  public static ArrayList<WeiboStatus> constructWeiboFavorites(JSONObject json) {
    ArrayList<WeiboStatus> arrayList = new ArrayList<WeiboStatus>();
    JSONArray list = json.optJSONArray("weibo_favorites");
    if (list != null) {
      int len = list.length(); 
      for (int i = 0; i < len; i++) {
        arrayList.add(new WeiboStatus(list.optJSONObject(i)));
      }
    }
    return arrayList;
  }
  
  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getOriginal_pic() {
    return original_pic;
  } 

  public void setOriginal_pic(String original_pic) {
    this.original_pic = original_pic;
  }

  public int getReposts_count() {
    return reposts_count;
  }

  public void setReposts_count(int reposts_count) {
    this.reposts_count = reposts_count;
  }

  public int getComments_count() {
    return comments_count;
  }

  public void setComments_count(int comments_count) {
    this.comments_count = comments_count;
  }

  public int getFavorites_count() {
    return favorites_count;
  }

  public void setFavorites_count(int favorites_count) {
    this.favorites_count = favorites_count;
  }

  public String getCreated_at() {
    return created_at;
  }

  public void setCreated_at(String created_at) {
    this.created_at = created_at;
  }

  public WeiboUser getUser() {
    return user;
  }

  public void setUser(WeiboUser user) {
    this.user = user;
  }

  public int getOriginal_pic_width() {
    return original_pic_width;
  }

  public int getOriginal_pic_height() {
    return original_pic_height;
  }

  public String getThumbnail_pic() {
    return thumbnail_pic;
  }

  public void setThumbnail_pic(String thumbnail_pic) {
    this.thumbnail_pic = thumbnail_pic;
  }
  
  public int getProgress() {
    return progress;
  }

  public void setProgress(int progress) {
    this.progress = progress;
  }
  
}
