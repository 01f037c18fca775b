/*
 * Serves the update file over a local HTTP server at the host, port and path from
 * R.string.update_url, and drives RTCLoginActivity's update check against it. The check runs off
 * the main thread, so the assertions poll with waitFor until a dialog or toast appears. The single
 * test first ignores the offer shown on launch and confirms a second launch fetches the file again
 * but shows nothing. It then checks that the update button still offers the update, that accepting
 * asks permission 6666 and opens the apk url, and the toasts for an equal version and unparseable
 * JSON.
 */
package com.zennomex.zennomex;

import static com.zennomex.zennomex.ScreenTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;
import com.zennomex.zennomex.common.zoom.RTCLoginActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.concurrent.atomic.AtomicInteger;

/** The update check against the update-server stand-in, served where R.string.update_url points. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private HttpServer server;
    /**
     * Volatile because the server's handler thread reads it while the test thread swaps it between
     * checks.
     */
    private volatile byte[] versionFile;
    private final AtomicInteger fetches = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        versionFile = Files.readAllBytes(Paths.get("stubs/update-server/version.json"));
        Uri url = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.update_url));
        // Binds exactly where the app will connect, so the app's requests reach this handler.
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            exchange.sendResponseHeaders(200, versionFile.length);
            exchange.getResponseBody().write(versionFile);
            exchange.close();
            // Counted only after the response is closed, so a count of 2 means both responses were
            // fully sent.
            fetches.incrementAndGet();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Stopping with no delay frees the port at once for the next setUp.
        server.stop(0);
    }

    /** Waits for a dialog newer than before and clicks one of its buttons. */
    private static AlertDialog click(Dialog before, int button) throws InterruptedException {
        // Polls up to 100 rounds of 50 ms, about five seconds; passing null accepts the very first
        // dialog.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != before));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        idle();
        return dialog;
    }

    private static void assertToast(String text) throws InterruptedException {
        assertTrue(waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void newerVersionIsOfferedIgnoreSilencesAutoCheckButNotButtonAndButtonSaysTheRest() throws Exception {
        RTCLoginActivity login = Robolectric.buildActivity(RTCLoginActivity.class).setup().get();
        // The negative button is the choice that must silence the automatic check on the next
        // launch.
        AlertDialog offer = click(null, AlertDialog.BUTTON_NEGATIVE);
        Robolectric.buildActivity(RTCLoginActivity.class).setup();
        assertTrue(waitFor(() -> fetches.get() == 2));
        // The extra wait and idle give a late dialog time to appear; assertSame then proves none
        // did.
        Thread.sleep(300);
        idle();
        assertSame(offer, ShadowDialog.getLatestDialog());

        login.findViewById(R.id.btn_update).performClick();
        click(offer, AlertDialog.BUTTON_POSITIVE);
        assertEquals(6666, shadowOf(login).getLastRequestedPermission().requestCode);
        // Discards any earlier start, so the next call returns what follows the permission result.
        app.getNextStartedActivity();
        login.onRequestPermissionsResult(6666, new String[0], new int[0]);
        assertEquals("http://127.0.0.1:8765/meet-1.1.apk", app.getNextStartedActivity().getDataString());

        // A file reporting version 1.0.0 and no url must not count as an update.
        versionFile = "{\"version\": \"1.0.0\", \"url\": \"\"}".getBytes();
        login.findViewById(R.id.btn_update).performClick();
        assertToast("当前已是最新版本");
        versionFile = "not json".getBytes();
        login.findViewById(R.id.btn_update).performClick();
        assertToast("检查更新失败");
    }
}
