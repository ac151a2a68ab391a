package app.core;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stub.ClubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import static org.junit.jupiter.api.Assertions.*;

class LauncherTest {

    @TempDir
    Path dir;

    @Test
    void newerRevisionOnServerIsDownloaded() throws Exception {
        // A client jar of a newer revision, with no Main-Class: the launcher ends after the download
        File served = dir.resolve("served.jar").toFile();
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(served))) {
            jar.putNextEntry(new JarEntry("config/app.properties"));
            jar.write("name=adut\nmajor_version=1\nrevision=7\n".getBytes());
        }
        // The stub serves on the port of the configured server URL, so the launcher reaches it
        // without any change to its config.
        HttpServer server = ClubServer.startHttp(URI.create(AppConfig.getServerUrl()).getPort(), served);
        try {
            // The data dir sits under the temp dir, so the download lands there.
            AppConfig.setDataDir(dir.resolve("data").toString());
            Launcher.main(new String[0]);
        } finally {
            server.stop(0);
        }
        Path downloaded = dir.resolve("data/app/" + AppConfig.getFullName() + "_client.jar");
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(downloaded));
    }
}
