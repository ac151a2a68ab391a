/*
 * Stand-in for the club's server (not the real one): it serves the launcher's updates and
 * takes error reports over HTTP, so that the launcher and the client run on this machine.
 * Its ports default to the ones in config/local.properties; -Dhttp_port=... overrides them,
 * and -Dclient_jar=... names the client jar that it hands out.
 */
package stub;

import app.util.AppConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.jar.JarFile;

public class ClubServer {

    public static void main(String[] args) throws IOException {
        int httpPort = Integer.getInteger("http_port", URI.create(AppConfig.siteUrl()).getPort());
        File clientJar = new File(System.getProperty("client_jar", "001_app/target/adut_client.jar"));
        startHttp(httpPort, clientJar);
        System.out.println("Club server stand-in: http on port " + httpPort + ", client jar " + clientJar);
    }

    public static HttpServer startHttp(int port, File clientJar) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", exchange -> {
            try (exchange) {
                String path = exchange.getRequestURI().getPath();
                if (path.equals("/report.php")) {
                    System.out.println("Error report:\n" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    send(exchange, 200, new byte[0]);
                } else if (path.equals("/app/app.properties")) {
                    send(exchange, 200, readAppProperties(clientJar));
                } else if (path.equals("/app/" + clientName(clientJar) + "_client.jar")) {
                    send(exchange, 200, Files.readAllBytes(clientJar.toPath()));
                } else {
                    send(exchange, 404, new byte[0]);
                }
            } catch (IOException e) {
                System.out.println("HTTP " + exchange.getRequestURI() + ": " + e);
            }
        });
        http.start();
        return http;
    }

    /** config/app.properties as it stands in the client jar */
    private static byte[] readAppProperties(File clientJar) throws IOException {
        try (JarFile jar = new JarFile(clientJar); InputStream in = jar.getInputStream(jar.getJarEntry("config/app.properties"))) {
            return in.readAllBytes();
        }
    }

    private static String clientName(File clientJar) throws IOException {
        Properties props = new Properties();
        props.load(new java.io.ByteArrayInputStream(readAppProperties(clientJar)));
        return props.getProperty("name", "App") + AppConfig.getNameSuffix();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
