/*
 * A local HTTP server on the loopback address that plays the store page. Each request under
 * /details gets 200 with the current body. The constructor publishes its URL in a system property,
 * and only close clears it again, so each instance must be closed.
 */
package com.galsavik.emiddleware;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/** A store page served on this machine; the update check is pointed at it by its system property. */
public final class StorePage implements AutoCloseable {

    public static final String PROPERTY = "com.galtenex.embmsserver.marketRequestPattern";

    private final HttpServer server;
    /**
     * Volatile because the server's handler thread reads what the test thread writes.
     */
    public volatile String body = "";

    public StorePage() throws IOException {
        // Port 0 lets the system pick a free port; url reads the real one back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/details", exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        System.setProperty(PROPERTY, url());
    }

    public String url() {
        // Ends in "id=" so that a package name can be appended to it.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/details?id=";
    }

    public static String withVersion(String version) {
        return "<html><div itemprop=\"softwareVersion\"> " + version + " </div></html>";
    }

    @Override
    public void close() {
        server.stop(0);
        System.clearProperty(PROPERTY);
    }
}
