/*
 * Reports granted permissions by request code, or the list denied with it.
 */
package com.telvolio.webapp.browser.listeners;

import java.util.List;

public interface PermissionListener {

    void onGranted(int code);

    void onDenied(List<String> permissions, int code);
}
