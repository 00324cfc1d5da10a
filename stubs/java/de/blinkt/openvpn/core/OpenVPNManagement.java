// Stand-in for the OpenVPN engine's management interface (the engine is not served).
package de.blinkt.openvpn.core;

public interface OpenVPNManagement {
    boolean stopVPN(boolean replaceConnection);
}
