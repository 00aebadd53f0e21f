/*
 * Runs Windows cmd quietly with /q; given a command, adds /c and the command, which addArgument
 * splits on spaces.
 */
package pt.opensoft.system.windows;

import pt.opensoft.system.Exec;

public class Cmd extends Exec {
    public Cmd() {
        super("cmd");
        addArgument("/q");
    }

    public Cmd(String command) {
        super("cmd");
        addArgument("/q");
        addArgument("/c");
        addArgument(command);
    }
}
