package pt.opensoft.field;

/**
 * Named values that can be set and removed.
 */
public abstract class NamedSetter118 extends NamedGetter {

    protected NamedSetter118() {
        super();
    }

    protected NamedSetter118(String name) {
        super(name);
    }

    protected NamedSetter118(String name, boolean caseSensitive) {
        super(name, caseSensitive);
    }

    /** Returns the previous value. */
    public abstract Object setValue(String name, Object value);

    public abstract Object remove(String name);
}
