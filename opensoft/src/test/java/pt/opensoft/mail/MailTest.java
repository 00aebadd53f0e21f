/*
 * Starts the project's SMTPServer once on a free local port with a Recorder handler, so the text
 * the server receives can be checked after SimpleEmail and TemplateEmail send through it. Other
 * tests talk raw SMTP to that server, call the methods of NetSendSMTPServerHandler directly and
 * capture what it prints, and run SMTPServer.main as a separate process that is stopped with
 * SMTPServerStop. Recorder.received and the mail.smtp.port property are shared by all tests; each
 * test clears the buffer first, and the one that changes the port sets it back.
 */
package pt.opensoft.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import pt.opensoft.io.ClasspathResourceFactory;
import pt.opensoft.io.FileUtil;
import pt.opensoft.io.ResourceLoader;
import pt.opensoft.logging.Logger;

/**
 * Mail sent through the project's own SMTPServer on a free local port (mail.smtp.port points the
 * senders at it).
 */
public class MailTest {

    /** Handler that keeps what the server received. */
    public static class Recorder extends FakeSMTPServerHandler {
        /**
         * Static because the server creates handlers from the class name, so the test cannot reach
         * the instance; it is shared by every connection.
         */
        static StringBuffer received = new StringBuffer();

        public String to(String to) throws SMTPException {
            received.append("RCPT ").append(to).append('\n');
            // Calling super keeps the default handling of the recipient and its reply.
            return super.to(to);
        }

        /**
         * Records each line of message data and skips the inherited handling.
         */
        public void writeData(String line) throws SMTPException {
            received.append(line).append('\n');
        }
    }

    static int port;

    /**
     * Binds port 0 to get a port the system considers free, then closes it so the server can bind
     * it.
     */
    static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int p = s.getLocalPort();
        s.close();
        return p;
    }

    /**
     * Tries to connect every 50 ms; attempts 0 to 101 make 102 tries, about five seconds, before
     * the last failure is thrown.
     */
    static void waitFor(int p) throws Exception {
        for (int i = 0; ; i++) {
            try {
                new Socket("localhost", p).close();
                return;
            } catch (java.io.IOException e) {
                if (i > 100) throw e;
                Thread.sleep(50);
            }
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        port = freePort();
        // The handler class is passed by name, and start runs the server apart from the test
        // thread, so waitFor blocks until it accepts connections.
        new SMTPServer("localhost", port, Recorder.class.getName()).start();
        waitFor(port);
        System.setProperty("mail.smtp.port", String.valueOf(port));
        // Lets TemplateFactory find the template files on the classpath.
        ResourceLoader.addResourceFactory(new ClasspathResourceFactory());
    }

    @Test
    public void simpleEmail() throws Exception {
        Recorder.received.setLength(0);
        SimpleEmail mail = new SimpleEmail("localhost");
        mail.setFrom("a@localhost", "Ana");
        mail.addTo("b@localhost");
        mail.setSubject("Ola");
        mail.setMsg("linha 1\n\nlinha 3");
        mail.send();
        String got = Recorder.received.toString();
        assertTrue(got, got.indexOf("RCPT <b@localhost>") >= 0);
        assertTrue(got, got.indexOf("Subject: Ola") >= 0);
        assertTrue(got, got.indexOf("linha 1\n\nlinha 3") >= 0);
    }

    @Test
    public void templateEmail() throws Exception {
        Recorder.received.setLength(0);
        Map context = new HashMap();
        // Placeholders in the template are replaced with these values in both the subject and the
        // body.
        context.put("#NOME#", "Maria");
        context.put("#TOTAL#", "5");
        TemplateEmail mail = new TemplateEmail("localhost");
        mail.setTemplate(TemplateFactory.instance().getEmailTemplate("exemplo", "/mailTemplate_"));
        mail.setContext(context);
        mail.addTo("maria@localhost");
        mail.send();
        String got = Recorder.received.toString();
        assertTrue(got, got.indexOf("Subject: Fichas por apreciar: 5") >= 0);
        assertTrue(got, got.indexOf("Reply-To: apoio@localhost") >= 0);
        assertTrue(got, got.indexOf("Caro(a) Maria,") >= 0);

        MessageTemplate news = TemplateFactory.instance().getMessageTemplate("exemplo", "/messageTemplate_");
        // The news body with #NOME# filled in; the link template keeps its placeholder untouched.
        assertEquals("Nova mensagem de Maria.", news.getNewsBodyTemplate().replace("#NOME#", "Maria").toString().trim());
        assertEquals("#LINK#", news.getLinkTemplate().toString());
    }

    @Test
    public void dotStuffedBodyLineArrivesWithOneDot() throws Exception {
        Recorder.received.setLength(0);
        SimpleEmail mail = new SimpleEmail("localhost");
        mail.setFrom("a@localhost", "Ana");
        mail.addTo("b@localhost");
        mail.setSubject("Ola");
        // A body line starting with '.' must reach the server with exactly one dot, so whatever
        // the sender adds is removed again on receipt.
        mail.setMsg("linha 1\n.linha 2");
        mail.send();
        String got = Recorder.received.toString();
        assertTrue(got, got.indexOf("linha 1\n.linha 2") >= 0);
    }

    @Test
    public void emptyBodyEndsData() throws Exception {
        // A raw SMTP dialogue: DATA with no sender or recipient is accepted, and a lone "." ends
        // the data at once with an empty body.
        Socket s = new Socket("localhost", port);
        s.setSoTimeout(5000);
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
        PrintWriter out = new PrintWriter(s.getOutputStream(), true);
        assertEquals("220 Service ready", in.readLine());
        out.println("DATA");
        assertEquals("354 ready for data", in.readLine());
        out.println(".");
        assertEquals("250 received data", in.readLine());
        out.println("QUIT");
        assertEquals("221 good bye", in.readLine());
        s.close();
    }

    @Test
    public void netSendHandlerRefusesMailWithoutSender() {
        try {
            // An empty sender is refused with SMTPException.
            new NetSendSMTPServerHandler().from("");
            fail();
        } catch (SMTPException e) {
            // the client reads "500 " + this message
            assertEquals("From is required", e.getMessage());
        }
    }

    /**
     * Captures what endData prints to System.out and restores the original stream even when
     * endData throws.
     */
    static String endData(NetSendSMTPServerHandler handler) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            handler.endData();
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    @Test
    public void netSendHandlerDeliversPlainMails() throws Exception {
        // no From header, a Date without zone name, no Content-Transfer-Encoding, a recipient without domain
        NetSendSMTPServerHandler handler = new NetSendSMTPServerHandler();
        handler.setLogger(Logger.getDefault().getWrapper());
        handler.from("<ana@localhost>");
        // A recipient with no domain is used as given in the "Mensagem para" line.
        handler.to("pc1");
        handler.startData();
        handler.writeData("Date: Tue, 18 Dec 2007 10:00:00 +0000");
        handler.writeData("Subject: Ola");
        handler.writeData("");
        handler.writeData("Bom dia");
        String out = endData(handler);
        assertTrue(out, out.indexOf("Mensagem para pc1:") >= 0);
        // With no From header, the printed From is the envelope sender given to from.
        assertTrue(out, out.indexOf("From: <ana@localhost>") >= 0);
        assertTrue(out, out.indexOf("Subject: Ola") >= 0);
        assertTrue(out, out.indexOf("Bom dia") >= 0);

        // a second mail over the same connection, without Subject
        handler.startData();
        handler.writeData("Boa tarde");
        out = endData(handler);
        assertTrue(out, out.indexOf("Boa tarde") >= 0);
        assertTrue(out, out.indexOf("Subject:") < 0);
    }

    @Test
    public void netSendServerMainAndStop() throws Exception {
        // SMTPServer.main in its own process, with the stand-in of Windows' cmd/net send first on PATH
        int p = freePort();
        File log = new File("target/netsend.log");
        ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), SMTPServer.class.getName(), "localhost",
                NetSendSMTPServerHandler.class.getName(), String.valueOf(p));
        // The directory is put first on PATH so the child process resolves commands there before
        // the system ones.
        builder.environment().put("PATH", new File("../stubs/bin").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
        // Output and errors of the child go to the log file, which is read once it has exited.
        Process server = builder.redirectErrorStream(true).redirectOutput(log).start();
        waitFor(p);
        // Points NetSendSMTPServerHandler.main at the child server; finally restores the port of
        // the in-process server used by the other tests.
        System.setProperty("mail.smtp.port", String.valueOf(p));
        try {
            NetSendSMTPServerHandler.main(new String[0]);
        } finally {
            System.setProperty("mail.smtp.port", String.valueOf(port));
            // Asks the child server to stop; the test then expects its process to exit with status
            // 1.
            SMTPServerStop.main(new String[] {"localhost", String.valueOf(p)});
        }
        assertEquals(1, server.waitFor());
        // The log holds what the handler printed for the mail that main sent.
        String out = FileUtil.readFile(log);
        assertTrue(out, out.indexOf("Mensagem para user:") >= 0);
        assertTrue(out, out.indexOf("Subject: Fichas de Avalia") >= 0);
        assertTrue(out, out.indexOf("Existem neste SF 5 fichas") >= 0);
    }
}
