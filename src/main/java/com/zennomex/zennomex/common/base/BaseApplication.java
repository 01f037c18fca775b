/*
 * Keeps a static reference to itself, set in onCreate, for code without a Context. It also holds
 * the minimized-meeting flag and one RtcEngine, which stays null until createNewRtcEngine
 * succeeds.
 */
package com.zennomex.zennomex.common.base;

import android.app.Application;

import com.zennomex.zennomex.R;
import com.zennomex.zennomex.common.utils.LogUtils;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/**
 * Holds what outlives a screen: the RTC engine, reused across joins, and whether the meeting is minimized.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    public boolean isMeetSmall = false;

    private RtcEngine mRtcEngine;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public RtcEngine rtcEngine() {
        return mRtcEngine;
    }

    public void createNewRtcEngine() {
        try {
            // The engine's own handler is empty; screens add theirs with addHandler. On failure
            // the error is only logged, and mRtcEngine keeps its previous value.
            mRtcEngine = RtcEngine.create(getApplicationContext(), getString(R.string.agora_app_id), new IRtcEngineEventHandler() {
            });
        } catch (Exception e) {
            LogUtils.log("创建音视频引擎失败 " + e);
        }
    }
}
