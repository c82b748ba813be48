/*
 * Parses the "gifts" array of a JSON response in one of two ways: as a flat list of Gift objects,
 * or grouped into one UserGifts per gift id with a count of repeats. Both builders log parse
 * failures and return a list, possibly empty, instead of throwing.
 */
package com.ralrorix.wandamovie.bean;

import com.ralrorix.wandamovie.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gift {

  private static final String TAG = Gift.class.getSimpleName();

  private String id;

  private String appId;

  private String categoryId;

  private String name;

  private String cost;

  private String imageUrl;

  /**
   * Reads six string keys in order; the first missing one is logged, and it and all later fields
   * stay null.
   */
  public Gift(JSONObject obj) {
    try {
      id = obj.getString("id");
      appId = obj.getString("app_id");
      categoryId = obj.getString("category_id");
      name = obj.getString("name");
      cost = obj.getString("cost");
      imageUrl = obj.getString("image_url");
    } catch (JSONException e) {
      LogUtil.log(TAG, e.toString());
    }
  }

  /**
   * Groups gifts by id through a HashMap, so the result follows the map's order, not the array's.
   * For example, ids a, b, a give two entries: a with count 2 and b with count 1.
   */
  public static ArrayList<UserGifts> constructUserGifts(JSONObject jObject) {
    ArrayList<UserGifts> gifts = new ArrayList<UserGifts>();
    HashMap<String, UserGifts> giftsHash = new HashMap<String, UserGifts>();
    try {
      JSONArray arr = jObject.getJSONArray("gifts");
      int length = arr.length();
      for (int i = 0; i < length; i++) {
        Gift gift = new Gift(arr.getJSONObject(i));
        if (giftsHash.containsKey(gift.getId())) {
          int count = giftsHash.get(gift.getId()).getCount();
          giftsHash.get(gift.getId()).setCount(++count);
        } else {
          UserGifts newGift = new UserGifts();
          newGift.setGiftUrl(gift.getImageUrl());
          newGift.setCount(1);
          newGift.setId(gift.getId());
          giftsHash.put(gift.getId(), newGift);
        }
      }
      // Runs only when every element has parsed; a failure partway through drops all groups built
      // so far and returns an empty list.
      gifts.addAll(giftsHash.values());
    } catch (JSONException e) {
      LogUtil.log(TAG, e.toString());
    }
    return gifts;
  }

  public static ArrayList<Gift> constructGift(JSONObject jObject) {
    ArrayList<Gift> gifts = new ArrayList<Gift>();
    try {
      JSONArray arr = jObject.getJSONArray("gifts");
      // isNull(0) is true for an empty array or a JSON null first element; in either case the loop
      // is skipped and the list stays empty.
      if (!arr.isNull(0)) {
        int length = arr.length();
        for (int i = 0; i < length; i++) {
          Gift gift = new Gift(arr.getJSONObject(i));
          gifts.add(gift);
        }
      }
    } catch (JSONException e) {
      LogUtil.log(TAG, e.toString());
    }
    return gifts;
  }

  public String getId() {
    return id;
  }

  public String getAppId() {
    return appId;
  }

  public String getCategoryId() {
    return categoryId;
  }

  public String getName() {
    return name;
  }

  public String getCost() {
    return cost;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  @Override
  public String toString() {
    return "Gifts [id=" + id + ", appId=" + appId + ", categoryId="
        + categoryId + ", name=" + name + ", cost=" + cost + ", imageUrl="
        + imageUrl + "]";
  }

}
