/*
 * Works out a MIME type from a URL's file extension by parsing the URL text, then looks it up in
 * Android's MimeTypeMap. Android returns null for unknown extensions, and the two lookup methods
 * pass that null straight back.
 */
package com.cydetec.common.vr.util.cache;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

public class MimeUtils {

  public static String getFileExtensionFromUrl(String url) {
    String fileExtension = url.toLowerCase();
    if (!TextUtils.isEmpty(fileExtension)) {
      int fragment = fileExtension.lastIndexOf('#');
      // The index must be greater than 0, so a "#" or "?" at position 0 is not treated as a
      // separator and stays in the text.
      if (fragment > 0) {
        fileExtension = fileExtension.substring(0, fragment);
      }

      int query = fileExtension.lastIndexOf('?');
      if (query > 0) {
        fileExtension = fileExtension.substring(0, query);
      }

      int filenamePos = fileExtension.lastIndexOf('/');
      String filename =
              0 <= filenamePos ? fileExtension.substring(filenamePos + 1) : fileExtension;

      if (!filename.isEmpty()) {
        int dotPos = filename.lastIndexOf('.');
        if (0 <= dotPos) {
          return filename.substring(dotPos + 1);
        }
      }
    }
    return "";
  }

  public static String getMimeTypeFromUrl(String url) {
    String mimeType = null;
    String ext = getFileExtensionFromUrl(url);
    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    return mimeType;
  }

  public static String getMimeTypeFromExtension(String ext) {
    String mimeType = null;
    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    return mimeType;
  }
}
