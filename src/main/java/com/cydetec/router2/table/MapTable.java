/*
 * Maps URL path keys to targets, where a stored key ending in '*' matches every path that begins
 * with the text before that '*'. Anything after '?' is dropped on both insert and search. Both
 * public methods are synchronized, because the shared lookup can also remove entries during an
 * insert.
 */
package com.cydetec.router2.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapTable<T> implements RouteTable<T> {
  /**
   * 全匹配
   */
  private static final char ANY_DATA = '*';

  private HashMap<String, T> table;

  public synchronized void insert(String url, T target) {
    if (table == null) {
      table = new HashMap<>();
    }

    int end = url.indexOf("?");
    if (end == -1) {
      end = url.length();
    }
    int index = url.substring(0, end).indexOf(ANY_DATA);
    String key = url.substring(0, index == -1 ? end : index + 1);
    // Nothing is added when an existing exact or wildcard key already matches, so the first
    // registration wins.
    if (search(key, true) == null) {
      table.put(key, target);
    }
  }

  public synchronized T search(String url) {
    int end = url.indexOf("?");
    if (end == -1) {
      end = url.length();
    }
    return search(url.substring(0, end), false);
  }

  private T search(String s, boolean isInsert) {
    if (s == null || s.length() == 0 || table == null) {
      return null;
    }

    List<String> keys = new ArrayList<>(table.keySet());
    for (int k = keys.size() - 1; k >= 0; k--) {
      String key = keys.get(k);
      boolean equals = false;
      int i = 0;
      int lengthKey = s.length();
      int lengthTar = key.length();
      while (i < lengthKey && i < lengthTar) {
        char codeT = s.charAt(i);
        char codeR = key.charAt(i);
        if (codeR == ANY_DATA) {
          return table.get(key);
        } else if (codeT != ANY_DATA || !isInsert) {
          if (codeT != codeR) {
            equals = false;
            break;
          } else {
            equals = true;
          }
        } else {
          // On insert, a stored key with an ordinary character where the new key has its '*' is
          // removed, so the wildcard replaces narrower routes.
          table.remove(key);
        }
        i++;
      }
      if (lengthKey == lengthTar && equals) {
        return table.get(key);
      }
    }
    return null;
  }

  @Override
  public String toString() {
    return String.valueOf(table != null ? table.size() : 0);
  }
}
