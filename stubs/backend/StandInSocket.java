/*
 * Stand-in for the backend's push socket, which can't be had: a WebSocket server (RFC 6455, text,
 * ping and close frames) on 127.0.0.1. A client signs in with {"type":"auth", playerId, token,
 * passwd}; StandInBackend checks it, and the player counts as online until the socket closes.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class StandInSocket {
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private final ServerSocket server;
    private final StandInBackend backend;
    /** playerId -> the sockets signed in as that player */
    final Map<Long, Integer> online = new ConcurrentHashMap<>();

    StandInSocket(StandInBackend backend) throws IOException {
        this.backend = backend;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "stand-in socket");
        accept.setDaemon(true);
        accept.start();
    }

    String address() {
        return "ws://127.0.0.1:" + server.getLocalPort() + "/push";
    }

    void stop() throws IOException {
        server.close();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread session = new Thread(() -> session(socket), "stand-in socket session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void session(Socket socket) {
        Long player = null;
        try (socket; InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
            String key = null;
            // Only the Sec-WebSocket-Key header is read here; the request line, Upgrade,
            // Connection and Sec-WebSocket-Version are never checked, whereas RFC 6455 has a
            // server refuse a handshake that lacks them.
            for (String line = line(in); !line.isEmpty(); line = line(in)) {
                if (line.toLowerCase().startsWith("sec-websocket-key:")) {
                    key = line.substring(18).trim();
                }
            }
            String accept = Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-1").digest((key + GUID).getBytes(StandardCharsets.US_ASCII)));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            while (true) {
                int head = in.read();
                int second = in.read();
                if (head < 0 || second < 0) {
                    return;
                }
                long length = second & 0x7f;
                int extra = length == 126 ? 2 : length == 127 ? 8 : 0;
                if (extra > 0) {
                    length = 0;
                    for (int i = 0; i < extra; i++) {
                        length = (length << 8) | in.read();
                    }
                }
                // An unmasked client frame is read as if its mask were zero, unlike RFC 6455,
                // under which a server must close the connection when a client frame is not
                // masked.
                byte[] mask = (second & 0x80) != 0 ? in.readNBytes(4) : new byte[4];
                byte[] payload = in.readNBytes((int) length);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                int opcode = head & 0x0f;
                if (opcode == 8) {
                    send(out, 8, payload);
                    return;
                } else if (opcode == 9) {
                    send(out, 10, payload);
                } else if (opcode == 1 && player == null) {
                    JSONObject reply = new JSONObject();
                    reply.put("type", "auth");
                    player = backend.signIn(JSON.parseObject(new String(payload, StandardCharsets.UTF_8)));
                    reply.put("success", player != null);
                    if (player != null) {
                        online.merge(player, 1, Integer::sum);
                    }
                    send(out, 1, reply.toJSONString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            // the client went away
        } finally {
            if (player != null) {
                online.computeIfPresent(player, (k, n) -> n > 1 ? n - 1 : null);
            }
        }
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                bytes.write(c);
            }
        }
        return bytes.toString(StandardCharsets.US_ASCII);
    }

    private static synchronized void send(OutputStream out, int opcode, byte[] payload) throws IOException {
        out.write(0x80 | opcode);
        if (payload.length < 126) {
            out.write(payload.length);
        } else {
            out.write(126);
            out.write(payload.length >> 8);
            out.write(payload.length & 0xff);
        }
        out.write(payload);
        out.flush();
    }
}
