/*
 * Checks that the UdpServer singleton sends a text to the port set by setSendPort: a socket bound
 * to a free local port receives it within 5 s, unchanged.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;

public class UdpServerTest {

    @Test
    public void sendDeliversTheMessageToThePingPort() throws Exception {
        DatagramSocket receiver = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        try {
            receiver.setSoTimeout(5000);
            UdpServer server = UdpServer.getInstance();
            server.setSendPort(receiver.getLocalPort());
            server.send("session1|ping");
            DatagramPacket packet = new DatagramPacket(new byte[256], 256);
            receiver.receive(packet);
            // Only the packet's length is decoded, since the 256-byte buffer is longer than the
            // message.
            assertEquals("session1|ping", new String(packet.getData(), 0, packet.getLength()));
        } finally {
            receiver.close();
        }
    }
}
