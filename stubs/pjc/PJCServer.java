/*
 * Stand-in for the PJC web service, the server the report server registers its RMI port with.
 * An HTTP endpoint on localhost at /<virtual dir>/main: it answers "ok" to a registration
 * (USE_CASE=registerAgent, action=register_agent, an agent_host and a numeric agent_port) and
 * "refused" to anything else, prints each registration and records the last one in a file that
 * RSClient reads.
 *
 * java stubs/pjc/PJCServer.java <port> [virtual dir, projectconsole] [record file, target/pjc-registration.txt]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Properties;

public class PJCServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String virtualDir = args.length > 1 ? args[1] : "projectconsole";
        final String recordFile = args.length > 2 ? args[2] : "target/pjc-registration.txt";
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/" + virtualDir + "/main", exchange -> answer(exchange, recordFile));
        server.start();
        System.out.println("PJC stand-in listening on http://localhost:" + port + "/" + virtualDir + "/main");
    }

    static void answer(HttpExchange exchange, String recordFile) throws IOException {
        Properties query = new Properties();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.setProperty(pair.substring(0, equals),
                                      URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        String answer = "refused";
        String host = query.getProperty("agent_host", "");
        if ("registerAgent".equals(query.getProperty("USE_CASE"))
            && "register_agent".equals(query.getProperty("action"))
            && host.length() > 0 && query.getProperty("agent_port", "").matches("[0-9]+")) {
            Properties registration = new Properties();
            registration.setProperty("agent_host", host);
            registration.setProperty("agent_port", query.getProperty("agent_port"));
            FileOutputStream out = new FileOutputStream(recordFile);
            registration.store(out, "last registration");
            out.close();
            System.out.println("registered agent " + host + " on port " + query.getProperty("agent_port"));
            answer = "ok";
        }
        byte[] body = (answer + "\n").getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
