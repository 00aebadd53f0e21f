package pt.opensoft.security;

/**
 * Security Wrapper exception class.
 *
 */
public abstract class SecurityWrapperException extends Exception {


    /**
     * Basic constructor.
     */
    public SecurityWrapperException(final String message) {
        super(message);
    }

    /**
     * Basic constructor.
     */
    public SecurityWrapperException(final String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Returns the exception stack trace as a String.
     * 
     * @return The exception stack trace as a String.
     */
    public static String getStackTrace(final Exception e) {
        
        final StringBuffer sb = new StringBuffer();
            
        // Get stack trace
        final StackTraceElement stackTrace[] = e.getStackTrace();

        for (int i =0; i < stackTrace.length; i++) {
            sb.append("\tat ").append(stackTrace[i]).append('\n');
        }

        Throwable cause = e.getCause();
        if (cause != null) {
            // Frames shared with e are collapsed into a "... n more" line, in the style of
            // Throwable.printStackTrace.
            printStackTraceAsCause(sb, cause, stackTrace);
        } 

        return sb.toString();
    }

    private static void printStackTraceAsCause(StringBuffer sb, Throwable cause, StackTraceElement[] causedTrace) {
        // Compute number of frames in common between this and caused
        StackTraceElement[] trace = cause.getStackTrace();
        // Walks both traces from the bottom while frames match. Example: a cause trace of 5 frames
        // and an enclosing trace of 7 with the last 3 equal. m ends at 1, framesInCommon = 5 - 1 -
        // 1 = 3, so frames 0-1 are printed followed by "... 3 more".
        int m = trace.length-1, n = causedTrace.length-1;
        while (m >= 0 && n >=0 && trace[m].equals(causedTrace[n])) {
            m--; n--;
        }
        int framesInCommon = trace.length - 1 - m;

        sb.append("Caused by: ").append(cause).append('\n');
        for (int i=0; i <= m; i++)
            sb.append("\tat ").append(trace[i]).append('\n');               
        if (framesInCommon != 0)
            sb.append("\t... ").append(framesInCommon).append(" more").append('\n');

        // Recurse if we have a cause
        Throwable ourCause = cause.getCause();
        if (ourCause != null) {
            // Each deeper cause is compared against its direct wrapper's trace, not against the
            // top exception's trace.
            printStackTraceAsCause(sb, ourCause, trace);
        } 
    }


}
