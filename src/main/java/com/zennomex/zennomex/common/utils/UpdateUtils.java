/*
 * Fetches the JSON version file on a new thread and posts the parsed version and url to the main
 * looper. There onVersionFetched compares them with the installed versionName and the ignored set.
 * If the version is newer and not ignored, it shows a dialog on the static activity that offers to
 * update or to ignore. update checks the storage permission and either requests it or opens
 * downloadUrl through mContext. Callers must set activity and mContext before a check can show the
 * dialog or install.
 */
package com.zennomex.zennomex.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zennomex.zennomex.R;
import com.zennomex.zennomex.common.base.BaseApplication;

import org.json.JSONObject;

import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;

/**
 * 检查更新。The version file at R.string.update_url reads {"version": "1.1", "url": "..."}.
 */
public class UpdateUtils {
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    public static Activity activity;
    public static Context mContext;

    private static String downloadUrl;

    public static String getCurrentVersion() {
        Context context = BaseApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Fetches the version file off the main thread. A manual check also says when nothing is newer or it failed.
     */
    public static void updateIfNeeded(final Context context, final boolean manual) {
        // The Handler is bound to the main looper so that toasts and the dialog run on the UI
        // thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                URLConnection connection = new URL(context.getString(R.string.update_url)).openConnection();
                // A connect or read that takes longer than 5000 ms throws and ends in the catch
                // below.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                JSONObject json;
                try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
                    // The "\\A" delimiter matches only at the start of input, so next() returns
                    // the whole response as one token.
                    json = new JSONObject(in.useDelimiter("\\A").next());
                }
                // A missing key throws JSONException and is handled like a network failure.
                String version = json.getString("version");
                String url = json.getString("url");
                main.post(() -> onVersionFetched(context, version, url, manual));
            } catch (Exception e) {
                LogUtils.log("检查更新失败 " + e);
                if (manual) {
                    main.post(() -> Toast.makeText(context, "检查更新失败", Toast.LENGTH_SHORT).show());
                }
            }
        }).start();
    }

    private static void onVersionFetched(Context context, String version, String url, boolean manual) {
        // Example: a fetched "1.1" against the installed "1.0" is newer, so only the ignored set
        // can still stop the dialog.
        if (!isNewer(version, getCurrentVersion()) || CacheUtils.isIgnoredVersion(context, version)) {
            if (manual) {
                Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Kept in a static field because installUrl may run later, after the permission answer.
        downloadUrl = url;
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + version)
                .setPositiveButton("立即更新", (dialog, which) -> update())
                .setNegativeButton("忽略此版本", (dialog, which) -> CacheUtils.addIgnoredVersion(context, version))
                .show();
    }

    /** Compares dotted versions part by part; a missing part counts as 0. */
    private static boolean isNewer(String version, String current) {
        // Example: "1.10" against "1.9" compares 1 with 1, then 10 with 9, and returns true. "1.0"
        // against "1" pads the missing part with 0, so they are equal and it returns false.
        String[] a = version.split("\\.");
        String[] b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    /** Without storage permission the activity asks first and calls installUrl() on the answer. */
    private static void update() {
        if (ContextCompat.checkSelfPermission(activity, STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in the activity's onRequestPermissionsResult with request code
            // 6666.
            ActivityCompat.requestPermissions(activity, new String[]{STORAGE}, 6666);
        } else {
            installUrl();
        }
    }

    public static void installUrl() {
        // FLAG_ACTIVITY_NEW_TASK is needed when mContext is not an activity.
        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
