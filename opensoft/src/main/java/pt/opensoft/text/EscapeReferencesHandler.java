/*
 * Velocity calls referenceInsert for each reference it renders; values of references starting with
 * $req, $!req, ${req or $!{req are replaced by VelocityUtil.escape of their text, while all other
 * references, and null values, pass through unchanged.
 */
package pt.opensoft.text;

import org.apache.velocity.app.event.ReferenceInsertionEventHandler;

import pt.opensoft.util.VelocityUtil;

/**
 * Escapes the references that start with $req
 */
class EscapeReferencesHandler implements ReferenceInsertionEventHandler {
    private VelocityUtil velocityUtil = new VelocityUtil();

    public Object referenceInsert(String reference, Object value) {
        if (value != null && (reference.startsWith("$req") || reference.startsWith("$!req")
                || reference.startsWith("${req") || reference.startsWith("$!{req"))) {
            return velocityUtil.escape(value.toString());
        }
        return value;
    }

}
