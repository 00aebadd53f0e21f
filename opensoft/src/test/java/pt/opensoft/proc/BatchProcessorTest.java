/*
 * Runs BatchProcessor with test processes that supply their settings as Properties and name the
 * resources they need. Conta shows whether a resource with no sleep of its own used the default,
 * and fails on request. Falha always throws, and Parada counts stops. The tests check the STARTED
 * and FINISHED log lines and the ABORTED status. They also check that started resources are
 * stopped on failure and that a failure is mailed to a one-connection SMTP sink. Static fields
 * carry settings into the processes, so the mail test clears them in finally.
 */
package pt.opensoft.proc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

import pt.opensoft.logging.Logger;
import pt.opensoft.resource.TestResource;
import pt.opensoft.util.Parameters;

public class BatchProcessorTest {

    /** Two test resources, the second without its own "sleep"; fails when "falha" is set. */
    public static class Conta implements IBatchProcessor {
        /**
         * Shared with the tests: whatever they put here is copied into each Parameters built
         * below, which is how the mail settings and the failure switch reach the processor.
         */
        static Properties properties = new Properties();

        public Parameters getProcessosParameters() {
            Properties p = new Properties();
            p.putAll(properties);
            p.setProperty("resource.r1.type", "pt.opensoft.resource.TestResource");
            // r1 lists sleep and gives it the value 1; r2 lists sleep but gives no value.
            p.setProperty("resource.r1.properties", "sleep");
            p.setProperty("resource.r1.sleep", "1");
            p.setProperty("resource.r2.type", "pt.opensoft.resource.TestResource");
            p.setProperty("resource.r2.properties", "sleep");
            return new Parameters("conta", p);
        }

        public String[] getResourcesNames() {
            return new String[] {"r1", "r2"};
        }

        public void process(Map resources, Logger logger) throws Exception {
            // Times r2's exec: a second or more is logged as the default sleep, anything shorter
            // as r1's value.
            long start = System.currentTimeMillis();
            ((TestResource) resources.get("r2")).exec();
            logger.info("r2 " + (System.currentTimeMillis() - start >= 1000 ? "default" : "r1's") + " sleep");
            if (properties.getProperty("falha") != null) {
                throw new IllegalStateException(properties.getProperty("falha"));
            }
        }
    }

    /** Counts its stops. */
    public static class Parada extends TestResource {
        /**
         * Static, so the count is shared by every Parada the processor creates and can be read by
         * the test after each run.
         */
        static int stops;

        public void stop() {
            stops++;
        }
    }

    /** Resource "p" has no properties key, "x" names no class; the process always fails. */
    public static class Falha implements IBatchProcessor {
        static String[] names;

        public Parameters getProcessosParameters() {
            Properties p = new Properties();
            p.setProperty("resource.p.type", Parada.class.getName());
            p.setProperty("resource.x.type", "pt.opensoft.proc.NaoExiste");
            return new Parameters("falha", p);
        }

        public String[] getResourcesNames() {
            // Set by the test before each run to choose which resources are requested.
            return names;
        }

        public void process(Map resources, Logger logger) throws Exception {
            throw new IllegalStateException("falha");
        }
    }

    @Test
    public void startedResourcesAreStoppedWhenTheRunFails() {
        Falha.names = new String[] {"p"};
        BatchProcessor processor = new BatchProcessor("Falha");
        processor.run(new Falha());
        assertEquals(BatchProcessor.ABORTED, processor.getStatus());
        // After the abort, resource p has been stopped once.
        assertEquals(1, Parada.stops);
        Falha.names = new String[] {"p", "x"};
        // With x added, whose class does not exist, the run still ends with p stopped one more
        // time.
        processor.run(new Falha());
        assertEquals(2, Parada.stops);
    }

    @Test
    public void runsTheProcessWithItsResources() throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            BatchProcessor.main(new String[] {Conta.class.getName()});
        } finally {
            System.setOut(stdout);
        }
        String text = log.toString();
        assertTrue(text, text.matches("(?s)\\[I[^\\n]*\\[BatchProcessorTest\\$Conta\\] STARTED\\n.*"));
        assertTrue(text, text.indexOf("Conta] r2 default sleep") != -1);
        assertTrue(text, text.endsWith("Conta] FINISHED\n"));
    }

    /** A failing process ends ABORTED and its stack trace is mailed to mailsTo (a local SMTP sink). */
    @Test
    public void aFailureIsMailed() throws Exception {
        // Backlog of 1 on loopback: only the one mail connection is expected.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final StringBuffer mail = new StringBuffer();
        Thread sink = new Thread() {
            public void run() {
                try {
                    Socket socket = server.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
                    OutputStream out = socket.getOutputStream();
                    out.write("220 sink\r\n".getBytes());
                    boolean data = false;
                    // Minimal SMTP dialogue: each command line gets 250 and DATA gets 354; body
                    // lines are recorded without a reply until the lone dot, which gets 250, and
                    // QUIT ends the loop.
                    for (String line = in.readLine(); line != null && !line.startsWith("QUIT"); line = in.readLine()) {
                        mail.append(line).append('\n');
                        if (data && !line.equals(".")) {
                            continue;
                        }
                        out.write((line.startsWith("DATA") ? "354 go\r\n" : "250 ok\r\n").getBytes());
                        data = line.startsWith("DATA");
                    }
                    socket.close();
                } catch (Exception e) {
                    mail.append(e);
                }
            }
        };
        sink.start();
        Conta.properties.setProperty("falha", "falha pedida");
        Conta.properties.setProperty("process.Conta.mailsTo", "ops@localhost");
        Conta.properties.setProperty("mail.smtp.server", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(server.getLocalPort()));
        try {
            BatchProcessor processor = new BatchProcessor("Conta");
            processor.run(new Conta());
            assertEquals(BatchProcessor.ABORTED, processor.getStatus());
            // Waits up to ten seconds for the sink to finish before the recorded mail is read.
            sink.join(10000);
        } finally {
            // Removes the global settings so later tests neither fail nor send mail.
            System.getProperties().remove("mail.smtp.port");
            Conta.properties.clear();
            server.close();
        }
        String text = mail.toString();
        assertTrue(text, text.indexOf("RCPT TO:<ops@localhost>") != -1);
        assertTrue(text, text.indexOf("Subject: Conta Exception: falha pedida") != -1);
        assertTrue(text, text.indexOf("java.lang.IllegalStateException: falha pedida") != -1);
    }
}
