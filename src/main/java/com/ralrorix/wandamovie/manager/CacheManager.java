/*
 * Process-wide cache that maps a keyword to a fixed-size array of Buzz slots. getAlbums returns
 * the stored array itself.
 */
package com.ralrorix.wandamovie.manager;

import com.ralrorix.wandamovie.bean.Buzz;

import java.util.Hashtable;

/**
 *Cache Manager <br>
 */
public class CacheManager {

  private static CacheManager instance;

  private Hashtable<String, Buzz[]> albumHash;

  private CacheManager() {
    init();
  }

  public void init() {
    albumHash = new Hashtable<String, Buzz[]>();
  }

  public void clear() {
    albumHash.clear();
  }

  public synchronized static CacheManager getInstance() {
    if (instance == null) {
      instance = new CacheManager();
    }
    return instance;
  }

  public Buzz[] getAlbums(String keyword) {
    return albumHash.get(keyword);
  }

  /**
   * Replaces any existing array for the keyword, discarding slots already filled.
   */
  public void setAlbums(String keyword, int nums) {
    Buzz[] album = new Buzz[nums];
    albumHash.put(keyword, album);
  }

  /**
   * Silently skips the write when the keyword has no array or the index is at or past its length.
   */
  public void addAlbum(String keyword, int index, Buzz buzz) {
    Buzz[] tmp = albumHash.get(keyword);
    if (tmp != null && index < tmp.length) {
      tmp[index] = buzz;
    }
  }

}
