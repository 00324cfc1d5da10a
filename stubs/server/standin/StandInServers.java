// Stand-in servers for the two outside APIs the app calls, which cannot be reached here: the
// server list API (https, 127.0.0.1:443) and the IP lookup API (http, 127.0.0.1:80). stubs/hosts
// points the app's host names here, and stubs/standin.p12 holds the certificate that the app's
// JVM trusts. Their answers come from stubs/servers.csv and stubs/iplookup.csv.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServers {
    private static final File DIR = new File("stubs");
    private static final char[] PASSWORD = "standin".toCharArray();
    private static HttpsServer listApi;
    private static HttpServer lookupApi;

    public static synchronized void start() throws Exception {
        if (listApi != null) return;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(DIR, "standin.p12"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);
        listApi = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        listApi.setHttpsConfigurator(new HttpsConfigurator(tls));
        listApi.createContext("/api/iphone/", exchange -> answer(exchange, serverList()));
        listApi.start();
        lookupApi = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        lookupApi.createContext("/json", exchange -> answer(exchange, lookup(exchange.getRemoteAddress().getAddress().getHostAddress())));
        lookupApi.start();
    }

    public static synchronized void stop() {
        if (listApi == null) return;
        listApi.stop(0);
        lookupApi.stop(0);
        listApi = null;
        lookupApi = null;
    }

    /** The list in its CSV form: a title line, the header, a row per server with its Base64 client config, and "*". */
    static String serverList() throws IOException {
        StringBuilder csv = new StringBuilder("*vpn_servers\r\n#HostName,IP,Score,Ping,Speed,CountryLong,CountryShort,"
                + "NumVpnSessions,Uptime,TotalUsers,TotalTraffic,LogType,Operator,Message,OpenVPN_ConfigData_Base64\r\n");
        for (String row : rows("servers.csv")) {
            String ip = row.split(",")[1];
            String config = "client\r\ndev tun\r\nproto tcp\r\nremote " + ip + " 443\r\nresolv-retry infinite\r\nnobind\r\n";
            csv.append(row).append(",").append(Base64.getEncoder().encodeToString(config.getBytes(StandardCharsets.UTF_8))).append("\r\n");
        }
        return csv.append("*\r\n").toString();
    }

    /** The lookup of a caller's address, from the table; an address it does not know fails as a reserved one. */
    static String lookup(String address) throws IOException {
        for (String row : rows("iplookup.csv")) {
            String[] f = row.split(",");
            if (f[0].equals(address)) {
                return String.format("{\"status\":\"success\",\"country\":\"%s\",\"countryCode\":\"%s\",\"regionName\":\"%s\","
                        + "\"city\":\"%s\",\"query\":\"%s\"}", f[3], f[4], f[1], f[2], address);
            }
        }
        return "{\"status\":\"fail\",\"message\":\"reserved range\",\"query\":\"" + address + "\"}";
    }

    private static List<String> rows(String file) throws IOException {
        return Files.readAllLines(new File(DIR, file).toPath()).stream()
                .filter(line -> !line.isEmpty() && !line.startsWith("#")).collect(Collectors.toList());
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
