/*
 * Decodes uncompressed BMP data with a 40-byte info header into a TYPE_INT_RGB BufferedImage. Each
 * static read helper opens or wraps a stream, runs readHeader and then readPixels, and closes the
 * stream whether or not decoding succeeds. readHeader validates the header and fixes the palette
 * size, data offset and dimensions. readPixels then reads the palette and the rows bottom-up,
 * expanding packed indices or taking direct colour values. A shared count of consumed bytes is
 * checked against the header's offset and file size, so data missing before the declared size, or
 * a shortfall in the stream, makes decoding fail.
 */
package pt.opensoft.image;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BMPReader {

    public static BufferedImage read(String filename) throws IOException {
        BMPReader reader = new BMPReader(
                new FileInputStream(filename));
        try {
            return reader.read();
        } finally {
            reader.close();
        }
    }

    public static BufferedImage read(File file) throws IOException {
        BMPReader reader = new BMPReader(
                new FileInputStream(file));
        try {
            return reader.read();
        } finally {
            reader.close();
        }
    }

    public static BufferedImage read(InputStream in) throws IOException {
        BMPReader reader = new BMPReader(in);
        try {
            return reader.read();
        } finally {
            reader.close();
        }
    }

    private InputStream in;

    private BufferedImage image;

    private int size;

    private int start;

    private int bits;

    private int colorCount;

    /**
     * Bytes consumed so far; only readByte raises it, and the header, palette, padding and end
     * checks all compare against it.
     */
    private int read = 0;

    private BMPReader(InputStream in) {
        // An existing BufferedInputStream is reused rather than wrapped again; close() closes it
        // either way, including a stream the caller passed in.
        this.in = (in instanceof BufferedInputStream) ? ((BufferedInputStream)in) : new BufferedInputStream(in);
    }

    private BufferedImage read() throws IOException {
        readHeader();
        readPixels();
        return image;
    }

    private void readHeader() throws IOException {
        if (readByte() != 'B')
            throw new IOException("'B' not found");
        if (readByte() != 'M')
            throw new IOException("'M' not found");

        // file size
        size = readInt();

        // reserved bytes
        if (readShort() != 0)
            throw new IOException("invalid bitmap header");
        if (readShort() != 0)
            throw new IOException("invalid bitmap header");

        // data offset
        start = readInt();
        // An offset past the declared end would leave no room for pixel data.
        if (start > size)
            throw new IOException("data offset > file size");

        // bitmapV3InfoHeader size
        if (readInt() != 40)
            throw new IOException("invalid bitmap header != 40");

        // width / height
        int width = readInt();
        int height = readInt();
        if (width <= 0 || height <= 0)
            throw new IOException("invalid bitmap dimensions");
        // The long product avoids int overflow: 50000 x 50000 is 2.5e9, which exceeds
        // Integer.MAX_VALUE and is rejected.
        if ((long) width * height > Integer.MAX_VALUE)
            throw new IOException("bitmap dimensions too large");

        // no of planes
        if (readShort() != 1)
            throw new IOException("no of planes != 1");

        // number of bits per pixel
        bits = readShort();
        // Any palette size other than exactly 1 << bits is rejected below, so a 16-bit file must
        // carry a full 65536-entry palette and index into it.
        if ((bits != 1) && (bits != 2) && (bits != 4) && (bits != 8)
                && (bits != 16) && (bits != 24) && (bits != 32))
            throw new IOException("unsupported number of bits per pixel: " + bits);

        // compression
        if (readInt() != 0)
            throw new IOException("compressed bitmap");

        // image size
        readInt();

        // x/y pixel per meter
        readInt();
        readInt();

        // number of colors used (-> color count for palette)
        colorCount = readInt();
        // Zero means a full palette, for example 256 entries at 8 bits. 24 and 32 bits hold the
        // colours themselves, with no palette.
        if (bits == 24 || bits == 32)
            colorCount = 0;
        else if (colorCount == 0)
            colorCount = 1 << bits;

        // dodgy number of bits per pixel (the other number ...)
        if (colorCount != 0 && (1 << bits) != colorCount)
            throw new IOException("incosistent bpp / color count");

        // the palette must end where the pixel data starts
        if (start != 54 + 4L * colorCount)
            throw new IOException("invalid data offset: " + start);

        // the pixel data must fill the rest of the file
        long rowBytes = (((long) width * bits + 31) / 32) * 4;
        // Rows are padded to whole 32-bit words: at 24 bits and width 3, (72 + 31) / 32 = 3 words,
        // or 12 bytes per row, and header, palette and rows must add up exactly to the declared
        // size.
        if ((long) start + rowBytes * height != size)
            throw new IOException("inconsistent file size / bitmap dimensions");

        // number of "important" colors
        readInt();

        // done, we've read 14 + 40 bytes
        if (read != 54)
            throw new IOException("invalid bytes read: " + read);

        // create a writable raster image
        image = new BufferedImage(
                width, height,  BufferedImage.TYPE_INT_RGB);
    }

    /**
     * Palette entries are read as little-endian ints, so stored blue, green, red and reserved
     * bytes become 0xRRGGBB with the reserved byte on top.
     */
    private void readPixels() throws IOException {
        // create a permanent palette
        int[] colors = new int[colorCount];
        for (int i = 0; i < colors.length; i++)
            colors[i] = readInt();
        if (read != start)
            throw new IOException("invalid bytes read: " + read);

        // store the data, scan lines start
        // at a 4-byte boundary
        int buffer = -1;
        int offset = 0;
        // BMP stores the bottom row first, so y counts down from the last row.
        for (int y = image.getHeight() - 1; y >= 0; y--) {
            for (int x = 0; x < image.getWidth(); x++) {
                int index;
                if ((bits == 1) || (bits == 2) || (bits == 4)) {
                    if ((buffer == -1) || (offset == 8)) {
                        buffer = readByte();
                        offset = 0;
                    }
                    // Takes the high-order bits first: at 4 bits with byte 0xAB, offset 0 gives
                    // 0xA and offset 4 gives (0xAB0 & 0xff) >> 4 = 0xB.
                    index = ((buffer << offset) & 0x00ff) >> (8 - bits);
                    offset += bits;
                } else if (bits == 8) {
                    index = readByte();
                } else if (bits == 16) {
                    index = readShort();
                } else if (bits == 24) {
                    // read3Bytes turns stored blue, green, red bytes into 0xFFRRGGBB.
                    index = read3Bytes();
                } else if (bits == 32) {
                    index = readInt();
                } else {
                    index = -1;
                }
                // With no palette, which happens only at 24 or 32 bits, the value read is the
                // colour itself.
                if (colorCount == 0) {
                    image.setRGB(x, y, index);
                    continue;
                }
                if ((index < 0) || (index >= colors.length))
                    throw new IOException("invalid color index: " + index);
                image.setRGB(x, y, colors[index]);
            }
            // Skips padding so the next row starts on a 4-byte boundary counted from the data
            // offset; 3 pixels at 24 bits read 9 bytes, so 3 padding bytes follow.
            while (((read - start) % 4) != 0)
                readByte();
            // Reset so the next row's packed indices start on a fresh byte, dropping any unused
            // low bits of the last one.
            buffer = -1;
            offset = 0;
        }
        // Bytes the stream holds after the declared size are left unread.
        if (read != size)
            throw new IOException("invalid bytes read: " + read);
    }

    /**
     * Little-endian, with the first byte lowest: bytes 28 00 00 00 give 40.
     */
    private int readInt() throws IOException {
        int b1 = readByte();
        int b2 = readByte();
        int b3 = readByte();
        int b4 = readByte();
        return (b4 << 24) | (b3 << 16) | (b2 << 8) | b1;
    }

    private int read3Bytes() throws IOException {
        int b1 = readByte();
        int b2 = readByte();
        int b3 = readByte();
        return (0xff << 24) | (b3 << 16) | (b2 << 8) | b1;
    }

    private int readShort() throws IOException {
        int b1 = readByte();
        int b2 = readByte();
        // Unsigned little-endian 16-bit value, 0 to 65535.
        return (b2 << 8) | b1;
    }

    /**
     * Every read goes through here, so the byte counter stays exact; the end of the stream becomes
     * an EOFException.
     */
    private int readByte() throws IOException {
        int b = in.read();
        if (b == -1)
            throw new EOFException("unexpected EOF");
        read++;
        return b;
    }

    public void close() throws IOException {
        in.close();
    }
}
