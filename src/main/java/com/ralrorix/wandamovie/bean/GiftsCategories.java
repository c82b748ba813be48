/*
 * Parses a gift category's id and name from JSON as strings, and builds the category list that
 * GiftsCategoriesAdapter shows.
 */
package com.ralrorix.wandamovie.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 礼物分类, as gifts/categories.json returns them ({"categories":[{"id":..,"name":..}]}).
 */
public class GiftsCategories {

    private String id;
    private String name;

    public GiftsCategories(JSONObject obj) {
        // optString gives an empty string for a missing key, so id and name are never null.
        id = obj.optString("id");
        name = obj.optString("name");
    }

    /**
     * Empty for a null json or a missing array.
     */
    public static ArrayList<GiftsCategories> constructGiftsCategories(JSONObject json) {
        ArrayList<GiftsCategories> list = new ArrayList<GiftsCategories>();
        JSONArray arr = json == null ? null : json.optJSONArray("categories");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                // One category per array element, in order.
                list.add(new GiftsCategories(arr.optJSONObject(i)));
            }
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
