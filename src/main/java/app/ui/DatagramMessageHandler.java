/*
 * Handles one received UDP packet: the text before the first '|' is the key looked up in the
 * server's sessions while holding the sessions lock, and an unknown key is logged as a warning.
 */
package app.ui;

import java.net.DatagramPacket;

public final class DatagramMessageHandler implements Runnable {
    private DatagramPacket packet;
    private final UdpServer server;

    public DatagramMessageHandler(UdpServer server, DatagramPacket packet) {
        this.server = server;
        this.packet = packet;
    }

    public final void run() {
        synchronized (server.sessions) {
            String message;
            // Only the packet's filled length is decoded; a message with no '|', or one starting
            // with '|', keeps its whole text as the key.
            String key = (message = new String(packet.getData(), 0, packet.getLength()));
            // the lookup key is the part before the first '|'
            if (message.indexOf("|") > 0) {
                key = message.substring(0, message.indexOf("|"));
            }
            Marker marker;
            if ((marker = (Marker) server.sessions.get(key)) == null) {
                UdpServer.getLogger().warning("Unable to process message " + key);
                return;
            }
        }
    }
}
