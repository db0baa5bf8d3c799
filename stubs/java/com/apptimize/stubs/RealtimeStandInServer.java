// Stand-in for the realtime server that the library's WebSocket link talks to (the real one can't be had here):
// a small WebSocket server on loopback that takes the client's frames and sends a message back for each one.
package com.apptimize.stubs;

import java.io.ByteArrayInputStream;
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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public class RealtimeStandInServer implements AutoCloseable {

    private final ServerSocket server;
    public final List<String> received = new CopyOnWriteArrayList<String>();
    public volatile boolean closedByClient;

    public RealtimeStandInServer() throws IOException {
        this(0);
    }

    public RealtimeStandInServer(int port) throws IOException {
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "realtime-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public String getUrl() {
        return "ws://" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort() + "/realtime";
    }

    private void serve() {
        try (Socket socket = server.accept()) {
            socket.setSoTimeout(20000);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String key = null;
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                if (line.toLowerCase().startsWith("sec-websocket-key:")) {
                    key = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8));
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                    + "Sec-WebSocket-Accept: " + Base64.getEncoder().encodeToString(digest) + "\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            out.flush();
            while (true) {
                int first = in.read();
                int second = in.read();
                if (first < 0 || second < 0) {
                    return;
                }
                int length = second & 0x7f;
                if (length == 126) {
                    length = (in.read() << 8) | in.read();
                }
                byte[] mask = readFully(in, (second & 0x80) != 0 ? 4 : 0);
                byte[] payload = readFully(in, length);
                for (int i = 0; mask.length == 4 && i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                // Opcodes other than close and binary, including ping and continuation, are all
                // decoded as UTF-8 text, recorded and answered with a count message, whereas the
                // WebSocket protocol answers a ping with a pong and joins a continuation frame to
                // the message before it.
                int opcode = first & 0x0f;
                if (opcode == 0x8) {
                    closedByClient = true;
                    writeFrame(out, 0x8, payload);
                    return;
                }
                String text = opcode == 0x2 ? gunzip(payload) : new String(payload, StandardCharsets.UTF_8);
                received.add(text);
                writeFrame(out, 0x1, ("{\"received\":" + received.size() + "}").getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // the client went away: the stand-in stops
        }
    }

    private static void writeFrame(OutputStream out, int opcode, byte[] payload) throws IOException {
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

    private static String gunzip(byte[] data) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        for (int read = 0; read < length; ) {
            int n = in.read(data, read, length - read);
            if (n < 0) {
                throw new IOException("closed");
            }
            read += n;
        }
        return data;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
