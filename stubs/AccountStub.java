// Stand-in for the vendor's account web service; it is not the real service. Run with
//   java stubs/AccountStub.java <port> <e-mail> <password>
// It listens on 127.0.0.1:<port>; the program reaches it through -Dhttp.proxyHost=127.0.0.1
// -Dhttp.proxyPort=<port>, so every URL host lands here. GET /install?ulogin=..&upsw=..&kid=..[&force=true]
// answers <karotz_auth><authentification user="known|unknown" kid=".." kpsw=".."/></karotz_auth>:
// "known" only for the account given on the command line; with force=true a known account gets a new
// device password for that kid in kpsw.

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AccountStub {

    public static void main(String[] args) throws Exception {
        final String login = args[1];
        final String password = args[2];
        final SecureRandom random = new SecureRandom();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/install", (HttpExchange exchange) -> {
            Map<String, String> query = new HashMap<String, String>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : (raw == null ? "" : raw).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            boolean known = login.equals(query.get("ulogin")) && password.equals(query.get("upsw"));
            String kid = query.getOrDefault("kid", "");
            String kpsw = "";
            if (known && "true".equals(query.get("force"))) {
                kpsw = String.format("%016x", random.nextLong());
                System.err.println("account: device " + kid + " gets password " + kpsw);
            }
            System.err.println("account: " + query.get("ulogin") + (known ? " known" : " unknown"));
            String xml = "<karotz_auth version=\"1\"><authentification user=\"" + (known ? "known" : "unknown")
                    + "\" kid=\"" + kid.replaceAll("[^0-9A-Za-z]", "") + "\""
                    + (kpsw.isEmpty() ? "" : " kpsw=\"" + kpsw + "\"") + "/></karotz_auth>";
            byte[] body = xml.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.err.println("account: listening on 127.0.0.1:" + args[0] + ", account " + login);
    }
}
