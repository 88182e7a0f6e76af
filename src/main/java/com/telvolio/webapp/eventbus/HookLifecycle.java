/*
 * Callbacks a host forwards from its activity or fragment lifecycle, plus the EventBus entry
 * point. The boolean results tell the host whether a request code was consumed.
 */
package com.telvolio.webapp.eventbus;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.telvolio.webapp.modes.EventBusMessage;

/**
 * Activity / Fragment 的生命周期钩子，同时是 EventBus 的订阅者
 */
public interface HookLifecycle {

    void onCreateActivity(Activity activity);

    void onCreateFragment(Fragment fragment);

    /**
     * @return true 表示已处理
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * @return true 表示已处理
     */
    boolean onActivityResutlForPermission(int requestCode, String[] permissions, int[] grantResults);

    void onDestory();

    void resume();

    void onStop();

    void onEventMainThread(EventBusMessage message);
}
