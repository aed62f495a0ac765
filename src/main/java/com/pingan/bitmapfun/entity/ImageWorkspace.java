package com.pingan.bitmapfun.entity;

import java.io.Serializable;

/**
 * A screen's share of the memory cache: the images loaded for it are kept while it is started
 * and released when it is destroyed.
 */
public class ImageWorkspace implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;

    public ImageWorkspace(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "ImageWorkspace[" + name + "]";
    }
}
