/*
 * Computes MD5 digests of strings as hex text. The md5 method gives uppercase output, while md5Hex
 * lets the caller choose the case.
 */
package com.cydetec.common.vr.util.cache;

import java.security.MessageDigest;

public class Md5Utils {

  public static String md5(String key) {
    return md5Hex(key, true);
  }

  /**
   * Hashes bytes in the platform default charset. Any failure, including a null source, is printed
   * and returns "".
   */
  public static String md5Hex(String source, boolean isUpperCase) {
    String hexString = "";
    try {
      MessageDigest messageDigest = MessageDigest.getInstance("MD5");
      messageDigest.update(source.getBytes());
      hexString = bytesToHex(messageDigest.digest(), isUpperCase);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return hexString;
  }

  public static String bytesToHex(byte[] bytes, boolean isUpperCase) {
    StringBuffer md5str = new StringBuffer();
    // 把数组每一字节换成16进制连成md5字符串
    int digital;
    for (int i = 0; i < bytes.length; i++) {
      // Bytes are signed, so adding 256 maps -1 to 255 ("ff"). Values under 16 get a leading "0",
      // e.g. 10 → "0a", keeping two characters per byte.
      digital = bytes[i];
      if (digital < 0) {
        digital += 256;
      }
      if (digital < 16) {
        md5str.append("0");
      }
      md5str.append(Integer.toHexString(digital));
    }

    if (isUpperCase) {
      return md5str.toString().toUpperCase();
    } else {
      return md5str.toString().toLowerCase();
    }
  }
}
