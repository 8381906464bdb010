package com.jalnoren.bbmodule.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/** Files and folders on the external storage (the SD card). */
public class SDCardUtil {

    /** The program's folder on the SD card, relative to getSDPATH(). */
    public static String JALNOREN_PATH = "com.ralbetec.jalnoren/";

    /** The SD card's root, ending in "/". */
    public static String getSDPATH() {
        return Environment.getExternalStorageDirectory().getPath() + "/";
    }

    public static boolean checkFileExist(String path) {
        return new File(path).exists();
    }

    public static boolean checkFileExist(String dir, String name) {
        return new File(dir, name).exists();
    }

    public static boolean checkDirExist(String path) {
        return new File(path).isDirectory();
    }

    public static File createDir2SDCard(String path) {
        File dir = new File(path);
        dir.mkdirs();
        return dir;
    }

    public static File createFile2SDCard(String dir, String name) throws IOException {
        File file = new File(createDir2SDCard(dir), name);
        file.createNewFile();
        return file;
    }

    public static boolean deleteFile4SDCard(String path) {
        return new File(path).delete();
    }

    public static boolean deleteFile4SDCard(String dir, String name) {
        return new File(dir, name).delete();
    }
}
