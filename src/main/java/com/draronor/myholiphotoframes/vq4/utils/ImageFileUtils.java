package com.draronor.myholiphotoframes.vq4.utils;

import android.os.Environment;

import java.io.File;

public class ImageFileUtils {
    /**
     * The folder named after the app on external storage, where the camera also writes.
     */
    public static File getAppDirectory(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    /**
     * A new JPEG file named after the app in its folder, which is made when missing. Returns null
     * when the folder can't be made.
     */
    public static File createOutputFile(String name) {
        File directory = getAppDirectory(name);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            return null;
        }
        return new File(directory, name + "_" + System.currentTimeMillis() + ".jpg");
    }
}
