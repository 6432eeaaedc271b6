/*
 * Runs a single, lazily created listener bound to the loopback address. start opens the socket and
 * a daemon thread running run, which receives datagrams in a loop and passes each one, as a fresh
 * copy, to a DatagramMessageHandler on its own thread. stop closes the socket, which ends the
 * loop, and clears the thread so start can run again. send works whether or not the listener is
 * open.
 */
package app.ui;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Hashtable;
import java.util.logging.Logger;

/**
 * The local UDP listener: receives "key|message" datagrams on the configured port and hands each
 * to a DatagramMessageHandler, which looks the key up in sessions. pingport is the port replies
 * and pings are sent to.
 */
public final class UdpServer implements Runnable {

    private static final Logger logger = Logger.getLogger(UdpServer.class.getName());
    /**
     * Created on the first getInstance call. getInstance is synchronized, so two callers never
     * create two instances.
     */
    private static UdpServer instance;

    /** The registered sessions by key; the handlers lock it while they look a key up. */
    public final Hashtable sessions = new Hashtable();
    private int port;
    private int sendPort;
    private DatagramSocket socket;
    private Thread thread;

    private UdpServer() {
    }

    public static synchronized UdpServer getInstance() {
        if (instance == null) {
            instance = new UdpServer();
        }
        return instance;
    }

    public static Logger getLogger() {
        return logger;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getSendPort() {
        return sendPort;
    }

    public void setSendPort(int sendPort) {
        this.sendPort = sendPort;
    }

    /** Opens the socket on the port and starts listening; does nothing without a port or when running. */
    public synchronized void start() {
        // A zero or negative port, or a thread from an earlier start not yet stopped, makes this a
        // no-op. A bind failure is only logged and leaves thread null, so start can be tried
        // again.
        if (port <= 0 || thread != null) {
            return;
        }
        try {
            socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            logger.warning("Unable to listen on UDP port " + port + " : " + e.getMessage());
            return;
        }
        thread = new Thread(this, "UdpServer");
        // Daemon, so a blocked receive never keeps the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() {
        if (socket != null) {
            // Closing the socket makes a blocked receive throw, which ends the loop in run.
            socket.close();
            socket = null;
        }
        thread = null;
    }

    /** Sends a message to the ping port on the local host. */
    public void send(String message) {
        if (sendPort <= 0) {
            return;
        }
        try {
            // getBytes uses the platform default charset.
            byte[] data = message.getBytes();
            // Reuses the listening socket when it is open; otherwise a temporary socket is made
            // and closed after the send.
            DatagramSocket s = socket != null ? socket : new DatagramSocket();
            s.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), sendPort));
            if (s != socket) {
                s.close();
            }
        } catch (IOException e) {
            logger.warning("Unable to send UDP message : " + e.getMessage());
        }
    }

    public void run() {
        // A local copy is taken once, so stop setting socket to null does not affect this loop;
        // the loop ends when that socket closes.
        DatagramSocket s = socket;
        // receive truncates a datagram longer than 4096 bytes to the buffer size.
        byte[] buffer = new byte[4096];
        while (s != null && !s.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                s.receive(packet);
            } catch (IOException e) {
                // An exception after stop closed the socket is the normal way out and is not
                // logged.
                if (!s.isClosed()) {
                    logger.warning("UDP receive failed : " + e.getMessage());
                }
                break;
            }
            // The shared buffer is reused by the next receive, so each handler gets its own copy
            // of just the received bytes.
            byte[] copy = new byte[packet.getLength()];
            System.arraycopy(packet.getData(), packet.getOffset(), copy, 0, packet.getLength());
            // One thread per datagram, so a slow handler never delays receiving.
            new Thread(new DatagramMessageHandler(this, new DatagramPacket(copy, copy.length))).start();
        }
    }
}
