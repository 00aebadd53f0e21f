package pt.opensoft.logging;

import java.io.Serializable;

/**
 * A logging level. The numeric value grows with verbosity: a message is written
 * when its level's value is at or below the logger's.
 */
public class Level implements Serializable {

    static final Level OFF = new Level("OFF", 0);
    public static final Level ERROR = new Level("ERROR", 1);
    public static final Level WARNING = new Level("WARNING", 2);
    public static final Level INFO = new Level("INFO", 3);
    public static final Level DEBUG = new Level("DEBUG", 4);
    public static final Level FINE = new Level("FINE", 5);
    public static final Level FINER = new Level("FINER", 6);
    public static final Level FINEST = new Level("FINEST", 7);
    public static final Level ALL = new Level("ALL", 8);

    private static final Level[] LEVELS = {OFF, ERROR, WARNING, INFO, DEBUG, FINE, FINER, FINEST, ALL};

    private final String name;
    private final int level;

    private Level(String name, int level) {
        this.name = name;
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    /**
     * The level of a name, in any case; also the commons-logging simplelog names
     * (trace, debug, info, warn, error, fatal, all, off).
     */
    public static Level parse(String name) {
        String upper = name.trim().toUpperCase();
        if (upper.equals("TRACE"))
            return FINEST;
        if (upper.equals("WARN"))
            return WARNING;
        if (upper.equals("FATAL"))
            return ERROR;
        for (int i = 0; i < LEVELS.length; i++) {
            if (LEVELS[i].name.equals(upper))
                return LEVELS[i];
        }
        throw new IllegalArgumentException("unknown level: " + name);
    }

    private Object readResolve() {
        return LEVELS[level];
    }

    public String toString() {
        return name;
    }
}
