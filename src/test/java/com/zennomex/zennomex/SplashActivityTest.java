/*
 * Launches SplashActivity from the package's launcher intent and checks its two paths. Normally it
 * shows the skip button, then after one second of main-looper time it finishes and starts
 * RTCLoginActivity. With the application's isMeetSmall flag set, it starts AgoraMeetAcitivity
 * instead, finishes without a layout and sends a local "dismiss_floating" broadcast.
 */
package com.zennomex.zennomex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennomex.zennomex.common.base.BaseApplication;
import com.zennomex.zennomex.common.zoom.RTCLoginActivity;
import com.zennomex.zennomex.features.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Cast to reach isMeetSmall; Robolectric builds a fresh application for each test, so the flag
     * set below does not leak between tests.
     */
    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
    private final Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.zennomex.meet");

    /** Also the README's start: it prints the screen that the app lands on. */
    @Test
    public void launcherShowsSplashThenOpensJoinScreenAfterOneSecond() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertNotNull(splash.findViewById(R.id.sp_jump_btn));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Runs everything scheduled within the next second of main-looper time, which must include
        // the jump away from the splash.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        // The recorded intent is replayed into a new activity, so its extras arrive as they would
        // on a device.
        RTCLoginActivity landed = Robolectric.buildActivity(RTCLoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        System.out.println("启动后落在 RTCLoginActivity：" + ScreenTestSupport.texts(landed.findViewById(R.id.container)));
    }

    @Test
    public void minimizedMeetingIsBroughtBackInsteadOfSplash() {
        app.isMeetSmall = true;
        Intent[] dismissed = new Intent[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dismissed[0] = intent;
            }
        }, new IntentFilter("dismiss_floating"));
        // Only create() is called; the following idle runs whatever onCreate posted to the main
        // looper.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).create().get();
        ScreenTestSupport.idle();
        assertTrue(shadowOf(app).getNextStartedActivity().getComponent().getClassName().endsWith("AgoraMeetAcitivity"));
        // A null skip button shows that no splash layout was ever set.
        assertTrue(splash.isFinishing() && splash.findViewById(R.id.sp_jump_btn) == null && dismissed[0] != null);
    }
}
