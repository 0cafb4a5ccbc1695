/*
 * Deletes directory trees and copies a stream to its end, used by the cache code for disk
 * housekeeping.
 */
package com.cydetec.common.vr.util.cache;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

  /**
   * The flag is passed down to subdirectories too. With false, every file in the tree is deleted
   * but all directories, the root included, remain.
   */
  public static void deleteRecursively(String path, boolean deleteParent) {
    if (TextUtils.isEmpty(path)) {
      return;
    }
    File file = new File(path);
    if (!file.exists()) {
      return;
    }
    File[] files = file.listFiles();
    if (files != null) {
      for (File subFile : files) {
        if (subFile.isDirectory()) {
          deleteRecursively(subFile.getAbsolutePath(), deleteParent);
        } else {
          subFile.delete();
        }
      }
    }
    if (deleteParent) {
      file.delete();
    }
  }


  /**
   * Copies in 512-byte chunks, then closes both streams; if a read or write throws, neither is
   * closed here.
   */
  public static void copyStream(InputStream input, OutputStream output)
          throws IOException {
    int l;
    byte[] data = new byte[512];
    while (-1 != (l = input.read(data))) {
      output.write(data, 0, l);
    }
    input.close();
    output.close();
  }
}
