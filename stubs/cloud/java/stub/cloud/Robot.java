package stub.cloud;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the robot's Wi-Fi setup listener: decodes the app's UDP broadcast, where only the
 * datagram lengths carry data (SERVER.md §7.1), on 127.0.0.1 and hands the packet to the join.
 */
class Robot implements Runnable {
    private static final int START = 1248, SYNC = 992;
    private static final int IDLE = 0, SYNCING = 1, DATA = 2;

    private final CloudStub stub;
    private final DatagramSocket socket;
    private final int[] buf = new int[128];
    private int state, i, len, pendingSync, k;

    Robot(CloudStub stub, int port) throws SocketException {
        this.stub = stub;
        socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
        Thread t = new Thread(this, "robot-udp");
        t.setDaemon(true);
        t.start();
    }

    void close() {
        socket.close();
    }

    @Override
    public void run() {
        DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
        while (!socket.isClosed()) {
            try {
                p.setLength(2048);
                socket.receive(p);
                frame(p.getLength());
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void frame(int l) {
        if (state == IDLE) {
            if (l == START) {
                state = SYNCING;
            }
            return;
        }
        if (l == START) {
            state = SYNCING;
            return;
        }
        if (state == SYNCING) {
            state = DATA;
            i = 0;
            pendingSync = 0;
        } else if (pendingSync > 0) {
            if (l == SYNC + k) {
                pendingSync--;
            } else {
                state = IDLE;
            }
            return;
        }
        int b = l - (2 + i % 8) * 128;
        if (b < 0 || b > 255 || (i == 0 && (b < 9 || b > 127))) {
            state = IDLE;
            return;
        }
        buf[i] = b;
        if (i == 0) {
            len = b;
        }
        if (i % 8 == 7) {
            pendingSync = 2;
            k = i / 8 + 1;
        }
        if (i + 1 == len) {
            state = IDLE;
            packet();
        }
        i++;
    }

    private void packet() {
        int sum = 0;
        for (int j = 0; j < len - 2; j++) {
            sum += buf[j];
        }
        int ssidLen = buf[2], pwdLen = buf[3], userLen = buf[4], tokenLen = buf[5];
        if ((buf[1] & 0x01) == 0 || 6 + ssidLen + pwdLen + userLen + tokenLen + 2 != len
                || buf[len - 2] != ((sum >> 7) & 0x7F) || buf[len - 1] != (sum & 0x7F)) {
            return;
        }
        String ssid = (buf[1] & 0x20) != 0 ? unpack(ssidLen) : text(6, ssidLen);
        int user = 6 + ssidLen + pwdLen;
        stub.join(ssid, text(user, userLen), text(user + userLen, tokenLen));
    }

    private String text(int off, int n) {
        byte[] b = new byte[n];
        for (int j = 0; j < n; j++) {
            b[j] = (byte) (buf[off + j] + 32);
        }
        return new String(b, StandardCharsets.UTF_8);
    }

    /** 6-bit groups, LSB first, back to bytes. */
    private String unpack(int groups) {
        byte[] b = new byte[groups * 6 / 8];
        for (int p = 0; p < b.length * 8; p++) {
            if ((buf[6 + p / 6] >> (p % 6) & 1) != 0) {
                b[p / 8] |= 1 << (p % 8);
            }
        }
        return new String(b, StandardCharsets.UTF_8);
    }
}
