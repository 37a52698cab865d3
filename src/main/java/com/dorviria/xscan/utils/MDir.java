package com.dorviria.xscan.utils;

/**
 * Folder names under the app's files dir, for FileUtil.getDir.
 */
public interface MDir {
    String mn = "mn";
    String mn_images = "mn_images";
    String mn_faces = "mn_faces";
}
