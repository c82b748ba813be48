/*
 * Serializable photo record, built either from one JSON object or in bulk from a "photos" array.
 * The empty constructor plus the setters let callers fill one in by hand.
 */
package com.ralrorix.wandamovie.bean;

import com.ralrorix.wandamovie.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Photo implements Serializable {

  private static final long serialVersionUID = 1L;

  private static final String TAG = Photo.class.getSimpleName();

  private String id;

  private String appId;

  private String userId;

  private String url;
  
  private String commentsCount;

  public Photo() {

  }

  /**
   * Maps the JSON key "image_url" to url; commentsCount is not read here and stays null until
   * setCommentsCount is called. A missing key is logged and leaves that field and every later one
   * null.
   */
  public Photo(JSONObject obj) {
    try {
      id = obj.getString("id");
      appId = obj.getString("app_id");
      userId = obj.getString("user_id");
      url = obj.getString("image_url");
    } catch (JSONException e) {
      LogUtil.log(TAG, e.toString());
    }
  }
  
  public static ArrayList<Photo> constructPhotos(JSONObject jObject) {
    ArrayList<Photo> photos = new ArrayList<Photo>();
    try {
      // A missing "photos" key or a bad element ends the loop through the catch. The photos
      // already added are kept and returned.
      JSONArray arr = jObject.getJSONArray("photos");
      int length = arr.length();
      for (int i = 0; i < length; i++) {
        Photo photo;
        photo = new Photo(arr.getJSONObject(i));
        photos.add(photo);
      }
    } catch (JSONException e) {
      LogUtil.log(TAG, e.toString());
    }
    return photos;
  }
  
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getAppId() {
    return appId;
  }

  public String getUserId() {
    return userId;
  }
  
  public void setUrl(String url) {
    this.url = url;
  }

  public void setCommentsCount(String commentsCount) {
    this.commentsCount = commentsCount;
  }
  
  public String getUrl() {
    return url;
  }
  
  public String getCommentsCount() {
    return commentsCount;
  }
  
}
