/*
 * Drives the app's push receiver with the intents the push client sends, after faking the one
 * running process and its importance through Robolectric's ActivityManager shadow. An opened
 * notification should be re-broadcast with its url while the app is in the foreground, and should
 * start SplashActivity with the url in a bundle while it is in the background. Registration ids
 * and custom messages should be logged under the tag "zennomex".
 */
package com.zennomex.zennomex;

import static android.app.ActivityManager.RunningAppProcessInfo.*;
import static cn.jpush.android.api.JPushInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.Collections;

/** Push broadcasts sent as the push client sends them, to the manifest's receiver. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    /**
     * The shadow records every broadcast and activity start made during a test, so list indices
     * and getNextStartedActivity results depend on the order of pushes.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    /**
     * Sets the single process to the given importance, sends the push, then idles the main looper
     * so the receiver has run before any assertion.
     */
    private void push(int importance, String action, String key, String value) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = "com.zennomex.meet";
        process.importance = importance;
        ActivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
        // Each call replaces the whole process list, so only the latest importance is seen.
        shadowOf(manager).setProcesses(Collections.singletonList(process));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra(key, value));
        ScreenTestSupport.idle();
    }

    @Test
    public void openedNotificationIsForwardedInForegroundAndLaunchesAppInBackground() {
        push(IMPORTANCE_FOREGROUND, ACTION_NOTIFICATION_OPENED, EXTRA_EXTRA, "{\"url\": \"u1\"}");
        // Index 0 is the push broadcast itself; the receiver's forward is recorded after it.
        assertEquals("BROADCAST_NOTIFICATION_OPENED", app.getBroadcastIntents().get(1).getAction());
        assertEquals("u1", app.getBroadcastIntents().get(1).getStringExtra("appurl"));
        assertNull(app.getNextStartedActivity());

        // A cached process counts as background, so the test expects an activity start rather than
        // a broadcast.
        push(IMPORTANCE_CACHED, ACTION_NOTIFICATION_OPENED, EXTRA_EXTRA, "{\"url\": \"u2\"}");
        Intent launch = app.getNextStartedActivity();
        assertTrue(launch.getComponent().getClassName().endsWith("SplashActivity"));
        assertEquals("u2", launch.getBundleExtra("appurl").getString("appurl"));
        // Even when the extra is not JSON, the app is still launched and the bundle still holds
        // the "appurl" key, whatever its value.
        push(IMPORTANCE_CACHED, ACTION_NOTIFICATION_OPENED, EXTRA_EXTRA, "not json");
        assertTrue(app.getNextStartedActivity().getBundleExtra("appurl").containsKey("appurl"));
    }

    @Test
    public void registrationAndCustomMessageAreLogged() {
        // Importance is not under test here, so 0 is passed.
        push(0, ACTION_REGISTRATION_ID, EXTRA_REGISTRATION_ID, "reg-42");
        push(0, ACTION_MESSAGE_RECEIVED, EXTRA_MESSAGE, "你好");
        assertTrue(ShadowLog.getLogsForTag("zennomex").get(0).msg.endsWith("reg-42"));
        assertTrue(ShadowLog.getLogsForTag("zennomex").get(1).msg.endsWith("你好"));
    }
}
