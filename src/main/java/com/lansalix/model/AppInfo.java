/*
 * Holds one installed application's display label, icon and package name as plain get/set fields
 * with no validation. Each field stays null until its setter is called.
 */
package com.lansalix.model;

import android.graphics.drawable.Drawable;

/**
 * An installed application: label, icon and package name.
 */
public class AppInfo {

    private String appLabel;
    private Drawable appIcon;
    /**
     * This is the package name; the other two fields are what the user sees.
     */
    private String pkgName;

    public String getAppLabel() {
        return appLabel;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
