/*
 * Loads channels from five parallel resource arrays into a singleton and serves lookups by
 * position or by keyword. init must run first; until then getSize returns 0 and both getOne
 * methods return null. Calling init again rebuilds the list from scratch.
 */
package com.ralrorix.wandamovie.manager;

import android.content.Context;
import android.content.res.Resources;

import com.ralrorix.wandamovie.bean.Channel;

import java.util.ArrayList;

public class ChannelManager {

  private static ChannelManager instance;

  private ArrayList<Channel> list;

  private ChannelManager() {

  }

  public synchronized static ChannelManager getInstance() {
    if (instance == null) {
      instance = new ChannelManager();
    }
    return instance;

  }

  /**
   * Resolves the resource arrays by name at run time with getIdentifier. The keyword array sets
   * the channel count, so the title, icon, type and id arrays must each have at least that many
   * entries. Each icon string is then resolved to a drawable id in the package.
   */
  public void init(Context context) {
    list = new ArrayList<Channel>();
    Resources resources = context.getResources();
    String pkgName = context.getPackageName();
    int keywordId = resources.getIdentifier("channel_list", "array", pkgName);
    int titleId = resources.getIdentifier("channel_title_list", "array",
        pkgName);
    int iconId = resources
        .getIdentifier("channel_icon_list", "array", pkgName);
    int typeId = resources
        .getIdentifier("channel_type_list", "array", pkgName);
    int cid =resources
        .getIdentifier("channel_id_list", "array", pkgName);
    String[] keywordStr = resources.getStringArray(keywordId);
    String[] titleStr = resources.getStringArray(titleId);
    String[] iconStr = resources.getStringArray(iconId);
    int[] typeInt = resources.getIntArray(typeId);
    int[] idInt = resources.getIntArray(cid);
    for (int i = 0; i < keywordStr.length; i++) {
      Channel channel = new Channel();
      channel.setId(idInt[i]);
      channel.setKeyword(keywordStr[i]);
      channel.setTitle(titleStr[i]);
      channel.setIconId(resources.getIdentifier(iconStr[i], "drawable",
          pkgName));
      channel.setType((typeInt[i]));
      list.add(channel);
    }
  }

  public int getSize() {
    return list != null ? list.size() : 0;
  }

  public Channel getOne(int index) {
    return index > -1 && index < getSize() ? list.get(index) : null;
  }

  /**
   * Linear search that returns the first channel whose keyword equals the argument; channels with
   * a null keyword are skipped.
   */
  public Channel getOne(String keyword) {
    if (keyword != null && list != null) {
      for (int i = 0; i < list.size(); i++) {
        Channel ch = list.get(i);
        if (ch.getKeyword() != null && ch.getKeyword().equals(keyword)) {
          return ch;
        }
      }
    }
    return null;
  }
}
