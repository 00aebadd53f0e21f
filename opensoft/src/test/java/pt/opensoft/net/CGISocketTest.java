/*
 * Each framing test starts a Server on a free local port whose handler reads one framed message,
 * answers it with an ok: prefix and closes. A client in the same framing then sends, reads the
 * reply and closes. The server accepts on its own thread, so connect retries until it listens. The
 * last test holds a port first and waits for the server's abort line on redirected standard
 * output.
 */
package pt.opensoft.net;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * A Server whose handlers answer in the same framing as the client: binary length header
 * (CGISocket) or zero-padded digits (CGISocket2).
 */
public class CGISocketTest {

    /**
     * Binding to port 0 makes the OS pick an unused port, which is released and returned for the
     * Server to bind.
     */
    static int freePort() throws IOException {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    /** Starts a Server that answers each message with "ok:" + message, in the given framing. */
    static InetSocketAddress startServer(final boolean ascii, final int header) throws IOException {
        int port = freePort();
        new Server("cgi", "127.0.0.1", port, new HandlerFactory() {
            public ClientHandler getClientHandler(Socket socket) {
                return new ClientHandler(socket) {
                    public void run() {
                        try {
                            // client is the handler's accepted socket; the framing class and
                            // header size must match the client's, or the length would be read
                            // wrongly.
                            CGISocket peer = ascii ? new CGISocket2(client, header) : new CGISocket(client, header);
                            peer.write("ok:" + peer.read());
                            peer.close();
                        } catch (IOException e) {
                            // run cannot throw checked exceptions, so the IOException is wrapped.
                            throw new RuntimeException(e);
                        }
                    }
                };
            }
        }).start();
        return new InetSocketAddress("127.0.0.1", port);
    }

    static String exchange(CGISocket socket, String msg) throws IOException {
        socket.write(msg);
        String reply = socket.read();
        socket.close();
        return reply;
    }

    static Socket connect(InetSocketAddress addr) throws Exception {
        // Up to 52 attempts, 20 ms apart, about a second in all, then the last connection error is
        // rethrown.
        for (int i = 0; ; i++) {
            try {
                return new Socket(addr.getAddress(), addr.getPort());
            } catch (IOException e) {
                if (i > 50) throw e;
                Thread.sleep(20);
            }
        }
    }

    @Test
    public void binaryHeader() throws Exception {
        InetSocketAddress addr = startServer(false, 2);
        // 300 characters is more than one byte can count, so the two-byte binary header is
        // exercised.
        String longMsg = new String(new char[300]).replace('\0', 'x');
        assertEquals("ok:" + longMsg, exchange(new CGISocket(connect(addr), 2), longMsg));
    }

    @Test
    public void asciiHeader() throws Exception {
        InetSocketAddress addr = startServer(true, 4);
        assertEquals("ok:A200010003abc", exchange(new CGISocket2(connect(addr), 4), "A200010003abc"));
    }

    /** A server that cannot listen, its port being taken, says so in the log. */
    @Test(timeout = 10000)
    public void aServerOnATakenPortLogsWhy() throws Exception {
        ServerSocket taken = new ServerSocket(freePort());
        PrintStream stdout = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            new Server("ocupado", taken.getLocalPort(), new HandlerFactory() {
                public ClientHandler getClientHandler(Socket socket) {
                    return null;
                }
            }).start();
            // Polls the captured output until the abort line appears; the JUnit timeout ends the
            // test if it never does.
            while (log.toString().indexOf("ocupado aborted") == -1) {
                Thread.sleep(20);
            }
        } finally {
            System.setOut(stdout);
            taken.close();
        }
    }
}
