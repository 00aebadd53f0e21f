/*
 * Boxes each primitive into its wrapper and hands it to the abstract setValue(Object), so a
 * subclass stores values of every type through that one method. Each overload returns whatever
 * setValue(Object) returns.
 */
package pt.opensoft.field;

/**
 * A named single value that can be set.
 */
public abstract class Setter118 extends Getter {

    protected Setter118(String name) {
        super(name);
    }

    protected Setter118(String name, boolean caseSensitive) {
        super(name, caseSensitive);
    }

    public Object setValue(boolean value) {
        // Boolean.valueOf reuses the shared TRUE and FALSE instances rather than allocating.
        return setValue(Boolean.valueOf(value));
    }

    public Object setValue(byte value) {
        return setValue(new Byte(value));
    }

    public Object setValue(char value) {
        return setValue(new Character(value));
    }

    public Object setValue(double value) {
        return setValue(new Double(value));
    }

    public Object setValue(float value) {
        return setValue(new Float(value));
    }

    public Object setValue(int value) {
        return setValue(new Integer(value));
    }

    public Object setValue(long value) {
        return setValue(new Long(value));
    }

    public Object setValue(short value) {
        return setValue(new Short(value));
    }

    public abstract Object setValue(Object value);
}
