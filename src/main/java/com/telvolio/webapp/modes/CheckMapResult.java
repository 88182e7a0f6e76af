/*
 * The result of a map-app check: whether the app is installed and which map kind it is. Both
 * values are strings, kept exactly as the constructor received them and never changed afterwards.
 */
package com.telvolio.webapp.modes;

/**
 * 地图检测结果
 */
public class CheckMapResult {

    private String installed;
    private String mapType;

    public CheckMapResult(String installed, String mapType) {
        this.installed = installed;
        this.mapType = mapType;
    }

    public String getInstalled() {
        return installed;
    }

    public String getMapType() {
        return mapType;
    }
}
