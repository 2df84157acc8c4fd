// Stand-in for the app's server www.server-a.example (update check, daily report, call-record
// upload). A small HTTP/1.1 server on 127.0.0.1, reached by the app through the system proxy
// setting (http.proxyHost / http.proxyPort), so requests arrive with absolute URIs.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class StandInServer {

    /** The port the app's upload goes to (ServerUrls.primaryPorts[0]). */
    public static final int UPLOAD_PORT = 6765;
    // packet header, sender number and receiver number in front of the record
    private static final int RECORD_OFFSET = 4 + 10 + 8;

    private final int latestVersion;
    private final String downloadUrl;
    private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<String> records = Collections.synchronizedList(new ArrayList<String>());
    private ServerSocket serverSocket;
    private Thread acceptThread;

    public StandInServer(int latestVersion, String downloadUrl) {
        this.latestVersion = latestVersion;
        this.downloadUrl = downloadUrl;
    }

    /** Daily reports received (the form fields of each), in order. */
    public List<Map<String, String>> reports() {
        synchronized (reports) {
            return new ArrayList<Map<String, String>>(reports);
        }
    }

    /** Call records received (the unpacked text of each), in order. */
    public List<String> records() {
        synchronized (records) {
            return new ArrayList<String>(records);
        }
    }

    /** Listens on an ephemeral loopback port and returns it. */
    public int start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        acceptThread = new Thread(new Runnable() {
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        new Thread(new Runnable() {
                            public void run() {
                                serve(socket);
                            }
                        }, "standin-conn").start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "standin-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException, InterruptedException {
        serverSocket.close();
        acceptThread.join(5000);
    }

    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(10000);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<String, String>();
            for (String line = readLine(in); line.length() > 0; line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0)
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            if (requestLine.length != 3) {
                respond(out, 400, "text/plain; charset=UTF-8", bytes("bad request line"));
                return;
            }
            if ("100-continue".equalsIgnoreCase(headers.get("expect")))
                out.write(bytes("HTTP/1.1 100 Continue\r\n\r\n"));
            byte[] body = readBody(in, headers.get("content-length"));
            if (body == null) {
                respond(out, 400, "text/plain; charset=UTF-8", bytes("bad Content-Length"));
                return;
            }
            // absolute URI (proxy form) or path plus Host header
            String target = requestLine[1];
            String authority = headers.get("host");
            String path = target;
            if (target.regionMatches(true, 0, "http://", 0, 7)) {
                int slash = target.indexOf('/', 7);
                authority = slash < 0 ? target.substring(7) : target.substring(7, slash);
                path = slash < 0 ? "/" : target.substring(slash);
            }
            int colon = authority == null ? -1 : authority.lastIndexOf(':');
            int port = colon < 0 ? 80 : Integer.parseInt(authority.substring(colon + 1));
            if (!"POST".equals(requestLine[0]))
                respond(out, 405, "text/plain; charset=UTF-8", bytes("POST only"));
            else if (port == UPLOAD_PORT)
                upload(out, body);
            else if (path.startsWith("/voicediallog.do"))
                form(out, parseForm(new String(body, StandardCharsets.UTF_8)));
            else
                respond(out, 404, "text/plain; charset=UTF-8", bytes("not found: " + target));
        } catch (IOException | RuntimeException e) {
            // the client went away or sent garbage; nothing to answer
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    private void form(OutputStream out, Map<String, String> form) throws IOException {
        String action = form.get("action");
        if ("checkupdate".equals(action) && form.containsKey("version") && form.get("version").matches("\\d+")) {
            respond(out, 200, "text/plain; charset=UTF-8", bytes("version=" + latestVersion + "&url=" + downloadUrl));
        } else if ("dailycount".equals(action) && form.containsKey("date")) {
            reports.add(form);
            respond(out, 200, "text/plain; charset=UTF-8", bytes("0"));
        } else {
            respond(out, 400, "text/plain; charset=UTF-8", bytes("unknown request"));
        }
    }

    private void upload(OutputStream out, byte[] body) throws IOException {
        if (body.length == 0) {
            // no session key: the client could not pack the record
            respond(out, 200, "text/plain; charset=UTF-8", bytes("-1"));
            return;
        }
        if (body.length < RECORD_OFFSET || (((body[2] & 0xFF) << 8) | (body[3] & 0xFF)) != body.length - 4) {
            respond(out, 400, "text/plain; charset=UTF-8", bytes("bad packet"));
            return;
        }
        records.add(new String(body, RECORD_OFFSET, body.length - RECORD_OFFSET, StandardCharsets.UTF_8));
        byte[] answer = bytes("1");
        byte[] packet = new byte[4 + answer.length];
        packet[0] = body[0];
        packet[2] = (byte) (answer.length >> 8);
        packet[3] = (byte) answer.length;
        System.arraycopy(answer, 0, packet, 4, answer.length);
        respond(out, 200, "application/octet-stream", packet);
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0)
                continue;
            String value = pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (IllegalArgumentException | IOException e) {
                // not URL-encoded: keep it as sent
            }
            form.put(pair.substring(0, eq), value);
        }
        return form;
    }

    private static void respond(OutputStream out, int status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n"
                + "Content-Length: " + body.length + "\r\nConnection: close\r\nContent-Type: " + type + "\r\n\r\n";
        out.write(bytes(head));
        out.write(body);
        out.flush();
    }

    private static byte[] readBody(InputStream in, String contentLength) throws IOException {
        int length;
        try {
            length = contentLength == null ? 0 : Integer.parseInt(contentLength);
        } catch (NumberFormatException e) {
            return null;
        }
        if (length < 0 || length > 1 << 20)
            return null;
        byte[] body = new byte[length];
        for (int read = 0; read < length; ) {
            int n = in.read(body, read, length - read);
            if (n < 0)
                return null;
            read += n;
        }
        return body;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0 || line.size() > 8192)
                throw new IOException("header line not ended");
            if (c != '\r')
                line.write(c);
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
