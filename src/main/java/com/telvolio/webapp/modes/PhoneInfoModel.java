/*
 * Plain holder of device facts in public fields; the ints are 0 and the strings null until someone
 * sets them.
 */
package com.telvolio.webapp.modes;

/**
 * 手机信息
 */
public class PhoneInfoModel {

    public String brand;
    public String model;
    public String manufacturer;
    public String systemVersion;
    public int sdkVersion;
    public String deviceId;
    public String operator;
    public int networkType;
    public int screenWidth;
    public int screenHeight;
}
