// Stand-in for the permission library TedPermission (normal flavour), which no registry here
// serves: only the members the app calls, written from those calls.
package com.gun0912.tedpermission.normal;

/**
 * A permission request being built; the app only names the permissions.
 */
public class TedPermission {
    private String[] permissions = new String[0];

    public static TedPermission create() {
        return new TedPermission();
    }

    /**
     * Only stores the names. Unlike the library, nothing here ever asks the user for these
     * permissions.
     */
    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }
}
