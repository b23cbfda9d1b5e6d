/*
 * Starts a loopback server on a free port, backlog 5, with a daemon thread that accepts one
 * connection at a time. For each connection it parses the request, queues it and answers with the
 * fixed status and an empty body. Tests call take to get the requests in the order they arrived.
 */
package cn.telvebex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: an HTTP server on 127.0.0.1 that http.proxyPort points at while it is open, so a
 * request for any host ends here and gets the given status. Closing points the proxy back at 9.
 */
public final class LocalProxy implements AutoCloseable {

    /** One request as received: its request line's method and URI, its content type and body. */
    public static final class Request {
        public String method;
        public URI uri;
        public String contentType;
        public String body;
    }

    private final ServerSocket server;
    private final BlockingQueue<Request> requests = new LinkedBlockingQueue<>();

    public LocalProxy(int status) throws IOException {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            // close() closes the socket, so accept throws, the catch ends that pass, and the loop
            // condition stops the thread.
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    requests.add(read(socket));
                    OutputStream out = socket.getOutputStream();
                    // Content-Length 0 tells the client to expect no body, and Connection: close
                    // tells it not to reuse the socket, which closes after each answer.
                    out.write(("HTTP/1.1 " + status + " X\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                            .getBytes(StandardCharsets.US_ASCII));
                } catch (IOException | RuntimeException e) {
                    // closed
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
    }

    private static Request read(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        Request request = new Request();
        // A request sent through a proxy carries an absolute URI in its request line, so uri keeps
        // the target host.
        String[] line = in.readLine().split(" ");
        request.method = line[0];
        request.uri = URI.create(line[1]);
        int length = 0;
        // Headers end at the first empty line. Names are lower-cased because HTTP header names
        // ignore case, and only content-type and content-length are kept.
        for (String header = in.readLine(); !header.isEmpty(); header = in.readLine()) {
            String name = header.substring(0, header.indexOf(':')).toLowerCase(Locale.ROOT);
            String value = header.substring(header.indexOf(':') + 1).trim();
            if (name.equals("content-type")) {
                request.contentType = value;
            } else if (name.equals("content-length")) {
                length = Integer.parseInt(value);
            }
        }
        char[] body = new char[length];
        // read can return fewer chars than asked, so the loop keeps reading until length chars are
        // in; with no Content-Length the body is empty.
        for (int n = 0; n < length; n += in.read(body, n, length - n)) {
        }
        request.body = new String(body);
        return request;
    }

    public Request take() throws InterruptedException {
        // Waits up to 10 seconds and returns null if no request arrived by then.
        return requests.poll(10, TimeUnit.SECONDS);
    }

    @Override
    public void close() throws IOException {
        System.setProperty("http.proxyPort", "9");
        server.close();
    }
}
