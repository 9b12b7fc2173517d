package com.dralenia.peig.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * To check if Peig client is running on mobile device.
 *
 */
public final class PackageServiceUtils {

    // static fields
    /** Logging */
    private static final String LOG_TAG = PackageServiceUtils.class
            .getSimpleName();

    // static methods

    /**
     * Return true if package is installed in the system
     *
     * @param packagename
     *            a name of package
     * @param context
     *            a context invoking this method
     * @return true if package is installed otherwise false
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean installed = true;
        try {
            // GET_ACTIVITIES is requested, but only the lookup's success matters.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            Log.d(LOG_TAG, "Package " + packagename + " is installed.");
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(LOG_TAG, "Package " + packagename + " is not installed.");
            // Only NameNotFoundException means absent; other exceptions propagate.
            installed = false;
        }

        return installed;
    }

    /**
     * Check if given resource key exist in the string set file (i.e. string.xml)
     *
     * @param resource
     *            a resource name to find
     * @param context
     *            a context to check
     * @return true if exists otherwise false
     */
    public static boolean existStringResource(String resource, Context context) {
        // check if resource exist in context
        int resourceId = context.getResources().getIdentifier(resource,
                "string", context.getPackageName());

        // getIdentifier returns 0 when no string resource with that name exists in the caller's
        // package.
        if (resourceId != 0) {
            return true;
        }

        return false;
    }

    /**
     * Return a string value of given resource if exist, null otherwise.
     *
     * @param resource
     *            a resource name to find
     * @param context
     *            a context holding given resource
     * @return a resource value, or null if resource was not found
     */
    public static String findStringResource(String resource, Context context) {
        // check if resource exist in context
        int resourceId = context.getResources().getIdentifier(resource,
                "string", context.getPackageName());

        // check if exist
        if (resourceId != 0) {
            // get a value
            return context.getResources().getString(resourceId);
        }

        // Returned null means missing; an existing empty string is returned as is.
        return null;
    }

    /**
     * Return the target package name defined in the string resources.
     *
     * @param context
     *            a context to check
     * @return a package name, or null if not found.
     */
    public static String findTargetPackage(Context context) {
        // Looks up the "target_package" string in the calling context's own package resources, not
        // in the Peig application.
        return findStringResource("target_package", context);
    }
}
