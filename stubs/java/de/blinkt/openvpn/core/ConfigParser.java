// Stand-in for the OpenVPN engine's config parser (the engine is not served): reads the
// directives of an OpenVPN client config, past its comments and inline <tag>...</tag> blocks.
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigParser {
    private final Map<String, List<String>> options = new HashMap<>();

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader in = new BufferedReader(reader);
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) continue;
            if (line.startsWith("<") && line.endsWith(">")) {
                // An inline block such as <ca>...</ca> holds data, not directives.
                String end = "</" + line.substring(1);
                String inner = in.readLine();
                while (inner != null && !inner.trim().equals(end)) inner = in.readLine();
                if (inner == null) throw new ConfigParseError("Unterminated " + line + " block");
                continue;
            }
            String[] words = line.split("\\s+");
            options.put(words[0], Arrays.asList(words).subList(1, words.length));
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        List<String> remote = options.get("remote");
        if (remote == null || remote.isEmpty()) {
            throw new ConfigParseError("Not an OpenVPN client config: no remote");
        }
        VpnProfile profile = new VpnProfile();
        profile.mServerName = remote.get(0);
        return profile;
    }
}
