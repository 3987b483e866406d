import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Integer maths, the random generator, resource reading and sprite drawing for the canvas.
 * Resources are read through this class's own loader, so the MIDlet is not kept.
 */
final class FixedMath {

    /**
     * Arctangent in 1/1024 turns, indexed by (small << 9) / large, 0..512. The canvas fills it
     * from /atan.bin; entries run up to 128, so they are read with & 0xFF.
     */
    public static byte[] atanTable;

    private static Random generator;

    FixedMath(MVC2008 midlet) {
    }

    /**
     * Heading of (dx, dy) in 1/256 turns, 0 along +y and 64 along +x, so that
     * sinTable[h] and sinTable[(h + 64) & 255] point back along it.
     */
    static int atan2(int dx, int dy) {
        int ax = dx < 0 ? -dx : dx;
        int ay = dy < 0 ? -dy : dy;
        if (ax == 0 && ay == 0) {
            return 0;
        }
        int a;
        // Velocities can pass 2^22, so the index is divided in long.
        if (ax <= ay) {
            a = atanTable[(int) (((long) ax << 9) / ay)] & 0xFF;
        } else {
            a = 256 - (atanTable[(int) (((long) ay << 9) / ax)] & 0xFF);
        }
        if (dy < 0) {
            a = 512 - a;
        }
        if (dx < 0) {
            a = 1024 - a;
        }
        return ((a + 2) >> 2) & 255;
    }

    /** Integer square root, rounded down; 0 for n <= 0. */
    static int sqrt(int n) {
        int root = 0;
        int bit = 1 << 30;
        while (bit > n) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (n >= root + bit) {
                n -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return root;
    }

    /** A new 256-entry sine table over one turn, scaled by 65536. */
    static int[] createTable() {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            table[i] = (int) Math.floor(Math.sin(Math.PI * i / 128) * 65536 + 0.5);
        }
        return table;
    }

    static void init() {
        generator = new Random();
    }

    /** Re-seeds the generator at the start of every match load. */
    static void reset() {
        generator.setSeed(System.currentTimeMillis());
    }

    /** Any int; callers mask the bits they need. */
    static int random() {
        return generator.nextInt();
    }

    /** A new byte[size] filled from the resource; bytes past its end stay 0. */
    static byte[] readResource(String name, int size) {
        byte[] data = new byte[size];
        InputStream in = FixedMath.class.getResourceAsStream(name);
        try {
            int n = 0;
            int read;
            while (n < size && (read = in.read(data, n, size - n)) > 0) {
                n += read;
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        return data;
    }

    /** The sprite-frame files; their records are read only by drawSprite. */
    static byte[] readPackedResource(String name, int size) {
        return readResource(name, size);
    }

    /** byteSize / 2 big-endian 16-bit values. */
    static short[] readShorts(String name, int byteSize) {
        byte[] data = readResource(name, byteSize);
        short[] values = new short[byteSize / 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = (short) (data[2 * i] << 8 | data[2 * i + 1] & 0xFF);
        }
        return values;
    }

    /** The image, or null when it cannot be loaded. */
    static Image loadImage(String name) {
        try {
            return Image.createImage(name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The PNG recoloured with palette index of the palette file: the file is a PLTE chunk header
     * (length 3n, "PLTE") followed by palettes of 3n colour bytes and their chunk CRC each.
     */
    static Image makePalettedImage(byte[] png, byte[] pal, int size, int index) {
        setPalette(png, pal, index);
        return Image.createImage(png, 0, size);
    }

    /** Copies palette index (colours and CRC) over the data and CRC of the PNG's PLTE chunk. */
    static void setPalette(byte[] png, byte[] pal, int index) {
        int length = readInt(pal, 0);
        int chunk = 8;
        while (png[chunk + 4] != 'P' || png[chunk + 5] != 'L' || png[chunk + 6] != 'T' || png[chunk + 7] != 'E') {
            chunk += 12 + readInt(png, chunk);
        }
        System.arraycopy(pal, 8 + index * (length + 4), png, chunk + 8, length + 4);
    }

    private static int readInt(byte[] b, int at) {
        return (b[at] & 0xFF) << 24 | (b[at + 1] & 0xFF) << 16 | (b[at + 2] & 0xFF) << 8 | b[at + 3] & 0xFF;
    }

    /**
     * Draws one frame at (x, y). Frame records are 9 bytes: sheet index, source x and y
     * (16-bit), width, height, then the signed offset of the frame's top left from (x, y).
     */
    static void drawSprite(Graphics g, Image[] sheets, byte[] data, int frame, int x, int y) {
        int p = frame * 9;
        int left = x + data[p + 7];
        int top = y + data[p + 8];
        g.setClip(left, top, data[p + 5] & 0xFF, data[p + 6] & 0xFF);
        g.drawImage(sheets[data[p]], left - ((data[p + 1] & 0xFF) << 8 | data[p + 2] & 0xFF),
                top - ((data[p + 3] & 0xFF) << 8 | data[p + 4] & 0xFF), Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 240, 320);
    }
}
