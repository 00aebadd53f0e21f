package pt.opensoft.msgGen;

import org.jdom.DataConversionException;
import org.jdom.Element;

/** Class representing one group block as described in the specification. */
public class GroupBlock extends ComplexBlock {

    /**
     * Builds an instance of this class with the fields information contained in the specified root element.
     *
     * @param root Element containing the fields information.
     * @param className Classname to apply to this class.
     * @throws org.jdom.DataConversionException If elements could not be converted to their correspondent field data type.
     */
    public GroupBlock(Element root, String className) throws DataConversionException {
        // Adds nothing to ComplexBlock. Field parsing, column names and line handling are all
        // inherited, and so are their exceptions.
        super(root, className);
    }

}
