/*
 * Plain mutable holder for a version name and an integer version code, read and written through
 * getters and setters without checks; unset fields stay null and 0.
 */
package com.soltefen.youmengcustomer.crossriderunion.javabean;

/**
 * 当前安装的版本
 */
public class ApkVersionInfo {
    private String versionName;
    private int versionCode;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
