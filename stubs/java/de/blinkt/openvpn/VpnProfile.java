// Stand-in for the OpenVPN engine's profile (the engine is not served): the settings
// ConfigParser reads from a client config, keyed by a UUID.
package de.blinkt.openvpn;

import java.util.UUID;

public class VpnProfile {
    public final String uuid = UUID.randomUUID().toString();
    public String mName;
    public String mServerName;
}
