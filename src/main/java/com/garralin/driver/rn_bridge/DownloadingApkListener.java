/*
 * Callbacks through which AutoUpdate reports progress, failure and the finished file.
 */
package com.garralin.driver.rn_bridge;

import java.io.File;

interface DownloadingApkListener {
    void downProgress(int progress);
    void fail(String  msg);
    void success(File filePath);
}
