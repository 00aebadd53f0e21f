/*
 * Writes 3x2 BMP files, one indexed-colour and one RGB, converts each with BMPUtil.convertToPNG,
 * and checks that the BMP is removed and that the two marked pixels keep their colours in the PNG
 * of the same name. It then checks that BMPReader rejects a file whose header has 'B' followed by
 * 'X'.
 */
package pt.opensoft.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BMPUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Top-left is red and bottom-right is blue; ImageIO.write returns false when no writer handles
     * the format, so the assertion ensures the file really exists.
     */
    private File bmp(String name, int type) throws IOException {
        BufferedImage image = new BufferedImage(3, 2, type);
        image.setRGB(0, 0, 0xff0000);
        image.setRGB(2, 1, 0x0000ff);
        File file = new File(tmp.getRoot(), name);
        assertTrue(ImageIO.write(image, "bmp", file));
        return file;
    }

    @Test
    public void convertsPaletteAndTrueColourBitmapsToPNG() throws Exception {
        File[] sources = {bmp("paleta.bmp", BufferedImage.TYPE_BYTE_INDEXED), bmp("cores.bmp", BufferedImage.TYPE_INT_RGB)};
        for (int i = 0; i < sources.length; i++) {
            BMPUtil.convertToPNG(sources[i], false);
            assertFalse(sources[i].exists());
            // The PNG is expected next to the source, with only the "bmp" suffix changed.
            BufferedImage png = ImageIO.read(new File(tmp.getRoot(), sources[i].getName().replaceAll("bmp$", "png")));
            // The alpha byte is masked off because getRGB returns ARGB.
            assertEquals(0xff0000, png.getRGB(0, 0) & 0xffffff);
            assertEquals(0x0000ff, png.getRGB(2, 1) & 0xffffff);
        }

        File broken = new File(tmp.getRoot(), "estragado.bmp");
        FileOutputStream out = new FileOutputStream(broken);
        // A bitmap header begins with "BM", so the reader fails on the second byte, which is 'X'.
        out.write("BX000000000000".getBytes());
        out.close();
        try {
            BMPReader.read(broken);
            fail();
        } catch (IOException e) {
            assertEquals("'M' not found", e.getMessage());
        }
    }
}
