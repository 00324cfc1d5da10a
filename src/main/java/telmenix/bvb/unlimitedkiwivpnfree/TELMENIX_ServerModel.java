package telmenix.bvb.unlimitedkiwivpnfree;

import telmenix.bvb.unlimitedkiwivpnfree.update.ConnectionQuality;
import telmenix.bvb.unlimitedkiwivpnfree.update.Server;

/**
 * A server row of the bundled VpnVc.db, in the column order TELMENIX_VPNList reads. It is a
 * Server, so the server screen takes it as one.
 */
public class TELMENIX_ServerModel extends Server {
    public TELMENIX_ServerModel(String hostName, String ip, String score, String ping, String speed, String countryLong,
                                String countryShort, String numVpnSessions, String uptime, String totalUsers,
                                String totalTraffic, String logType, String operator, String message, String configData,
                                int fav, String scoreNew, int tfav, String ticstr, Double loc, Double lat) {
        super(hostName, ip, countryLong, countryShort, configData, ConnectionQuality.getConnectionQuality(speed, ping));
    }
}
