/*
 * Plain data holder with six private fields, each filled by a setter and, except id, read back
 * through a matching getter; nothing in it links to other types or calls them, so any code that
 * fills one owns its content.
 */
package telmenix.bvb.unlimitedkiwivpnfree.Online.ModelFolder;

/** A row of the Server and Bookmark tables of TELMENIX_DataBaseHelper. */
public class TELMENIX_ServerBase {
    private int id;
    private String ip;
    private String country;
    private String hostname;
    private String config;
    private String thumb;

    /**
     * Setters store each value as given, with no check for null or empty input, so every getter
     * returns null until its own setter has run.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
