/*
 * Runs real programs through Exec and checks their exit codes and the output copied into
 * caller-given streams: seq's whole output, ls's error text, an ExecException naming a program
 * that cannot be started, and NetSend's text passing through cmd with its & and quotes intact.
 */
package pt.opensoft.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

import pt.opensoft.system.windows.NetSend;

public class ExecTest {

    /** All of the child's output is in the given streams when execute() returns. */
    @Test
    public void runsAProgramWithItsStreams() throws Exception {
        Exec exec = new Exec("seq");
        exec.addArgument("1 20000");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exec.setOutputStream(out);
        assertEquals(0, exec.execute());
        assertTrue(out.toString().endsWith("\n19999\n20000\n"));
        // seq prints 9 one-digit, 90 two-digit, 900 three-digit, 9000 four-digit and 10001
        // five-digit numbers, each followed by a newline: 18+270+3600+45000+60006 = 108894 bytes,
        // so any lost tail of output changes this size.
        assertEquals(108894, out.size());

        Exec ls = new Exec("ls");
        ls.addArgument("/nao/existe");
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        ls.setErrorStream(err);
        assertEquals(2, ls.execute());
        assertTrue(err.toString(), err.toString().indexOf("/nao/existe") != -1);
    }

    @Test
    public void aProgramThatDoesNotExistIsAnExecException() {
        try {
            new Exec("/nao/existe").execute();
            fail();
        } catch (ExecException e) {
            assertTrue(e.getMessage().indexOf("/nao/existe") != -1);
        }
    }

    /** Through the cmd and net stand-ins of stubs/bin, which .ci/run puts on the PATH. */
    @Test
    public void netSendQuotesTheMessageForCmd() throws Exception {
        NetSend netSend = new NetSend("PC&1");
        netSend.append("Diz \"ola\"", true);
        netSend.append("fim");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        netSend.setOutputStream(out);
        assertEquals(0, netSend.execute());
        assertEquals("Mensagem para PC&1:\nDiz \"ola\"\nfim\nA mensagem foi enviada para PC&1.\n", out.toString());
    }
}
