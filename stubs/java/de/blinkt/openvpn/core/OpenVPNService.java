// Stand-in for the OpenVPN engine's service (the engine and its tunnel device are not served): no
// tunnel is made. Started with a profile it reports CONNECTED, then the app's traffic every two
// seconds; stopVPN reports NOPROCESS. Reports go out as the broadcasts the app listens to.
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;

import de.blinkt.openvpn.VpnProfile;

import java.util.Locale;

/**
 * Unlike the engine's real service, which extends VpnService and drives the OpenVPN process
 * through its management interface, this one extends plain Service and stands in as its own
 * management, so getManagement gives the service after a start with a known profile and null after
 * stopVPN. The traffic figures are the whole app's TrafficStats byte counts, not the tunnel's.
 */
public class OpenVPNService extends Service implements OpenVPNManagement {
    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    static final String EXTRA_PROFILE_UUID = "de.blinkt.openvpn.profileUUID";
    private final IBinder binder = new LocalBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OpenVPNManagement management;
    private long rxStart, txStart, rxLast, txLast;

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = intent == null ? null
                : ProfileManager.getInstance(this).get(intent.getStringExtra(EXTRA_PROFILE_UUID));
        if (profile == null) return START_NOT_STICKY;
        management = this;
        rxStart = rxLast = bytes(true);
        txStart = txLast = bytes(false);
        VpnStatus.updateStateString("CONNECTED", "SUCCESS," + profile.mServerName, 0, VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
        sendStatus();
        handler.post(traffic);
        return START_NOT_STICKY;
    }

    public OpenVPNManagement getManagement() {
        return management;
    }

    @Override
    public boolean stopVPN(boolean replaceConnection) {
        management = null;
        handler.removeCallbacks(traffic);
        VpnStatus.updateStateString("NOPROCESS", "No process running", 0, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        sendStatus();
        stopSelf();
        return true;
    }

    private void sendStatus() {
        sendBroadcast(new Intent("de.blinkt.openvpn.VPN_STATUS")
                .putExtra("status", VpnStatus.lastLevel.name())
                .putExtra("detailstatus", VpnStatus.lastState));
    }

    private final Runnable traffic = new Runnable() {
        @Override
        public void run() {
            long rx = bytes(true), tx = bytes(false);
            sendBroadcast(new Intent("traffic_action")
                    .putExtra("download_session", format(rx - rxLast))
                    .putExtra("upload_session", format(tx - txLast))
                    .putExtra("download_all", format(rx - rxStart))
                    .putExtra("upload_all", format(tx - txStart)));
            rxLast = rx;
            txLast = tx;
            handler.postDelayed(this, 2000);
        }
    };

    private static long bytes(boolean received) {
        int uid = Process.myUid();
        return Math.max(0, received ? TrafficStats.getUidRxBytes(uid) : TrafficStats.getUidTxBytes(uid));
    }

    static String format(long bytes) {
        if (bytes < 1024) return bytes + " B";
        int unit = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(1024, unit), "KMGT".charAt(unit - 1));
    }
}
