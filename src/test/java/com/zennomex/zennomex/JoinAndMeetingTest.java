/*
 * Robolectric tests of the join screen and the meeting it opens. setUp caches the name 张三 and
 * starts RTCLoginActivity with the room extra "123 45". join() grants the camera and microphone,
 * clicks join and builds the meeting from the intent the login screen started. The tests cover
 * input checks and permission requests, the history dialog, remote changes reaching the
 * participants list, engine reuse, the minimize and return button text, and relaunching the
 * meeting when the join screen starts again.
 */
package com.zennomex.zennomex;

import static com.zennomex.zennomex.ScreenTestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.*;

import com.zennomex.zennomex.common.agora.activity.AgoraMeetAcitivity;
import com.zennomex.zennomex.common.base.BaseApplication;
import com.zennomex.zennomex.common.utils.CacheUtils;
import com.zennomex.zennomex.common.zegos.Beans.ZgJoinPeer;
import com.zennomex.zennomex.common.zegos.Utils.MeetInfoDao;
import com.zennomex.zennomex.common.zegos.activity.ZegoJoinActivity;
import com.zennomex.zennomex.common.zoom.RTCLoginActivity;

import io.agora.rtc.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The join screen and the meeting it opens. */
@RunWith(RobolectricTestRunner.class)
public class JoinAndMeetingTest {
    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
    private ActivityController<RTCLoginActivity> login;

    @Before
    public void setUp() {
        CacheUtils.putString(app, "joinUsername", "张三");
        // The space in "123 45" is expected to be dropped, since the joined meeting is recorded as
        // "12345".
        login = Robolectric.buildActivity(RTCLoginActivity.class, new Intent().putExtra("roomid", "123 45")).setup();
    }

    private TextView view(int id) {
        return login.get().findViewById(id);
    }

    /** Joins with camera and microphone granted and opens the meeting it starts. */
    private ActivityController<AgoraMeetAcitivity> join() {
        // Permissions are granted before the click, so the login screen starts the meeting instead
        // of asking.
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        view(R.id.btn_login).performClick();
        return Robolectric.buildActivity(AgoraMeetAcitivity.class, shadowOf(login.get()).getNextStartedActivity()).setup();
    }

    @Test
    public void emptyFieldAlertsAndMissingPermissionAsksForBoth() {
        // Expects the installed versionName "1.0" to be shown.
        assertEquals("当前版本 1.0", view(R.id.versiontxt).getText().toString());
        view(R.id.input_name).setText("");
        // An empty name shows an alert and requests no permission.
        view(R.id.btn_login).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("请填写会议号和姓名！", message.getText().toString());
        assertNull(shadowOf(login.get()).getLastRequestedPermission());

        view(R.id.input_name).setText("李四");
        view(R.id.btn_login).performClick();
        // Without the permissions, both are requested together and no engine is created yet.
        assertEquals(2, shadowOf(login.get()).getLastRequestedPermission().requestedPermissions.length);
        assertNull(app.rtcEngine());
        view(R.id.input_roomid).setText("123456789");
        view(R.id.btn_login).performClick();
        message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // A nine-digit room number is rejected.
        assertEquals("会议号不能超过8位数字！", message.getText().toString());
    }

    @Test
    public void joinRecordsMeetingRemoteChangesReachParticipantsAndLeaveKeepsEngine() throws Exception {
        // The cache is cleared after the screen has already filled the name, so the 张三 expected
        // later can only come from the meeting writing it back.
        CacheUtils.putString(app, "joinUsername", null);
        AgoraMeetAcitivity meet = join().get();
        assertEquals("12345", new MeetInfoDao(app).searchMeetList(null, null).get(0).get("meetnum"));
        RtcEngine other = RtcEngine.create(app, "", new IRtcEngineEventHandler() {
        });
        // A second engine joins the same channel as 李四, so the meeting sees a remote user.
        other.joinChannelWithUserAccount(null, "12345", "李四");
        meet.findViewById(R.id.meet_participants).performClick();
        Intent open = shadowOf(meet).getNextStartedActivity();
        // The participants screen receives the local peer, named from the cached name.
        assertEquals("张三", ((ZgJoinPeer) open.getSerializableExtra(ZegoJoinActivity.SER_PEER)).displayname);
        ListView list = Robolectric.buildActivity(ZegoJoinActivity.class, open).setup().get().findViewById(R.id.zegojoin_listView);
        other.muteLocalVideoStream(true);
        other.muteLocalAudioStream(true);
        // idle runs the queued UI-thread tasks and broadcasts, so the mute changes reach the list.
        idle();
        // Index 1 because the meeting keeps the local peer at index 0.
        ZgJoinPeer remote = (ZgJoinPeer) list.getItemAtPosition(1);
        assertEquals("李四 false false", remote.displayname + " " + remote.cancamera + " " + remote.canspeak);
        other.leaveChannel();
        idle();
        // After the remote user leaves, only the local peer remains.
        assertEquals(1, list.getCount());

        RtcEngine engine = app.rtcEngine();
        meet.findViewById(R.id.meet_leave).performClick();
        assertTrue(meet.isFinishing());
        login = Robolectric.buildActivity(RTCLoginActivity.class).setup();
        assertEquals("张三", view(R.id.input_name).getText().toString());
        view(R.id.input_roomid).setText("1001");
        join();
        // Leaving and joining again must reuse the application's engine, not create a new one.
        assertSame(engine, app.rtcEngine());
    }

    @Test
    public void historyFillsRoomIdAndClearEmptiesIt() {
        MeetInfoDao dao = new MeetInfoDao(app);
        dao.addMeetInfo("1001", "张三");
        dao.addMeetInfo("1002", "张三");
        dao.addMeetInfo("1001", "张三");
        // Three adds of two numbers leave two rows; index 1 is 1002 because 1001 was re-added
        // last.
        login.get().pickViewPressed(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.joined_meet_list);
        assertEquals(2, list.getCount());
        shadowOf(list).performItemClick(1);
        assertEquals("1002", view(R.id.input_roomid).getText().toString());
        assertFalse(dialog.isShowing());

        login.get().pickViewPressed(null);
        // Clearing is expected to empty the table and close the dialog.
        dialog.findViewById(R.id.joined_meet_clear).performClick();
        assertTrue(dao.searchMeetList(null, null).isEmpty());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void minimizeTurnsJoinButtonToReturnUntilMeetingComesBack() {
        ActivityController<AgoraMeetAcitivity> meet = join();
        meet.get().findViewById(R.id.meet_minimize).performClick();
        idle();
        // Minimizing turns the join button into a return button, and clicking it starts the
        // meeting again.
        assertEquals("返回会议", view(R.id.btn_login).getText().toString());
        view(R.id.btn_login).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getComponent().getClassName().endsWith("AgoraMeetAcitivity"));
        // Restarting the meeting runs onRestart, which sends the dismiss broadcast and turns the
        // button back to join.
        meet.pause().stop().restart().resume();
        idle();
        assertEquals("加入会议", view(R.id.btn_login).getText().toString());
        login.pause().stop().destroy();
        // Once the join screen is destroyed, minimizing does not change the text its destroyed
        // view still shows.
        meet.get().findViewById(R.id.meet_minimize).performClick();
        idle();
        assertEquals("加入会议", view(R.id.btn_login).getText().toString());
    }

    @Test
    public void joinScreenStartingAgainRelaunchesHiddenMeeting() {
        join();
        // Restarting the join screen while the meeting is hidden is expected to start the meeting
        // activity again.
        login.pause().stop().restart();
        assertTrue(shadowOf(login.get()).getNextStartedActivity().getComponent().getClassName().endsWith("AgoraMeetAcitivity"));
    }
}
