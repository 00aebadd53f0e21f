package pt.opensoft.field;

import java.util.List;
import java.util.Vector;

/**
 * Named values with their names as a List: the base of Record and DMObject.
 */
public abstract class NamedSetter extends NamedSetter118 {

    protected NamedSetter() {
        super();
    }

    protected NamedSetter(String name) {
        super(name);
    }

    protected NamedSetter(String name, boolean caseSensitive) {
        super(name, caseSensitive);
    }

    public abstract List getNames();

    public Vector getNamesVector() {
        List names = getNames();
        return (names == null) ? null : new Vector(names);
    }
}
