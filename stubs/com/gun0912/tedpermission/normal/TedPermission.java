// Stand-in for TedPermission's normal API (com.gun0912.tedpermission.normal.TedPermission), not the
// real library. check() asks nothing and shows no dialog: it checks each permission with
// Context.checkSelfPermission and calls onPermissionGranted() if all are granted, else
// onPermissionDenied(the missing ones). The denied message is ignored.
//
// Context: create() takes none. The real library keeps the application context in a ContentProvider
// declared in its own manifest; a stand-in source root cannot add manifest entries, and Robolectric
// starts providers only on first use. So check() takes the running Application from the framework,
// android.app.ActivityThread.currentApplication() (the call android.app.AppGlobals makes), called
// directly, without reflection. It is hidden API: this compiles against the android-all jar the
// build uses, not against the public SDK's android.jar. Robolectric sets the current application.
package com.gun0912.tedpermission.normal;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageManager;

import com.gun0912.tedpermission.PermissionListener;

import java.util.ArrayList;
import java.util.List;

public final class TedPermission {
    private TedPermission() {
    }

    public static Builder create() {
        return new Builder();
    }

    public static final class Builder {
        private PermissionListener listener;
        private String[] permissions = new String[0];

        private Builder() {
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setDeniedMessage(CharSequence deniedMessage) {
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public void check() {
            Context context = ActivityThread.currentApplication();
            List<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                }
            }
            if (listener == null) {
                return;
            }
            if (denied.isEmpty()) {
                listener.onPermissionGranted();
            } else {
                listener.onPermissionDenied(denied);
            }
        }
    }
}
