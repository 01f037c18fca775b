/*
 * Handles JPush broadcasts: logs the registration ID and custom messages. A tapped notification
 * becomes either an in-app broadcast or a launch of the app, carrying the URL from the
 * notification's JSON extra.
 */
package com.zennomex.zennomex.features.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.zennomex.zennomex.common.utils.LogUtils;
import com.zennomex.zennomex.common.utils.SystemUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

    private String TAG = "[pushreceiver]";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Logged on every broadcast, whatever its action, whenever the ID is non-empty.
        String registrationId = JPushInterface.getRegistrationID(context);
        if (registrationId != null && registrationId.length() > 0) {
            LogUtils.info("registration id is " + registrationId);
        }
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // Stays null when the notification has no extra or the extra is not valid JSON.
            String url = null;
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            if (extra != null) {
                try {
                    JSONObject jsonObject = new JSONObject(extra);
                    url = jsonObject.optString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            LogUtils.log("PushReceiver点击了通知栏");
            LogUtils.log("url:" + url);
            // A process in the foreground receives the URL as a plain string extra under appurl.
            if (SystemUtils.isAppOnForeground(context)) {
                LogUtils.log("进程还在，直接转发请求" + url);
                Intent forwardIntent = new Intent("BROADCAST_NOTIFICATION_OPENED");
                forwardIntent.putExtra("appurl", url);
                context.sendBroadcast(forwardIntent);
            } else {
                // Launches the app of package com.zennomex.meet; the new-task flag is required
                // when starting an activity from a receiver context.
                Intent mainAppIntent = context.getPackageManager().getLaunchIntentForPackage("com.zennomex.meet");
                mainAppIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle args = new Bundle();
                args.putString("appurl", url);
                // Here appurl holds a Bundle that itself holds the URL string under appurl, so the
                // launched activity must read it one level deeper than the foreground broadcast.
                mainAppIntent.putExtra("appurl", args);
                context.startActivity(mainAppIntent);
            }
        } else if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            LogUtils.info("[JPushReceiver] 接收Registration Id : " + regId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            LogUtils.info("[JPushReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
        }
    }
}
