package com.brinedor.starcamera.camera.model;

import android.graphics.ColorMatrix;

/**
 * One filter of the table in FilterInfoManager: its id, its names and its colour transform. The
 * original has no transform.
 */
public class FilterInfo {
    public final int id;
    public final String name;
    public final String name_cn;
    public final String name_tw;
    public final ColorMatrix matrix;

    public FilterInfo(int id, String name, String name_cn, String name_tw, ColorMatrix matrix) {
        this.id = id;
        this.name = name;
        this.name_cn = name_cn;
        this.name_tw = name_tw;
        this.matrix = matrix;
    }
}
