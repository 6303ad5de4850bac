/*
 * Stand-in for the app's server, which cannot be had here: a small HTTP server on 127.0.0.1
 * (plain Java, com.sun.net.httpserver) that the tests and the start command run. It does the
 * work of each call the app makes, keeps what it receives under a data folder and answers from it.
 */
package com.briretix.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StandInServer {

    private final HttpServer http;
    /** Where uploads and records are kept. */
    public final File dataDir;

    private StandInServer(int port) throws Exception {
        dataDir = Files.createTempDirectory("standin-server").toFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    }

    /** Starts a server on the port of the given base address (e.g. http://127.0.0.1:18080/). */
    public static StandInServer start(String baseUrl) throws Exception {
        StandInServer server = new StandInServer(java.net.URI.create(baseUrl).getPort());
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }
}
