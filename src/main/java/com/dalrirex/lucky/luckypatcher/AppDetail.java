/*
 * Holds what one card shows for one installed app: its name, package, icon, dates and size. The
 * fields start null, are filled through the setters and read back through the getters, and clone()
 * gives a shallow copy.
 */
package com.dalrirex.lucky.luckypatcher;

import android.graphics.drawable.Drawable;

/**
 * One installed app as a card shows it. The dates and the size are kept as the text shown.
 */
public class AppDetail implements Cloneable {
    private String appName;
    private String packageName;
    private Drawable appIcon;
    private String installDate;
    private String updateDate;
    private String appSize;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public String getInstallDate() {
        return installDate;
    }

    public void setInstallDate(String installDate) {
        this.installDate = installDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getAppSize() {
        return appSize;
    }

    public void setAppSize(String appSize) {
        this.appSize = appSize;
    }

    /**
     * Object.clone copies each field's reference, so the copy shares the original's Drawable,
     * while a setter called on the copy leaves the original unchanged. The class implements
     * Cloneable, so super.clone() does not actually throw the declared exception.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
