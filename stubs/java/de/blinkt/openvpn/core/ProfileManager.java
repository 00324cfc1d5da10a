// Stand-in for the OpenVPN engine's profile store (the engine is not served): profiles live in
// memory for the process.
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

import java.util.HashMap;
import java.util.Map;

public class ProfileManager {
    private static ProfileManager instance;
    private final Map<String, VpnProfile> profiles = new HashMap<>();

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) instance = new ProfileManager();
        return instance;
    }

    public void addProfile(VpnProfile profile) {
        profiles.put(profile.uuid, profile);
    }

    VpnProfile get(String uuid) {
        return profiles.get(uuid);
    }

    public static void setConntectedVpnProfileDisconnected(Context context) {
    }
}
