/*
 * Holds one lazily built, process-wide list of filters. Each entry pairs an id and three names
 * with a colour matrix, which is either built by the two helpers or given inline. Lookups scan
 * that list.
 */
package com.brinedor.starcamera.camera.model;

import android.graphics.ColorMatrix;

import java.util.ArrayList;

/**
 * The filter table shared by both screens, in strip order. The original comes first under id
 * 10000, which both screens treat as no filter.
 */
public class FilterInfoManager {
    private static FilterInfoManager instance;
    private final ArrayList<FilterInfo> filterInfos = new ArrayList<>();

    private FilterInfoManager() {
        filterInfos.add(new FilterInfo(10000, "OR", "原图", "原圖", null));
        filterInfos.add(new FilterInfo(10001, "Mono", "黑白", "黑白", saturation(0f)));
        filterInfos.add(new FilterInfo(10002, "Sepia", "怀旧", "懷舊", new ColorMatrix(new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0})));
        // Per-channel gains: under Warm a red of 200 becomes 230 and a blue of 200 becomes 160,
        // and Cool swaps the red and blue factors.
        filterInfos.add(new FilterInfo(10003, "Warm", "暖色", "暖色", scale(1.15f, 1.0f, 0.8f)));
        filterInfos.add(new FilterInfo(10004, "Cool", "冷色", "冷色", scale(0.8f, 1.0f, 1.15f)));
        filterInfos.add(new FilterInfo(10005, "Vivid", "鲜艳", "鮮豔", saturation(1.6f)));
    }

    private static ColorMatrix saturation(float value) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(value);
        return matrix;
    }

    private static ColorMatrix scale(float red, float green, float blue) {
        ColorMatrix matrix = new ColorMatrix();
        // An alpha gain of 1 leaves transparency as it is.
        matrix.setScale(red, green, blue, 1f);
        return matrix;
    }

    /**
     * Synchronized so that two threads calling it first at the same time still build only one
     * table.
     */
    public static synchronized FilterInfoManager getInstance() {
        if (instance == null) {
            instance = new FilterInfoManager();
        }
        return instance;
    }

    /**
     * Returns the list itself, not a copy, so a caller's changes alter the shared table.
     */
    public ArrayList<FilterInfo> getFilterInfos() {
        return filterInfos;
    }

    /**
     * Returns null for an id the table does not hold.
     */
    public FilterInfo getFilterInfoById(int id) {
        for (FilterInfo filterInfo : filterInfos) {
            if (filterInfo.id == id) {
                return filterInfo;
            }
        }
        return null;
    }
}
