/*
 * Stand-in for XXPermissions (com.hjq.permissions, not served): the headless fragment that asks
 * for permissions in an activity. Special permissions go through their settings pages first, then
 * the runtime ones through the system dialog; the callback gets the outcome and the fragment
 * leaves.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public final class PermissionFragment extends Fragment {
    private static final int REQUEST_SETTINGS = 1025;
    private static final int REQUEST_RUNTIME = 1026;

    private final List<String> pendingSpecial = new ArrayList<>();
    private List<String> asked;
    private OnPermissionCallback callback;
    private OnPermissionPageCallback pageCallback;

    static void request(Activity activity, List<String> permissions, OnPermissionCallback callback,
                        OnPermissionPageCallback pageCallback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.asked = permissions;
        fragment.callback = callback;
        fragment.pageCallback = pageCallback;
        activity.getFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (asked == null) {
            // made again by the system after the process died: nobody waits for it
            leave();
            return;
        }
        if (pageCallback != null) {
            startActivityForResult(XXPermissions.settingsIntent(getActivity(), asked.get(0)), REQUEST_SETTINGS);
            return;
        }
        for (String permission : XXPermissions.denied(getActivity(), asked)) {
            if (XXPermissions.isSpecial(permission)) {
                pendingSpecial.add(permission);
            }
        }
        next();
    }

    private void next() {
        if (!pendingSpecial.isEmpty()) {
            startActivityForResult(XXPermissions.settingsIntent(getActivity(), pendingSpecial.remove(0)), REQUEST_SETTINGS);
            return;
        }
        List<String> runtime = new ArrayList<>();
        for (String permission : XXPermissions.denied(getActivity(), asked)) {
            if (!XXPermissions.isSpecial(permission)) {
                runtime.add(permission);
            }
        }
        if (runtime.isEmpty()) {
            finish();
        } else {
            requestPermissions(runtime.toArray(new String[0]), REQUEST_RUNTIME);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SETTINGS) {
            return;
        }
        if (pageCallback != null) {
            boolean granted = XXPermissions.denied(getActivity(), asked).isEmpty();
            OnPermissionPageCallback page = pageCallback;
            leave();
            if (granted) {
                page.onGranted();
            } else {
                page.onDenied();
            }
            return;
        }
        next();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_RUNTIME) {
            finish();
        }
    }

    private void finish() {
        Activity activity = getActivity();
        List<String> denied = XXPermissions.denied(activity, asked);
        List<String> granted = new ArrayList<>(asked);
        granted.removeAll(denied);
        boolean never = !denied.isEmpty();
        for (String permission : denied) {
            if (XXPermissions.isSpecial(permission) || activity.shouldShowRequestPermissionRationale(permission)) {
                never = false;
            }
        }
        OnPermissionCallback result = callback;
        leave();
        if (!granted.isEmpty()) {
            result.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            result.onDenied(denied, never);
        }
    }

    private void leave() {
        callback = null;
        pageCallback = null;
        if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
