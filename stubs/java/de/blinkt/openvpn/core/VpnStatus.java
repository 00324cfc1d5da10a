// Stand-in for the OpenVPN engine's status log (the engine is not served): keeps the last state
// the service reported, read back as "<state text>: <message>".
package de.blinkt.openvpn.core;

import android.content.Context;
import android.util.Log;

public class VpnStatus {
    public enum ConnectionStatus {
        LEVEL_CONNECTED, LEVEL_NOTCONNECTED, LEVEL_WAITING_FOR_USER_INPUT
    }

    static String lastState = "NOPROCESS";
    private static String lastMessage = "";
    private static int lastResId;
    static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;

    public static synchronized void updateStateString(String state, String msg, int resid, ConnectionStatus level) {
        lastState = state;
        lastMessage = msg;
        lastResId = resid;
        lastLevel = level;
    }

    public static synchronized String getLastCleanLogMessage(Context context) {
        String text = lastResId != 0 ? context.getString(lastResId)
                : lastState.charAt(0) + lastState.substring(1).toLowerCase().replace('_', ' ');
        return text + ": " + lastMessage;
    }

    public static synchronized boolean isVPNActive() {
        return lastLevel != ConnectionStatus.LEVEL_NOTCONNECTED;
    }

    public static void logError(int resid) {
        Log.e("OpenVPN", "error, message resource " + resid);
    }
}
