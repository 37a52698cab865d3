package com.dorviria.xscan.utils;

import com.dorviria.xscan.app.MAppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files of the SDK, kept in folders under the app's files dir.
 */
public class FileUtil {

    /**
     * The folder of that name under the app's files dir, made if missing.
     */
    public static File getDir(String dirName) {
        File dir = new File(MAppContext.getContext().getFilesDir(), dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getFile(String dirName, String fileName) {
        return new File(getDir(dirName), fileName);
    }

    public static File newFile(String path) {
        return new File(path);
    }

    public static byte[] readBytes(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) break;
                read += n;
            }
            return data;
        } finally {
            Utils.closeStream(in);
        }
    }

    /**
     * Returns false when the file cannot be written.
     */
    public static boolean writeBytes(byte[] data, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (IOException e) {
            Logger.e("write failed", file, e);
            return false;
        } finally {
            Utils.closeStream(out);
        }
    }

    /**
     * Deletes the folder with everything in it.
     */
    public static boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete();
    }
}
