/*
 * Stand-in for the club's server (not the real one), so that the launcher and the client run
 * on this machine. It keeps in memory what the clients send in one run and answers from it.
 * HTTP side: the launcher's updates, error reports, and the club site's root, /uplata.html and help pages.
 * Game port: the club itself (Club), over the project's own protocol.
 * Its ports default to the ones in config/local.properties; -Dhttp_port=... and -Dgame_port=...
 * override them, and -Dclient_jar=... names the client jar that it hands out.
 */
package stub;

import app.protocol.commands.CommandRegistrations;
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

import naga.ConnectionAcceptor;
import naga.NIOServerSocket;
import naga.NIOService;
import naga.NIOSocket;
import naga.ServerSocketObserverAdapter;

public class ClubServer {

    public static void main(String[] args) throws IOException {
        int httpPort = Integer.getInteger("http_port", URI.create(AppConfig.siteUrl()).getPort());
        int gamePort = Integer.getInteger("game_port", AppConfig.getServerPort());
        File clientJar = new File(System.getProperty("client_jar", "001_app/target/adut_client.jar"));
        startHttp(httpPort, clientJar);
        Club club = startGame(gamePort);
        System.out.println("Club server stand-in: http on port " + httpPort + ", game on port " + gamePort + ", client jar " + clientJar);
        run(club);
    }

    /** Opens the game port; run(club) then serves it. */
    static Club startGame(int port) throws IOException {
        CommandRegistrations.registerAll();
        Properties settings = new Properties();
        try (InputStream in = ClubServer.class.getClassLoader().getResourceAsStream("club.properties")) {
            settings.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
        Club club = new Club(settings);
        NIOService service = club.service;
        NIOServerSocket server = service.openServerSocket(port);
        server.setConnectionAcceptor(ConnectionAcceptor.ALLOW);
        server.listen(new ServerSocketObserverAdapter() {
            @Override
            public void newConnection(NIOSocket socket) {
                new ClientConnection(socket, club);
            }
        });
        return club;
    }

    /** The network loop: every command of every client, and the club's heartbeat, on this thread. */
    static void run(Club club) throws IOException {
        while (club.service.isOpen()) {
            club.service.selectBlocking(100);
            club.tick();
        }
    }

    public static HttpServer startHttp(int port, File clientJar) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", exchange -> {
            try (exchange) {
                String path = exchange.getRequestURI().getPath().replaceAll("/$", "/index.html");
                InputStream page = ClubServer.class.getClassLoader().getResourceAsStream(path.substring(1));
                if (path.equals("/report.php")) {
                    System.out.println("Error report:\n" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    send(exchange, 200, new byte[0]);
                } else if (path.equals("/app/app.properties")) {
                    send(exchange, 200, readAppProperties(clientJar));
                } else if (path.equals("/app/" + clientName(clientJar) + "_client.jar")) {
                    send(exchange, 200, Files.readAllBytes(clientJar.toPath()));
                } else if ((path.startsWith("/dokumenti/") || path.endsWith(".html")) && page != null) {
                    send(exchange, 200, page.readAllBytes());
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
