/*
 * Tests the reachability check the app runs once the joined Cafe network reports CONNECTED,
 * against a local HttpServer whose request path picks the answer. Before each test the app is
 * launched, Cafe is scanned and chosen for connecting; checkedColor then stores the check address,
 * sends the CONNECTED broadcast and waits for the row title the result should produce.
 */
package com.obdavel.android.openwifinetworks;

import static org.junit.Assert.assertEquals;

import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The check after the joined network reports CONNECTED, against a server on this machine. */
public class ConnectivityCheckTest extends AppHostTest {

    private HttpServer server;

    @Before
    public void joinCafeWithAServer() throws Exception {
        // Port 0 lets the system choose a free port, which page reads back from the running
        // server.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.equals("/empty") ? new byte[0] : "hello".getBytes();
            // "/error" answers 500, "/empty" answers 200 with length -1, which HttpServer sends as
            // no body, and any other path answers 200 with "hello".
            exchange.sendResponseHeaders(path.equals("/error") ? 500 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        launch();
        scan(result("Cafe", "", -50));
        chooseFromContextMenu(0, R.string.connect_menuitem);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Reports Cafe CONNECTED with the website setting at the address; returns the row's final colour. */
    private int checkedColor(String website, String expectedRow) throws Exception {
        // The app reads this address when it runs the check, so it must be stored before the
        // broadcast.
        prefs().edit().putString(app.getString(R.string.PREFS_KEY_CONNECTIVITY_WEBSITE), website).commit();
        networkState("\"Cafe\"", NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
        // The check finishes on a background task, so the title is polled rather than read at
        // once.
        await(() -> rowTitle(0).getText().toString().equals(expectedRow));
        return rowColor(0);
    }

    private String page(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    @Test
    public void aPageWithABodyVerifiesTheNetwork() throws Exception {
        assertEquals(Constants.ROW_COLOR_LT_GREEN, checkedColor(page("/ok"), "Cafe - verified"));
    }

    @Test
    public void anErrorStatusAnEmptyPageOrNoServerMarkItBad() throws Exception {
        assertEquals(Constants.ROW_COLOR_LT_YELLOW, checkedColor(page("/error"), "Cafe - no internet"));
        assertEquals(Constants.ROW_COLOR_LT_YELLOW, checkedColor(page("/empty"), "Cafe - no internet"));
        int closedPort;
        // Binding and then closing a socket on port 0 yields a port nothing listens on, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals(Constants.ROW_COLOR_LT_YELLOW, checkedColor("http://localhost:" + closedPort + "/", "Cafe - no internet"));
    }
}
