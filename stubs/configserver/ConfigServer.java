/*
 * Stand-in for the game's config server: serves stubs/server-config.json on 127.0.0.1, at the
 * port and path of the serverCfgUrl that the local config names. Used by the tests and the start.
 */
package configserver;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ConfigServer {

    public static HttpServer start() throws Exception {
        String local = new String(Files.readAllBytes(Paths.get("src/main/assets/config.json")), "UTF-8");
        URI uri = URI.create(new JSONObject(local).getString("serverCfgUrl"));
        final byte[] body = Files.readAllBytes(Paths.get("stubs/server-config.json"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        server.createContext(uri.getPath(), exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
