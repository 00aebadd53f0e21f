package pt.opensoft.io;

import java.io.IOException;

/**
 * Thrown when no resource factory finds the requested resource.
 */
public class ResourceNotFoundException extends IOException {

    public ResourceNotFoundException(String message) {
        super(message);
    }
}
