/*
 * Converts a BMP file into a PNG beside it, decoding with BMPReader and writing with ImageIO. The
 * decoded image is returned, and the source can be deleted afterwards.
 */
package pt.opensoft.image;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import pt.opensoft.io.FileUtil;

public class BMPUtil {

    public static final Image convertToPNG(File source) throws IOException {

        return convertToPNG(source, true);
    }

    public static final Image convertToPNG(File source, boolean keepSource) throws IOException {

        String dirname = FileUtil.getDirectory(source.getPath());

        File dir = dirname != null ?  new File(dirname) : null;

        String filename = FileUtil.getFilenameOnly(source.getName());

        // The PNG is named from getFilenameOnly plus .png, placed in the source's directory or, if
        // that is null, in the working directory.
        File dest = (dir != null) ? new File(dir, filename+".png") : new File(filename+".png");

        BufferedImage bmp = BMPReader.read(source);

        saveAsPNG(bmp, dest);

        if (!keepSource) {

            // Reached only after decoding and writing returned without throwing; the result of
            // delete is not checked.
            source.delete();
        }

        return bmp;
    }

    public static final void saveAsPNG(BufferedImage image, File dest) throws IOException {

        try {
            ImageIO.write(image, "png", dest);

        } catch (IOException ioe) {

            // Removes any partial output before rethrowing the original exception.
            dest.delete();

            throw ioe;
        }

    }

}
