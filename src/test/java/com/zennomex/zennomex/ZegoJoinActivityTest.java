/*
 * Opens ZegoJoinActivity through its actionStart with four peers, one of them the caller, and
 * checks the participant list built from them. The test checks row order and the camera and
 * microphone icons. It then checks filtering by the search box, updates from broadcasts that
 * change, add or delete a peer, and that the back control finishes the screen. A separate test
 * checks that destroying the screen leaves no receiver for the list's broadcast action.
 */
package com.zennomex.zennomex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.zennomex.zennomex.common.zegos.Beans.ZgJoinPeer;
import com.zennomex.zennomex.common.zegos.activity.ZegoJoinActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ZegoJoinActivityTest {
    private ActivityController<ZegoJoinActivity> controller;
    private ZegoJoinActivity screen;
    private ListView list;

    /**
     * Camera and speak flags are the strings "true" or "false", as ZgJoinPeer holds them.
     */
    private static ZgJoinPeer peer(String id, String name, String camera, String speak) {
        ZgJoinPeer peer = new ZgJoinPeer();
        peer.id = id;
        peer.displayname = name;
        peer.cancamera = camera;
        peer.canspeak = speak;
        return peer;
    }

    @Before
    public void setUp() {
        // A bare activity that only captures the intent actionStart builds; it is never set up.
        Activity meeting = Robolectric.buildActivity(Activity.class).get();
        ZgJoinPeer me = peer("1", "张三", "false", "true");
        ZegoJoinActivity.actionStart(meeting, new ArrayList<>(Arrays.asList(me, peer("2", "李四", "true", "false"),
                peer("3", "王五", "false", "false"), peer("4", "李六", "true", "true"))), me);
        controller = Robolectric.buildActivity(ZegoJoinActivity.class, shadowOf(meeting).getNextStartedActivity()).setup();
        screen = controller.get();
        list = screen.findViewById(R.id.zegojoin_listView);
    }

    /**
     * Reads the adapter's items, so the caller appears without the "（我）" suffix that the row texts
     * carry.
     */
    private String names() {
        String names = "";
        for (int i = 0; i < list.getCount(); i++) {
            names += ((ZgJoinPeer) list.getItemAtPosition(i)).displayname + " ";
        }
        return names.trim();
    }

    /**
     * Builds a fresh row for the position and returns the resource id its icon was created from.
     */
    private int icon(int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void send(String extra, ZgJoinPeer peer) {
        // The package makes the broadcast explicit to this app, and idling delivers it before the
        // method returns.
        screen.sendBroadcast(new Intent("com.zegoJoinReceiver.contet").setPackage(screen.getPackageName()).putExtra(extra, peer));
        ScreenTestSupport.idle();
    }

    @Test
    public void rowsPutCameraOnFirstAndFollowBroadcastsAndSearchAndBackCloses() {
        // Peers with the camera on come first: 李四 and 李六 have camera "true", then 张三 (the caller,
        // marked "（我）") and 王五 in the order they were given.
        assertEquals("李四 李六 张三（我） 王五", ScreenTestSupport.texts(list).replaceAll("[\\[\\]]", "").trim());
        // Row 0, 李四 with camera "true" and speak "false", gives the pressed video icon and the
        // muted audio icon; row 2, 张三, gives the reverse pair.
        assertEquals(R.drawable.zegovideo_pressed, icon(0, R.id.zegovideo_Indicate));
        assertEquals(R.drawable.zegoaudio_mute, icon(0, R.id.zegoaudio_Indicate));
        assertEquals(R.drawable.zegovideo_nodisplay, icon(2, R.id.zegovideo_Indicate));
        assertEquals(R.drawable.zegoaudio_pressed, icon(2, R.id.zegoaudio_Indicate));

        EditText search = screen.findViewById(R.id.search_Container);
        search.setText("李");
        // The filter keeps only names containing "李".
        assertEquals("李四 李六", names());
        send("com.zegoSocket.changepeer", peer("3", "王五", "true", "true"));
        send("com.zegoSocket.agoraPeerAdd", peer("5", "赵七", "false", "true"));
        // Peers changed or added while filtered stay hidden when they do not match.
        assertEquals("李四 李六", names());
        search.setText("");
        // With the filter cleared, 王五 now has the camera on and moves ahead of 张三 and 赵七, whose
        // cameras are off.
        assertEquals("李四 李六 王五 张三 赵七", names());
        // Deleting an id that is not in the list leaves it unchanged.
        send("com.zegoSocket.agoraPeerDelete", peer("9", "无此人", "true", "true"));
        send("com.zegoSocket.agoraPeerDelete", peer("2", "李四", "true", "false"));
        assertEquals("李六 王五 张三 赵七", names());

        ((ViewGroup) screen.findViewById(R.id.topnavBar)).getChildAt(0).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void destroyedScreenUnregistersItsReceiver() {
        // Runs the activity through onDestroy.
        controller.destroy();
        assertFalse(shadowOf(screen.getApplication()).hasReceiverForIntent(new Intent("com.zegoJoinReceiver.contet")));
    }
}
