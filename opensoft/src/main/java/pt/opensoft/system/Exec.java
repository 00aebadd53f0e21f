/*
 * Runs an external program as a child process. Callers set the working directory (default "."),
 * arguments, environment and the three streams (default System.in, out and err), then call
 * execute. It starts the process, copies the streams through three Pipe threads, blocks until the
 * child exits and returns its exit code. Any failure, including one recorded by a pipe, comes back
 * as an ExecException.
 */
package pt.opensoft.system;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pt.opensoft.io.Pipe;

public class Exec {
    private File dir;
    private String command;
    private List args;
    private Map env;

    private InputStream in;
    private OutputStream out;
    private OutputStream err;
    private Process process;

    public Exec(String command) {
        dir = new File(".");

        this.command = command;
        args = new ArrayList();
        env = new HashMap();

        in = System.in;
        out = System.out;
        err = System.err;
    }

    public void setDirectory(File dir) {
        this.dir = dir;
    }

    public void addArgument(String arg) {
        // Splits on each single space: "-l -a" adds two arguments, and "a  b" with two spaces adds
        // "a", "" and "b".
        String[] tokens = arg.split(" ");
        for (int i = 0; i < tokens.length; i++) {
            args.add(tokens[i]);
        }
    }

    public void setEnvironment(String name, String value) {
        env.put(name, value);
    }

    public void setInputStream(InputStream in) {
        this.in = in;
    }

    public void setOutputStream(OutputStream out) {
        this.out = out;
    }

    public void setErrorStream(OutputStream err) {
        this.err = err;
    }

    /**
     * The command comes first, then the arguments in the order they were added.
     */
    private String[] getCmdArray() {
        String[] cmdArray = new String[args.size() + 1];
        cmdArray[0] = command;
        int i = 1;
        for (Iterator j = args.iterator(); j.hasNext(); ) {
            String arg = (String)j.next();
            cmdArray[i++] = arg;
        }
        return cmdArray;
    }

    private String[] getEnvArray() {
        // null makes Runtime.exec pass on this JVM's environment; a non-empty array replaces it
        // entirely, so variables not set here are absent in the child.
        if (env.size() == 0) {
            return null;
        }
        String[] envArray = new String[env.size()];
        int i = 0;
        for (Iterator j = env.keySet().iterator(); j.hasNext(); ) {
            String name = (String)j.next();
            String value = (String)env.get(name);
            envArray[i++] = new StringBuffer().append(name).append("=").append(value).toString();
        }
        return envArray;
    }

    public int execute() throws ExecException {
        return execute(null);
    }

    protected int execute(String dummy) throws ExecException {
        try {
            process = Runtime.getRuntime().exec(getCmdArray(), getEnvArray(), dir);

            Pipe inPipe = new Pipe(in, process.getOutputStream(), true);
            inPipe.start();
            Pipe outPipe = new Pipe(process.getInputStream(), out);
            outPipe.start();
            Pipe errPipe = new Pipe(process.getErrorStream(), err);
            errPipe.start();

            int exitValue = process.waitFor();
            // The input pipe is stopped only after the child has exited; the output pipes are
            // waited for, so all of the child's output is in the given streams on return.
            inPipe.stop();
            outPipe.join();
            errPipe.join();
            process.destroy();

            // The first pipe failure found, checked in input, output and error order, is rethrown
            // and wrapped below, and the exit value is then not returned.
            if (inPipe.hasException()) {
                throw inPipe.getException();
            }
            if (outPipe.hasException()) {
                throw outPipe.getException();
            }
            if (errPipe.hasException()) {
                throw errPipe.getException();
            }
            return exitValue;
        } catch (Exception e) {
            throw new ExecException(e);
        }
    }
}
