/*
 * Single-method listener that receives a File through onFileReady.
 */
package com.cydetec.common.vr.bridge2;

import java.io.File;

public interface FileCallback {

    void onFileReady(File file);
}
