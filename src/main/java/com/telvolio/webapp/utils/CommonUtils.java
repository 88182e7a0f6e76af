package com.telvolio.webapp.utils;

/**
 * 通用工具：其方法（非空判断、状态栏、提示、网络类型、扩展名）只有一份实现，在 AppUtils
 * （isValidString、setStatusBarDarkText、showToast、getNetworkType、getFileExtension）
 */
public class CommonUtils {

    private CommonUtils() {
    }
}
