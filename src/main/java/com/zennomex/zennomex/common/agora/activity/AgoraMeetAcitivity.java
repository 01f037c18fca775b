/*
 * Shows the meeting screen. onCreate reads the room and flags from the intent, records the meeting
 * in MeetInfoDao and the cache, then attaches mEventHandler to the application-wide RtcEngine and
 * joins by user account. Engine callbacks are moved to the UI thread, where they maintain peers,
 * with the local peer first, and broadcast each added, removed or changed peer. minimize and
 * onRestart set the application's isMeetSmall flag and broadcast the matching floating action to
 * the join screen. leave leaves the channel and detaches the handler, but the engine is kept.
 */
package com.zennomex.zennomex.common.agora.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zennomex.zennomex.R;
import com.zennomex.zennomex.common.base.BaseApplication;
import com.zennomex.zennomex.common.utils.CacheUtils;
import com.zennomex.zennomex.common.utils.LogUtils;
import com.zennomex.zennomex.common.zegos.Beans.ZgJoinPeer;
import com.zennomex.zennomex.common.zegos.Utils.MeetInfoDao;
import com.zennomex.zennomex.common.zegos.activity.BaseActivity;
import com.zennomex.zennomex.common.zegos.activity.ZegoJoinActivity;
import com.zennomex.zennomex.common.zoom.RTCLoginActivity;

import java.util.ArrayList;
import java.util.function.Consumer;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.models.UserInfo;

/**
 * 会议页。Joins through the application's engine; peer changes reach the participants screen by broadcast.
 */
public class AgoraMeetAcitivity extends BaseActivity {

    private RtcEngine mRtcEngine;
    private final ArrayList<ZgJoinPeer> peers = new ArrayList<>();
    private ZgJoinPeer localPeer;
    private String name;
    private boolean isCameraOn;
    private boolean isMicOn;

    public static void actionStart(Activity activity, String roomID, String name, boolean isCameraOn, boolean isMicOn) {
        // These extra keys must match the ones onCreate reads.
        activity.startActivity(new Intent(activity, AgoraMeetAcitivity.class).putExtra("roomID", roomID)
                .putExtra("name", name).putExtra("isCameraOn", isCameraOn).putExtra("isMicOn", isMicOn));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agora_meet);
        Intent intent = getIntent();
        String roomID = intent.getStringExtra("roomID");
        name = intent.getStringExtra("name");
        // A missing extra defaults to camera and microphone on.
        isCameraOn = intent.getBooleanExtra("isCameraOn", true);
        isMicOn = intent.getBooleanExtra("isMicOn", true);

        ((TextView) findViewById(R.id.meet_roomid)).setText("会议号 " + roomID);
        // Passes the list and local peer as they are at click time; localPeer stays null until
        // onJoinChannelSuccess runs.
        findViewById(R.id.meet_participants).setOnClickListener(v -> ZegoJoinActivity.actionStart(this, peers, localPeer));
        findViewById(R.id.meet_minimize).setOnClickListener(v -> minimize());
        findViewById(R.id.meet_leave).setOnClickListener(v -> leave());

        // 供加入页的历史记录和姓名回填使用
        new MeetInfoDao(this).addMeetInfo(roomID, name);
        CacheUtils.putString(this, "joinUsername", name);

        // Relies on the application having created the engine already; the field there stays null
        // until createNewRtcEngine succeeds.
        mRtcEngine = ((BaseApplication) getApplication()).rtcEngine();
        // The handler is attached before joining so the join-success callback is not missed.
        mRtcEngine.addHandler(mEventHandler);
        mRtcEngine.muteLocalVideoStream(!isCameraOn);
        mRtcEngine.muteLocalAudioStream(!isMicOn);
        // The token is null, and the display name is the user account, which other members read
        // back through getUserInfoByUid in onUserJoined.
        mRtcEngine.joinChannelWithUserAccount(null, roomID, name);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from minimized: the join screen's button goes back to joining.
        setMeetSmall(false);
    }

    private void minimize() {
        setMeetSmall(true);
        // true moves the task back even when this activity is not its root.
        moveTaskToBack(true);
    }

    private void leave() {
        // The engine stays with the application for the next join.
        mRtcEngine.leaveChannel();
        // Because the engine outlives this activity, removing the handler stops later callbacks
        // from reaching a finished screen.
        mRtcEngine.removeHandler(mEventHandler);
        setMeetSmall(false);
        finish();
    }

    private void setMeetSmall(boolean small) {
        ((BaseApplication) getApplication()).isMeetSmall = small;
        // The join screen listens for these local broadcasts to show or hide its return state.
        String action = small ? RTCLoginActivity.FLOATING_SHOW : RTCLoginActivity.FLOATING_DISMISS;
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    /**
     * Finds peers whose id equals the uid as a string, applies change and broadcasts each match
     * under extraKey. It iterates over a copy because change may be peers::remove, and removing
     * from the live list while looping over it would throw ConcurrentModificationException.
     */
    private void changePeer(int uid, String extraKey, Consumer<ZgJoinPeer> change) {
        runOnUiThread(() -> {
            for (ZgJoinPeer peer : new ArrayList<>(peers)) {
                if (peer.id.equals(String.valueOf(uid))) {
                    change.accept(peer);
                    sendPeer(extraKey, peer);
                }
            }
        });
    }

    private void sendPeer(String extraKey, ZgJoinPeer peer) {
        // Setting the package limits delivery of this broadcast to receivers in this app.
        sendBroadcast(new Intent("com.zegoJoinReceiver.contet").setPackage(getPackageName()).putExtra(extraKey, peer));
    }

    /**
     * The camera and microphone flags are stored as the strings "true" or "false".
     */
    private static ZgJoinPeer newPeer(int uid, String name, boolean camera, boolean mic) {
        ZgJoinPeer peer = new ZgJoinPeer();
        peer.id = String.valueOf(uid);
        peer.displayname = name;
        peer.cancamera = String.valueOf(camera);
        peer.canspeak = String.valueOf(mic);
        return peer;
    }

    private final IRtcEngineEventHandler mEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            // Every change to peers goes through runOnUiThread, so the list is only touched on the
            // UI thread.
            runOnUiThread(() -> {
                LogUtils.info("加入会议成功 " + channel + " uid " + uid);
                localPeer = newPeer(uid, name, isCameraOn, isMicOn);
                // The local peer is inserted at index 0, which keeps remote peers at index 1
                // onward.
                peers.add(0, localPeer);
            });
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            runOnUiThread(() -> {
                UserInfo userInfo = new UserInfo();
                // Fills userInfo.userAccount with the account the remote user joined with, which
                // is their display name.
                mRtcEngine.getUserInfoByUid(uid, userInfo);
                // A new remote peer starts with camera and microphone on, until a mute callback
                // changes that.
                ZgJoinPeer peer = newPeer(uid, userInfo.userAccount, true, true);
                peers.add(peer);
                sendPeer("com.zegoSocket.agoraPeerAdd", peer);
            });
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            changePeer(uid, "com.zegoSocket.agoraPeerDelete", peers::remove);
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            // muted is inverted: muted true stores cancamera "false".
            changePeer(uid, "com.zegoSocket.changepeer", peer -> peer.cancamera = String.valueOf(!muted));
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            changePeer(uid, "com.zegoSocket.changepeer", peer -> peer.canspeak = String.valueOf(!muted));
        }
    };
}
