/*
 * Helpers for files on the SD card and elsewhere. The SD-relative methods join
 * SDCardUtil.getSDPATH(), which ends in "/", with the given path by plain concatenation, so
 * "docs/a.txt" becomes the root followed by "docs/a.txt". The other methods take a File or a full
 * path and copy, read, write or delete it, with no state shared between calls. The stream methods
 * close their streams through try-with-resources and pass any IOException on to the caller.
 */
package com.jalnoren.bbmodule.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** File helpers; paths given as relative are under the SD card's root. */
public class BBFileUtil {

    public static boolean checkFileInSdcardDir(Context context, String relativePath) {
        // True for a file and a folder alike, since only File.exists() is asked.
        return new File(SDCardUtil.getSDPATH() + relativePath).exists();
    }

    /** Makes the folder (a path ending in "/") or the empty file, with its parent folders. */
    public static File createFileToSdcardDir(Context context, String relativePath) throws IOException {
        File file = new File(SDCardUtil.getSDPATH() + relativePath);
        // A trailing "/" chooses the folder branch: "logs/" makes the folder logs and its parents,
        // while "logs/a.txt" makes logs and then the empty file a.txt. createNewFile leaves an
        // existing file as it is.
        if (relativePath.endsWith("/")) {
            file.mkdirs();
        } else {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        return file;
    }

    public static void copyURLToFile(URL source, File destination) throws IOException {
        // The destination's folders are made first so the FileOutputStream can open. The copy then
        // runs in 8192-byte chunks until read answers -1, and it overwrites an existing file.
        destination.getParentFile().mkdirs();
        try (InputStream in = source.openStream(); OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }

    public static void deleteDirectory(File directory) throws IOException {
        // Deletes depth-first: files are deleted, and subfolders are emptied by recursion, before
        // the folder itself. listFiles answers null when the path is no folder or cannot be
        // listed, and then only the final delete is tried.
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else if (!child.delete()) {
                    throw new IOException("cannot delete " + child);
                }
            }
        }
        // The exists() check counts a folder that is already gone as a success.
        if (directory.exists() && !directory.delete()) {
            throw new IOException("cannot delete " + directory);
        }
    }

    public static boolean deleteFile(String path) {
        // Answers false instead of throwing when the file is absent or cannot be deleted.
        return new File(path).delete();
    }

    public static List<String> readLines(File file, String encoding) throws IOException {
        List<String> lines = new ArrayList<String>();
        // Each line is read without its terminator, so an empty file gives an empty list. An
        // unknown encoding name fails with UnsupportedEncodingException.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        }
        return lines;
    }

    public static void writeLines(File file, String encoding, List<String> lines) throws IOException {
        // The file is truncated and each line is written followed by "\n", so readLines gives back
        // the same lines when none of them holds a line break.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), encoding)) {
            for (String line : lines) {
                writer.write(line);
                writer.write("\n");
            }
        }
    }

    public static void writeStringToFile(File file, String data) throws IOException {
        // Replaces the file's whole contents with the UTF-8 bytes of data.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        }
    }
}
