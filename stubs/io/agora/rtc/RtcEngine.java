/*
 * Stand-in for the RTC SDK's engine, a native media engine that cannot load on the JVM. No media;
 * engines that join the same channel name in this process get each other's join, leave and
 * camera/microphone switches as events, and a newcomer is told who is there.
 */
package io.agora.rtc;

import android.content.Context;

import io.agora.rtc.models.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class RtcEngine {
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    private static int lastUid = 1000;

    private final List<IRtcEngineEventHandler> handlers = new CopyOnWriteArrayList<>();
    private String channel;
    private int uid;
    private String userAccount;
    private boolean videoMuted;
    private boolean audioMuted;

    /**
     * Context and appId are ignored here, so creation never fails, whereas the real SDK
     * initialises its engine with them.
     */
    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        RtcEngine engine = new RtcEngine();
        engine.addHandler(handler);
        return engine;
    }

    public void addHandler(IRtcEngineEventHandler handler) {
        handlers.add(handler);
    }

    public void removeHandler(IRtcEngineEventHandler handler) {
        handlers.remove(handler);
    }

    /** Joins with a new uid; -17 (join rejected) while already in a channel. */
    public int joinChannelWithUserAccount(String token, String channelName, String userAccount) {
        List<RtcEngine> others;
        synchronized (CHANNELS) {
            if (channel != null) {
                return -17;
            }
            channel = channelName;
            uid = ++lastUid;
            this.userAccount = userAccount;
            others = othersInChannel();
            CHANNELS.computeIfAbsent(channelName, name -> new ArrayList<>()).add(this);
        }
        dispatch(this, handler -> handler.onJoinChannelSuccess(channelName, uid, 0));
        for (RtcEngine other : others) {
            other.announce(this);
            announce(other);
        }
        return 0;
    }

    private void announce(RtcEngine member) {
        dispatch(this, handler -> {
            handler.onUserJoined(member.uid, 0);
            if (member.videoMuted) {
                handler.onUserMuteVideo(member.uid, true);
            }
            if (member.audioMuted) {
                handler.onUserMuteAudio(member.uid, true);
            }
        });
    }

    public int leaveChannel() {
        List<RtcEngine> others;
        synchronized (CHANNELS) {
            others = othersInChannel();
            if (channel != null) {
                CHANNELS.get(channel).remove(this);
                channel = null;
            }
        }
        for (RtcEngine other : others) {
            dispatch(other, handler -> handler.onUserOffline(uid, 0));
        }
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        videoMuted = muted;
        for (RtcEngine other : othersInChannel()) {
            dispatch(other, handler -> handler.onUserMuteVideo(uid, muted));
        }
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        audioMuted = muted;
        for (RtcEngine other : othersInChannel()) {
            dispatch(other, handler -> handler.onUserMuteAudio(uid, muted));
        }
        return 0;
    }

    /** Fills userInfo for a member of this engine's channel; -2 for another uid. */
    public int getUserInfoByUid(int uid, UserInfo userInfo) {
        for (RtcEngine member : othersInChannel()) {
            if (member.uid == uid) {
                userInfo.userAccount = member.userAccount;
                return 0;
            }
        }
        return -2;
    }

    private List<RtcEngine> othersInChannel() {
        synchronized (CHANNELS) {
            List<RtcEngine> others = new ArrayList<>(CHANNELS.getOrDefault(channel, new ArrayList<>()));
            others.remove(this);
            return others;
        }
    }

    /**
     * Handlers run on the calling thread before the engine method returns; the real SDK delivers
     * these callbacks on its own worker thread.
     */
    private static void dispatch(RtcEngine engine, Consumer<IRtcEngineEventHandler> event) {
        for (IRtcEngineEventHandler handler : engine.handlers) {
            event.accept(handler);
        }
    }
}
