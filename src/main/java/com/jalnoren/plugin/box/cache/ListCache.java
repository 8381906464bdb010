/*
 * Keeps two string-to-string maps on disk through CacheStore, stored as "elist" and "ilist" under
 * the app root directory. The elist map is never held in memory: saveEntry reloads the whole file,
 * changes one key and writes it back, and getEntry reloads it on every read. The ilist map is read
 * once into the static ilistCache by loadIList (also reached through loadAll), and getIListValue
 * and putIListValue work on that shared map. Until loadIList has succeeded, ilistCache is still
 * null when those two accessors pass it on.
 */
package com.jalnoren.plugin.box.cache;

import android.text.TextUtils;

import com.jalnoren.app.AppConfig;
import com.jalnoren.core.CacheStore;
import com.jalnoren.core.ExternalFileUtil;
import com.jalnoren.core.FileUtil;
import com.jalnoren.core.Logger;

import java.util.HashMap;

/**
 * 游戏列表数据持久化
 */
public class ListCache {
    /**
     * Created lazily in getInstance and then shared by every caller.
     */
    private static ListCache instance;
    /**
     * elist
     */
    private String eListFile;
    /**
     * ilist
     */
    private String iListFile;
    /**
     * ilist数据内容
     */
    private static HashMap<String, String> ilistCache;

    private ListCache() {
        eListFile = AppConfig.AppPaths.rootDir + "elist";
        iListFile = AppConfig.AppPaths.rootDir + "ilist";
    }

    /**
     * The first null check skips the lock once the instance exists. The second check, made under
     * the lock, stops two threads that both saw null from each building an instance.
     */
    public static ListCache getInstance() {
        if (instance == null) {
            synchronized (ListCache.class) {
                if (instance == null) {
                    instance = new ListCache();
                }
            }
        }
        return instance;
    }

    /**
     * 载入所有列表文件
     */
    public void loadAll() {
        loadEList();
        loadIList();
    }

    /**
     * 载入elist
     */
    public void loadEList() {
        // On any failure the elist file is deleted, so the next load finds it missing and writes a
        // fresh empty map.
        try {
            // 检查是否存在eList文件
            createListIfMissing("elist", eListFile);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("elist文件异常");
            deleteListFile(eListFile);
        }
    }

    /**
     * 载入iList
     */
    public void loadIList() {
        // On failure ilistCache keeps its previous value, which is null on the first run, and the
        // file is deleted so the next load starts empty.
        try {
            // 检查是否存在iList文件
            ilistCache = readList("ilist", iListFile);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("ilist文件异常");
            deleteListFile(iListFile);
        }
    }

    /**
     * 打开列表文件
     */
    private HashMap<String, String> readList(String list, String listPath) throws Exception {
        HashMap<String, String> cache;
        // On first use an empty map is saved, and that same map object is returned. Later runs
        // load the map from disk instead.
        if (!ExternalFileUtil.exists(AppConfig.AppPaths.rootDir, list)) {// 首次打开
            cache = new HashMap<>();
            CacheStore.getInstance().saveMap(listPath, cache);
        } else {// 读取文件数据到内存
            cache = CacheStore.getInstance().loadMap(listPath);
        }
        return cache;
    }

    /**
     * 检查是否存在文件，不存在则新文件
     */
    private void createListIfMissing(String list, String listPath) throws Exception {
        // Makes the same existence check as readList but reads nothing back, because elist is
        // loaded fresh on each access.
        if (!ExternalFileUtil.exists(AppConfig.AppPaths.rootDir, list)) {// 首次打开
            HashMap<String, String> cache = new HashMap<>();
            CacheStore.getInstance().saveMap(listPath, cache);
        }
    }

    /**
     * elist写操作，直接持久化
     */
    public void saveEntry(String key, String value) {
        try {
            // Each write is a full read-modify-write of the file. A null load is treated as empty,
            // so the first entry can still be saved. Errors are only logged, and no exception
            // reaches the caller.
            HashMap<String, String> map = CacheStore.getInstance().loadMap(eListFile);
            if (map == null) {
                map = new HashMap<>();
            }
            map.put(key, value);
            CacheStore.getInstance().saveMap(eListFile, map);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * elist读操作
     */
    public String getEntry(String key) {
        try {
            HashMap<String, String> eListMap = CacheStore.getInstance().loadMap(eListFile);
            // Returns "" for an empty or null key, a null map, an absent key or any error. For
            // example, with {x:"1"} stored, getEntry("x") gives "1" and getEntry("y") gives "".
            if (!TextUtils.isEmpty(key) && eListMap != null) {
                String value = eListMap.get(key);
                if (value != null) {
                    return value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void deleteListFile(String file) {
        FileUtil.deleteFile(file);
    }

    // 以下操作为ilist缓存内容

    /**
     * 获取从cache中获取值
     */
    public String getIListValue(String key) {
        // Reads only the in-memory ilist map loaded by loadIList; this method does not touch the
        // disk.
        return CacheStore.getInstance().getValue(key, ilistCache);
    }

    /**
     * 将值插入到cache中
     */
    public void putIListValue(String key, String value) {
        // Passes CacheStore both the ilist path and the same static map that getIListValue reads.
        CacheStore.getInstance().putValue(key, value, iListFile, ilistCache);
    }
}
