/*
 * Opens resources as files, resolved under an optional base directory or, without one, as given.
 * lastModified reads the file's timestamp and returns 0 for a null or absent file. Path listing
 * returns null. Equality follows hashCode, which is built from the class name plus the base
 * directory path.
 */
package pt.opensoft.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Set;

public class FileResourceFactory implements ResourceFactory {
    private File basedir;

    public FileResourceFactory() {
    }

    public FileResourceFactory(String basedir) {
        this.basedir = new File(basedir);
    }

    public InputStream getResourceStream(String source) throws ResourceNotFoundException {
        try {
            // Only FileNotFoundException is mapped to ResourceNotFoundException; nothing else is
            // caught here.
            File sourceFile = (basedir != null) ? new File(basedir, source) : new File(source);
            return new FileInputStream(sourceFile);
        } catch (FileNotFoundException e) {
            throw new ResourceNotFoundException(
                "[ResourceLoader] Resource " + source + " not found in file system."
            );
        }
    }

    public Set getResourcePaths(String path) throws ResourceNotFoundException {
        return null;
    }

    public long lastModified(File file) {
        if (file == null) {
            return 0;
        }

        if (file.exists()) {
            return file.lastModified();
        } else {
            return 0;
        }
    }

    public String toString() {
        return "FileResourceFactory";
    }

    public boolean equals(Object obj) {
        if (obj instanceof FileResourceFactory) {
            return hashCode() == obj.hashCode();
        } else {
            return super.equals(obj);
        }
    }

    public int hashCode() {
        // Without a base directory the hash is the class name alone, so all such instances compare
        // equal.
        if (basedir == null) return getClass().getName().hashCode();
        return getClass().getName().hashCode() + basedir.getPath().hashCode();
    }
}
