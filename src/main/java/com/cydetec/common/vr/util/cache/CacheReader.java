/*
 * Opens the cached body of a URL from an HTTP cache directory, choosing between a raw and a
 * gunzipping stream from the stored headers. Both the header file and the body file must exist, or
 * null comes back. The caller owns the returned stream and must close it.
 */
package com.cydetec.common.vr.util.cache;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;

import okio.ByteString;
import okio.GzipSource;
import okio.Okio;
import okio.Source;

public class CacheReader {

  private static final int STATE_PLAIN = 0;
  private static final int STATE_GZIP = 1;

  public static InputStream openCachedStream(File cacheDir, String url) {
    if (TextUtils.isEmpty(url)) {
      return null;
    }
    // "<md5>.0" holds the cached headers, "<md5>.1" the cached body
    String key = ByteString.encodeUtf8(url.toString()).md5().hex();
    File file = new File(cacheDir.getAbsolutePath(), key + ".0");
    File file1 = new File(cacheDir.getAbsolutePath(), key + ".1");
    if (file != null && file.exists() && file1 != null && file1.exists()) {
      try {
        BufferedReader br = new BufferedReader(new FileReader(file), 1024);
        String line = "";
        int STATE = STATE_PLAIN;
        // The scan stops at the first header line that contains both "Content-Encoding" and
        // "gzip"; with no such line the body is returned as plain bytes.
        while ((line = br.readLine()) != null) {
          if (line.contains("Content-Encoding") && line.contains("gzip")) {
            STATE = STATE_GZIP;
            break;
          }
        }
        br.close();

        InputStream fis = new FileInputStream(file1);
        if (STATE == STATE_PLAIN) {
          return fis;
        } else {
          Source source = Okio.source(fis);
          GzipSource gzipSource = new GzipSource(source);
          return Okio.buffer(gzipSource).inputStream();
        }

      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      return null;
    }
    return null;
  }
}
