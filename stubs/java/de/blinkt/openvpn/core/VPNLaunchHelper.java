// Stand-in for the OpenVPN engine's launcher (the engine is not served): hands the profile to
// OpenVPNService, which Android starts from this intent.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {
    public static void startOpenVpn(VpnProfile profile, Context context) {
        Intent intent = new Intent(context, OpenVPNService.class);
        intent.putExtra(OpenVPNService.EXTRA_PROFILE_UUID, profile.uuid);
        context.startService(intent);
    }
}
