/*
 * Creates a file under target/scp and starts an sshd server with password authentication and the
 * scp command on an OS-chosen port. ScpUtil then copies the file down, logging into a
 * StringBuffer. A successful copy returns true and yields the same content locally; a remote path
 * that does not exist returns false. The server is stopped in finally whatever the outcome.
 */
package pt.opensoft.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.password.PasswordAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;
import org.junit.Test;

import com.jcraft.jsch.UserInfo;

import pt.opensoft.io.FileUtil;
import pt.opensoft.logging.StringBufferLogger;

/**
 * ScpUtil against an in-JVM SSH server with scp (Apache MINA sshd) on a free local port.
 */
public class ScpUtilTest {

    /**
     * Answers JSch prompts without a user: it always offers the password the server accepts, says
     * yes to every yes/no question and declines passphrase prompts.
     */
    static class Password implements UserInfo {
        public String getPassphrase() { return null; }
        public String getPassword() { return "segredo"; }
        public boolean promptPassword(String message) { return true; }
        public boolean promptPassphrase(String message) { return false; }
        public boolean promptYesNo(String message) { return true; }
        public void showMessage(String message) { }
    }

    @Test
    public void copiesRemoteFile() throws Exception {
        File dir = new File("target/scp").getAbsoluteFile();
        File local = new File(dir, "local");
        local.mkdirs();
        File remote = new File(dir, "remoto.txt");
        FileOutputStream out = new FileOutputStream(remote);
        // The text is plain ASCII, so writing it as ISO-8859-1 and reading it back gives the same
        // string.
        out.write("conteudo remoto\n".getBytes("ISO-8859-1"));
        out.close();

        // an old BouncyCastle of the PDF libraries is on the class path; the server does without it
        System.setProperty("org.apache.sshd.security.provider.BC.enabled", "false");
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        // Port 0 lets the server bind any free port; getPort reports the chosen one after start.
        sshd.setPort(0);
        // The host key is generated on first use and kept in hostkey.ser.
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(dir, "hostkey.ser").toPath()));
        sshd.setPasswordAuthenticator(new PasswordAuthenticator() {
            public boolean authenticate(String user, String password, ServerSession session) {
                return "segredo".equals(password);
            }
        });
        sshd.setCommandFactory(new ScpCommandFactory());
        sshd.start();
        try {
            StringBuffer log = new StringBuffer();
            // The log buffer is the assertion message, so a failed copy shows what ScpUtil
            // recorded.
            assertTrue(log.toString(), ScpUtil.copyFileFromRemoteToLocal("u", new Password(), "127.0.0.1", sshd.getPort(),
                    remote.getPath(), local.getPath(), new StringBufferLogger(log)));
            assertEquals("conteudo remoto\n", FileUtil.readFile(new File(local, "remoto.txt")));

            assertFalse(ScpUtil.copyFileFromRemoteToLocal("u", new Password(), "127.0.0.1", sshd.getPort(),
                    new File(dir, "nao-existe.txt").getPath(), local.getPath(), new StringBufferLogger(log)));
        } finally {
            sshd.stop();
        }
    }
}
