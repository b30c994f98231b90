/*
 * Checks RestClient on a reply with a status but no body. A local JDK HttpServer answers a DELETE
 * with 204, and the response must keep that status with a zero-length body array.
 */
package com.zaldelin.pure_sweat_new.api.v1.rest;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.net.URI;

public class RestClientTest {

    @Test
    public void aReplyWithoutABodyKeepsItsStatus() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 means no response body is sent.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            URI uri = URI.create("http://localhost:" + server.getAddress().getPort() + "/api/v1/bookmarks/1.json");
            Response response = new RestClient().execute(new Request(RestMethodFactory.Method.DELETE, uri, null));

            assertEquals(204, response.getStatus());
            assertEquals(0, response.getBody().length);
        } finally {
            server.stop(0);
        }
    }
}
