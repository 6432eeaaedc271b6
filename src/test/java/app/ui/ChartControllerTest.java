/*
 * Checks the startup request against a local JDK HttpServer, and checks ChartController's static
 * binarySearch and readNumber on plain values. The server records every request URI in a queue and
 * answers each with a fixed body, so the test only has to take the first URI and inspect it.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import General.MessageInterface;
import General.StartApplet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ChartControllerTest {

    /** The start sends the startup list request to the base URL with the key. */
    @Test
    public void startSendsTheListRequestToTheBaseUrl() throws Exception {
        final BlockingQueue requests = new LinkedBlockingQueue();
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                requests.add(exchange.getRequestURI().toString());
                byte[] body = "FAILED".getBytes();
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        StartApplet applet = new StartApplet("http://127.0.0.1:" + server.getAddress().getPort() + "/charts", "KEY1",
            null, null);
        try {
            // The message callback returns true for every message and shows nothing.
            applet.launch(true, true, new PanelFactory(false), new MessageInterface() {
                public boolean showMessage(String from, String message, boolean incognito, int level, Throwable t) {
                    return true;
                }
            });
            // Waits up to 20 seconds; null means that no request arrived.
            String uri = (String) requests.poll(20, TimeUnit.SECONDS);
            assertNotNull("no request reached the server", uri);
            assertTrue(uri, uri.startsWith("/charts/applet_list_new.phtml?key=KEY1&"));
        } finally {
            // The program and the server are stopped in finally, the server at once, so a failure
            // leaves neither running.
            applet.terminate2();
            server.stop(0);
        }
    }

    @Test
    public void binarySearchFindsTheTimeOrTheOneBefore() {
        // With bounds 0 and 3, 30 is found at 2, and 35 gives 3 (40) under mode 1 but 2 (30) under
        // mode 0. Both 45, past the end, and 5, before the start, give -1.
        long[] times = {10, 20, 30, 40};
        assertEquals(2, ChartController.binarySearch(times, 0, 3, 30, 1));
        assertEquals(3, ChartController.binarySearch(times, 0, 3, 35, 1));
        assertEquals(-1, ChartController.binarySearch(times, 0, 3, 45, 1));
        assertEquals(2, ChartController.binarySearch(times, 0, 3, 35, 0));
        assertEquals(-1, ChartController.binarySearch(times, 0, 3, 5, 0));
    }

    @Test
    public void readNumberRefusesWhatTheFieldDoesNotAllow() {
        // The comma text reads as -2.5 when the fourth argument is true and is refused when it is
        // false. Empty text passes only with the fifth argument true, and an int target refuses
        // 2.5.
        javax.swing.JTextField field = new javax.swing.JTextField("-2,5");
        double[] value = new double[1];
        assertTrue(ChartController.readNumber(value, null, field, true, false, null));
        assertEquals(-2.5, value[0], 0.0);
        assertTrue(!ChartController.readNumber(value, null, field, false, false, null));
        field.setText("");
        assertTrue(!ChartController.readNumber(value, null, field, false, false, null));
        assertTrue(ChartController.readNumber(value, null, field, false, true, null));
        int[] whole = new int[1];
        field.setText("2.5");
        assertTrue(!ChartController.readNumber(whole, null, field, false, false, null));
    }
}
