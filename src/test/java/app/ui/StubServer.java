/*
 * Starts the server in stubs/ as a separate Java process on a free local port with a temporary
 * store, launches the program against it and stops both. start must come before launch, and stop
 * ends the program before the server. waitFor is the polling helper the job tests use for anything
 * that happens on another thread.
 */
package app.ui;

import java.io.File;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import General.MessageInterface;
import General.StartApplet;

/**
 * For the job tests: the stand-in server of stubs/ run on a free port of 127.0.0.1 with a store
 * of its own, and the waits those tests share.
 */
public final class StubServer {
    public final String base;
    public final File store;
    private final Process process;

    private StubServer(String base, File store, Process process) {
        this.base = base;
        this.store = store;
        this.process = process;
    }

    /** Starts the server for the given key, with extra -D settings, and waits until it answers. */
    public static StubServer start(String key, String... settings) throws Exception {
        int port;
        // Port 0 lets the system choose a free port; the socket is closed at once so that the
        // server process can bind the port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        File store = Files.createTempDirectory("store").toFile();
        // The server runs as a single source file on the same JVM as the tests; the store goes in
        // as stubs.store, and the extra settings go before the file name, so they act as JVM -D
        // options.
        ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dstubs.store=" + store);
        for (String setting : settings) {
            builder.command().add(setting);
        }
        builder.command().add("stubs/VendorServer.java");
        builder.command().add(String.valueOf(port));
        builder.command().add(key);
        // The server's output and errors go to server.log in its store.
        Process process = builder.redirectErrorStream(true).redirectOutput(new File(store, "server.log")).start();
        StubServer server = new StubServer("http://127.0.0.1:" + port + "/", store, process);
        // Polls up to 120 × 250 ms = 30 s, then returns the server whether or not it has answered.
        for (int i = 0; i < 120 && !server.answers(); i++) {
            Thread.sleep(250);
        }
        return server;
    }

    private boolean answers() {
        try {
            // Any reply other than 200, and any failure to connect, counts as not answering yet.
            return ((HttpURLConnection) new URL(base + "?search=x").openConnection()).getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    public void stop() {
        process.destroy();
    }

    /** Polls the condition every 250 ms for up to 20 s. */
    public static boolean waitFor(Callable condition) throws Exception {
        // 80 tries 250 ms apart give the 20 s; any result other than Boolean.TRUE, null included,
        // counts as not met, and an exception from the condition ends the wait and is passed on.
        for (int i = 0; i < 80; i++) {
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            Thread.sleep(250);
        }
        return false;
    }

    /** Runs the program's shutdown, which sets System.out and System.err to null, and gives them back. */
    public static void shutDown(Runnable terminate) {
        // The streams are kept before the run and set back in finally, so later tests can still
        // print even if terminate throws.
        PrintStream out = System.out, err = System.err;
        try {
            terminate.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
    }

    /**
     * Launches the program with its windows against this server (messages, if given, keeps
     * "text | title" of each message it shows) and waits until it is connected and its data thread runs.
     */
    public static ChartController launch(StartApplet applet, final List messages) throws Exception {
        // When messages is null no hook is passed; otherwise each message is recorded as "text |
        // title" and the hook returns false.
        applet.launch(false, true, null, messages == null ? null : new MessageInterface() {
            public boolean showMessage(String text, String title, boolean incognito, int level, Throwable t) {
                messages.add(text + " | " + title);
                return false;
            }
        });
        final ChartController app = applet.application;
        // The failure lists the messages shown so far.
        if (!waitFor(() -> app.connectionState == 2 && app.dataThread != null)) {
            throw new AssertionError("not connected " + messages);
        }
        return app;
    }

    /** Ends the program (see shutDown), then the server; either may be null. */
    public static void stop(StubServer server, StartApplet applet) {
        if (applet != null) {
            // terminate2 runs through shutDown so that the test JVM gets its output streams back.
            shutDown(applet::terminate2);
        }
        if (server != null) {
            server.stop();
        }
    }
}
