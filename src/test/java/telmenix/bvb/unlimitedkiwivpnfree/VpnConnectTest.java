/*
 * Exercises the connect screen and quick connect. Main's quick-connect button starts
 * TELMENIX_VpnConnect with a Server parcel, and the connect button goes through the VPN permission
 * and service via allowVpnAndRunService. Each test checks the status text, the connect button's
 * drawable, TELMENIX_MyUtils.myConnectedServer and VpnStatus.isVPNActive. Some tests rebuild the
 * connect screen with Robolectric.buildActivity from the started intent so they can pause and
 * resume it. Others replace the AsyncTask executor, or fill the database by hand before quick
 * connect to choose which server it gets.
 */
package telmenix.bvb.unlimitedkiwivpnfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import de.blinkt.openvpn.core.VpnStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import telmenix.bvb.unlimitedkiwivpnfree.update.ConnectionQuality;
import telmenix.bvb.unlimitedkiwivpnfree.update.DBHelper;
import telmenix.bvb.unlimitedkiwivpnfree.update.Server;

public class VpnConnectTest extends AppTest {

    private TELMENIX_VpnConnect quickConnect(TELMENIX_MainActivity main) {
        // Returns the connect screen started by main's quick-connect button.
        main.findViewById(R.id.btnquickconnect).performClick();
        return next(TELMENIX_VpnConnect.class);
    }

    private static String text(TELMENIX_VpnConnect screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int image(TELMENIX_VpnConnect screen) {
        // Returns the resource id the button's drawable was created from, read through the
        // drawable's Robolectric shadow, so tests can compare it with R.drawable ids.
        return shadowOf(((ImageView) screen.findViewById(R.id.btnconnect)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void connectsThroughTheEngineAndDisconnects() {
        TELMENIX_VpnConnect screen = quickConnect(openMain());
        // The server comes from the extra keyed by Server's canonical class name and must be the
        // one shown on screen and later held as the connected server.
        Server server = screen.getIntent().getParcelableExtra(Server.class.getCanonicalName());
        assertEquals(server.getIp(), text(screen, R.id.setip));
        assertEquals("Disconnected", text(screen, R.id.setstatus));

        screen.findViewById(R.id.btnconnect).performClick();
        allowVpnAndRunService(screen);
        assertEquals("Connected", text(screen, R.id.setstatus));
        assertEquals(R.drawable.disconnect_button, image(screen));
        assertEquals("B", text(screen, R.id.setdownload1));
        assertEquals(server.getHostName(), TELMENIX_MyUtils.myConnectedServer.getHostName());

        screen.findViewById(R.id.btnconnect).performClick();
        // 1100 ms of idle lets the disconnect complete before the status, the button image and the
        // connected server are checked.
        idle(1100);
        assertEquals("Disconnected", text(screen, R.id.setstatus));
        assertEquals(R.drawable.connect_button, image(screen));
        assertNull(TELMENIX_MyUtils.myConnectedServer);
        assertFalse(VpnStatus.isVPNActive());
    }

    @Test
    public void screensOpenedWhileConnectedDoNotFreezeAndFollowADrop() {
        openMain().findViewById(R.id.btnquickconnect).performClick();
        // Building the screen from the started intent keeps its controller, which the test needs
        // to pause and resume it.
        ActivityController<TELMENIX_VpnConnect> controller = Robolectric.buildActivity(TELMENIX_VpnConnect.class, nextStarted()).setup();
        TELMENIX_VpnConnect screen = controller.get();
        screen.findViewById(R.id.btnconnect).performClick();
        allowVpnAndRunService(screen);

        // The user leaves and comes back, the app is opened again, then the tunnel drops.
        long start = System.currentTimeMillis();
        // Each step here must return within 1000 ms of wall clock: the pause and resume, reopening
        // main, and the first idle after the drop. This way none of them may stall the main
        // thread.
        controller.pause().resume();
        assertTrue(System.currentTimeMillis() - start < 1000);
        assertEquals("Connected", text(screen, R.id.setstatus));
        // A fresh main screen created while connected must show TAP TO DISCONNECT once resumed.
        ActivityController<TELMENIX_MainActivity> main = Robolectric.buildActivity(TELMENIX_MainActivity.class).create().start();
        start = System.currentTimeMillis();
        TELMENIX_MainActivity reopened = main.resume().get();
        assertTrue(System.currentTimeMillis() - start < 1000);
        assertEquals("TAP TO DISCONNECT", ((TextView) reopened.findViewById(R.id.settap)).getText().toString());

        // Stopping the service from outside makes the drop; both open screens must then show the
        // disconnected state.
        vpnService.stopVPN(false);
        start = System.currentTimeMillis();
        idle(10);
        assertTrue(System.currentTimeMillis() - start < 1000);
        idle(1000);
        assertEquals("Disconnected", text(screen, R.id.setstatus));
        assertEquals("TAP TO CONNECT", ((TextView) reopened.findViewById(R.id.settap)).getText().toString());
        assertNull(TELMENIX_MyUtils.myConnectedServer);
    }

    @Test
    public void connectionTimeoutAlertsAfterThePermissionDialog() {
        openMain().findViewById(R.id.btnquickconnect).performClick();
        ActivityController<TELMENIX_VpnConnect> controller = Robolectric.buildActivity(TELMENIX_VpnConnect.class, nextStarted()).setup();
        // The 20 s connection timeout runs out at once: its sleep is interrupted.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread thread = new Thread(task);
            thread.start();
            thread.interrupt();
        });
        // The click is followed by pause and resume, as the VPN permission dialog would cause, and
        // the timeout must then toast and leave the connected server unset.
        controller.get().findViewById(R.id.btnconnect).performClick();
        controller.pause().resume();
        waitFor(() -> "Please Select Another Vpn...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Disconnected", text(controller.get(), R.id.setstatus));
        assertNull(TELMENIX_MyUtils.myConnectedServer);
    }

    @Test
    public void configThatDoesNotParseGivesServerError() {
        TELMENIX_MainActivity main = openMain();
        DBHelper db = db();
        db.clearTable();
        // A config with no remote line; after clearTable this row is the only server, so quick
        // connect hands the screen one that cannot be parsed.
        String noRemote = android.util.Base64.encodeToString("client\ndev tun\n".getBytes(), android.util.Base64.NO_WRAP);
        db.putLine("broken,192.0.2.9,1,10,50000000,Japan,JP,1,1,1,1,2weeks,op,," + noRemote, 0);
        TELMENIX_VpnConnect screen = quickConnect(main);

        screen.findViewById(R.id.btnconnect).performClick();
        assertEquals("Server Error", ShadowToast.getTextOfLatestToast());
        assertNull(TELMENIX_MyUtils.myConnectedServer);
        assertFalse(VpnStatus.isVPNActive());
    }

    @Test
    public void bookmarkButtonAddsThenRemoves() {
        TELMENIX_VpnConnect screen = quickConnect(openMain());
        Server server = screen.getIntent().getParcelableExtra(Server.class.getCanonicalName());
        // Two clicks must add and then remove the bookmark for the same server.
        screen.findViewById(R.id.btnbookmark).performClick();
        assertTrue(db().checkBookmark(server));
        screen.findViewById(R.id.btnbookmark).performClick();
        assertFalse(db().checkBookmark(server));
    }

    @Test
    public void quickConnectPicksTheBestQualityOrSaysThereIsNone() {
        TELMENIX_MainActivity main = openMain();
        main.findViewById(R.id.btnquickconnect).performClick();
        Intent intent = nextStarted();
        Server server = intent.getParcelableExtra(Server.class.getCanonicalName());
        // Quick connect must pick a HIGH quality server and set both flags; the false defaults
        // make a missing flag fail.
        assertEquals(ConnectionQuality.HIGH, server.getQuality());
        assertTrue(intent.getBooleanExtra("fastConnection", false));
        assertTrue(intent.getBooleanExtra("autoConnection", false));

        // With no servers it must toast and start nothing.
        db().clearTable();
        main.findViewById(R.id.btnquickconnect).performClick();
        assertEquals("No Fast Server Is Currently Available", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void quickConnectDisconnectsTheConnectedServer() {
        TELMENIX_MainActivity main = openMain();
        TELMENIX_VpnConnect screen = quickConnect(main);
        screen.findViewById(R.id.btnconnect).performClick();
        allowVpnAndRunService(screen);
        // onResume is called by hand so main updates its tap label after the connection; idle(10)
        // runs the work it posts.
        main.onResume();
        idle(10);
        assertEquals("TAP TO DISCONNECT", ((TextView) main.findViewById(R.id.settap)).getText().toString());

        // Quick connect while connected must end the tunnel and reset main's label within 1100 ms
        // of idle.
        main.findViewById(R.id.btnquickconnect).performClick();
        idle(1100);
        assertNull(TELMENIX_MyUtils.myConnectedServer);
        assertFalse(VpnStatus.isVPNActive());
        assertEquals("TAP TO CONNECT", ((TextView) main.findViewById(R.id.settap)).getText().toString());
    }
}
