/*
 * Immutable server record whose six final fields are set once and can cross screen boundaries as a
 * Parcel: writeToParcel writes the five strings and then the quality int, and the Parcel
 * constructor reads them back in exactly that order.
 */
package telmenix.bvb.unlimitedkiwivpnfree.update;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One VPN server row of the server list CSV, with the quality level computed when it was stored.
 * Screens pass it in intents under Server.class.getCanonicalName().
 */
public class Server implements Parcelable {
    private final String hostName;
    private final String ip;
    private final String countryLong;
    private final String countryShort;
    private final String configData;
    /**
     * Only 0, 1 or 2 work with ConnectionQuality.getConnectIcon, which uses this value as an index
     * into its three-entry icon array; the constructor stores whatever int it is given.
     */
    private final int quality;

    public Server(String hostName, String ip, String countryLong, String countryShort, String configData, int quality) {
        this.hostName = hostName;
        this.ip = ip;
        this.countryLong = countryLong;
        this.countryShort = countryShort;
        this.configData = configData;
        this.quality = quality;
    }

    /**
     * Reads must follow the order of writeToParcel field by field; adding, removing or swapping a
     * field in one of the two without the other shifts every value after it.
     */
    protected Server(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readInt());
    }

    /**
     * Android looks up this static CREATOR field to rebuild a Server from a Parcel; newArray only
     * allocates an empty array of the requested size.
     */
    public static final Creator<Server> CREATOR = new Creator<Server>() {
        @Override
        public Server createFromParcel(Parcel in) {
            return new Server(in);
        }

        @Override
        public Server[] newArray(int size) {
            return new Server[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hostName);
        dest.writeString(ip);
        dest.writeString(countryLong);
        dest.writeString(countryShort);
        dest.writeString(configData);
        dest.writeInt(quality);
    }

    @Override
    public int describeContents() {
        // Zero because the parcel holds only strings and an int, with no file descriptors.
        return 0;
    }

    public String getHostName() {
        return hostName;
    }

    public String getIp() {
        return ip;
    }

    public String getCountryLong() {
        return countryLong;
    }

    public String getCountryShort() {
        return countryShort;
    }

    public String getConfigData() {
        return configData;
    }

    public int getQuality() {
        return quality;
    }
}
