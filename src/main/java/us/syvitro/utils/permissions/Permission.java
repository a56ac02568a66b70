package us.syvitro.utils.permissions;

import android.Manifest;

/**
 * Runtime permissions the app checks. toString gives the Android permission name.
 */
public enum Permission {
    WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    private final String permission;

    Permission(String permission) {
        this.permission = permission;
    }

    @Override
    public String toString() {
        return permission;
    }
}
