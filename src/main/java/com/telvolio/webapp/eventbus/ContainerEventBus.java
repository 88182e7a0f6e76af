/*
 * Links a ContainerFragment to the default EventBus and turns two string events into fragment
 * navigation. onCreateFragment stores the fragment the handler relies on and registers, and
 * onDestory unregisters, so the two calls must be paired. Messages are delivered on the main
 * thread. A "new_fragment" event pushes a WebFragment for the message's url, and
 * "pop_stack_with_reload" pops one entry and flags the container for reload. The other lifecycle
 * hooks do nothing, and both result callbacks return false.
 */
package com.telvolio.webapp.eventbus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.telvolio.webapp.activity.MainActivity;
import com.telvolio.webapp.fragment.WebFragment;
import com.telvolio.webapp.fragment.ContainerFragment;
import com.telvolio.webapp.modes.EventBusMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContainerEventBus implements HookLifecycle {

    private ContainerFragment fragment;

    public boolean isRegist() {
        return EventBus.getDefault().isRegistered(this);
    }

    public void onCreateActivity(Activity activity) {

    }

    public void onCreateFragment(Fragment fragment) {
        // The field is set before registering so any event delivered afterwards finds it; a
        // fragment that is not a ContainerFragment throws ClassCastException.
        this.fragment = (ContainerFragment) fragment;
        EventBus.getDefault().register(this);
    }

    public void onStop() {

    }

    public void onDestory() {
        // Without this call EventBus keeps holding this subscriber, and through it the fragment.
        EventBus.getDefault().unregister(this);
    }

    public void resume() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusMessage eventBusMessage) {
        if (eventBusMessage != null) {
            String action = eventBusMessage.event;
            // Null or empty event is ignored, as is any unknown action.
            if (TextUtils.isEmpty(action))
                return;
            switch (action) {
                case "new_fragment":
                    Bundle bundle = new Bundle();
                    // The payload must be a String url or the cast throws; the newFragment flag is
                    // passed to the WebFragment.
                    bundle.putString("url", (String) eventBusMessage.getObject());
                    bundle.putBoolean("newFragment", true);
                    Fragment newfragment = WebFragment.newInstance();
                    newfragment.setArguments(bundle);
                    fragment.pushFragment(newfragment);
                    break;
                case "pop_stack_with_reload":
                    final MainActivity activity = (MainActivity) fragment.getActivity();
                    // The count is read from the activity's current fragment's child manager,
                    // which is also the one popped below.
                    int count = activity.getCurrentFragment().getChildFragmentManager()
                            .getBackStackEntryCount();
                    // With an empty back stack nothing is popped and needReload keeps its old
                    // value.
                    if (count > 0) {
                        fragment.needReload = true;
                        activity.getCurrentFragment().getChildFragmentManager().popBackStack();
                    }
                    break;
            }
        }
    }


    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false reports that this hook did not handle the result.
        return false;
    }

    public boolean onActivityResutlForPermission(int requestCode, String[] permissions, int[] grantResults) {
        return false;
    }

}
