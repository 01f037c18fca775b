/*
 * Reads and writes a single private SharedPreferences file. Plain strings are stored by key, and
 * ignored versions are kept as one string set under IGNORED_VERSIONS.
 */
package com.zennomex.zennomex.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennomex.zennomex.common.base.BaseApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * Values kept across launches: the last join name and the versions the user chose to ignore.
 */
public class CacheUtils {
    private static final String IGNORED_VERSIONS = "ignoredVersions";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("zennomex_cache", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean isIgnoredVersion(Context context, String version) {
        // An absent set reads as empty, so nothing counts as ignored at first.
        return prefs(context).getStringSet(IGNORED_VERSIONS, new HashSet<>()).contains(version);
    }

    public static void addIgnoredVersion(Context context, String version) {
        // The set from getStringSet is copied before adding, because Android requires that set not
        // be modified in place.
        Set<String> versions = new HashSet<>(prefs(context).getStringSet(IGNORED_VERSIONS, new HashSet<>()));
        versions.add(version);
        prefs(context).edit().putStringSet(IGNORED_VERSIONS, versions).apply();
    }

    public static void clearIgnoredVersions() {
        // Takes the application instance instead of a Context, so BaseApplication.onCreate must
        // already have run.
        prefs(BaseApplication.getInstance()).edit().remove(IGNORED_VERSIONS).apply();
    }
}
