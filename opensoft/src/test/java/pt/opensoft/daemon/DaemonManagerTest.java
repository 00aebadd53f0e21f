package pt.opensoft.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.io.StringReader;
import java.util.Properties;

import org.junit.Test;

import pt.opensoft.mail.FakeSMTPServerHandler;
import pt.opensoft.mail.SMTPException;
import pt.opensoft.mail.SMTPServer;
import pt.opensoft.util.Parameters;

public class DaemonManagerTest {

  public static class Counter extends Daemon {
    static int runs = 0;

    public Counter() {
      super("Counter");
    }

    public void execute() {
      runs++;
    }
  }

  public static class Failing extends Daemon {
    public Failing() {
      super("Failing");
    }

    public void execute() throws Exception {
      throw new IllegalStateException("tabela em falta");
    }
  }

  /** The mail server's part: keeps what it received. */
  public static class Mailbox extends FakeSMTPServerHandler {
    static StringBuffer received = new StringBuffer();

    public String to(String to) throws SMTPException {
      received.append("RCPT ").append(to).append('\n');
      return super.to(to);
    }

    public void writeData(String line) throws SMTPException {
      received.append(line).append('\n');
    }
  }

  /** Daemons loaded and started from Parameters, polled, stopped; a failing one is aborted and mailed about. */
  @Test
  public void schedulesStartsAndStopsDaemonsFromParameters() throws Exception {
    Properties props = new Properties();
    props.load(new StringReader("daemon.count.class=" + Counter.class.getName() + "\n"
        + "daemon.count.delay=00:00:00\n"
        + "daemon.count.polling=00:00:01\n"
        + "daemon.fail.class=" + Failing.class.getName() + "\n"
        + "daemon.fail.delay=00:00:00\n"
        + "daemon.fail.mailsTo=ops@localhost;dev@localhost\n"
        + "daemons.mailSmtp=127.0.0.1\n"
        + "daemons.mailFrom=daemons@localhost\n"
        + "daemons.startup=count,fail\n"));
    ServerSocket socket = new ServerSocket(0);
    int port = socket.getLocalPort();
    socket.close();
    new SMTPServer("127.0.0.1", port, Mailbox.class.getName()).start();
    System.setProperty("mail.smtp.port", String.valueOf(port));
    DaemonManager manager = new DaemonManager();
    manager.schedule(new Parameters("daemons", props));

    Thread.sleep(1500);
    Daemon counter = manager.getDaemon("Counter");
    assertEquals(2, Counter.runs);
    assertTrue(counter.isScheduled());
    assertEquals(1000, counter.getNextRunTime().getTime() - counter.getLastRunTime().getTime(), 100);
    Daemon failing = manager.getDaemon("Failing");
    assertTrue(failing.isAborted());
    assertEquals("tabela em falta", failing.getErrorMessage());
    String mail = Mailbox.received.toString();
    assertTrue(mail, mail.indexOf("RCPT <ops@localhost>") != -1 && mail.indexOf("RCPT <dev@localhost>") != -1);
    assertTrue(mail, mail.indexOf("Subject: Failing Exception: tabela em falta") != -1);
    assertTrue(mail, mail.indexOf("IllegalStateException: tabela em falta") != -1);

    manager.stopDaemon("Counter");
    manager.stopDaemon("NoSuchDaemon");
    manager.startDaemon("NoSuchDaemon");
    assertTrue(counter.isCanceled());
    assertNull(counter.getNextRunTime());
    Thread.sleep(1100);
    assertEquals(2, Counter.runs);
    manager.stopDaemons();
  }
}
