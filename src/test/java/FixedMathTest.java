import static org.junit.Assert.assertEquals;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;
import org.junit.Test;

public class FixedMathTest {

    /** The arctangent table as the game's start-up decodes it from /atan.bin. */
    private static void loadAtanTable() throws Exception {
        GameHarness.start();
        FixedMath.atanTable = (byte[]) GameHarness.get("FixedMath", "atanTable");
    }

    @Test
    public void sineTableHasExactQuarterPoints() {
        int[] sin = FixedMath.createTable();
        assertEquals(0, sin[0]);
        assertEquals(65536, sin[64]);
        assertEquals(0, sin[128]);
        assertEquals(-65536, sin[192]);
    }

    @Test
    public void headingTurnsBackIntoTheSameMotion() throws Exception {
        loadAtanTable();
        int[] sin = FixedMath.createTable();
        assertEquals(0, FixedMath.atan2(0, 5));
        assertEquals(64, FixedMath.atan2(5, 0));
        assertEquals(128, FixedMath.atan2(0, -5));
        assertEquals(192, FixedMath.atan2(-5, 0));
        // Every heading, in all four quadrants, from velocities large enough to need the long
        // division: x = sin[h], y = sin[h + 64] must give h back.
        for (int h = 0; h < 256; h++) {
            assertEquals(h, FixedMath.atan2(sin[h] << 6, sin[(h + 64) & 255] << 6));
        }
    }

    @Test
    public void paletteSwapDecodesToThePaletteColour() throws Exception {
        byte[] png = FixedMath.readResource("/batsman0_mb.png", 17829);
        byte[] pal = FixedMath.readResource("/batsmanpal.bin", 1008);
        FixedMath.setPalette(png, pal, 4);
        // AWT, which the emulator decodes with, rejects a PLTE chunk whose CRC is wrong.
        Image image = Toolkit.getDefaultToolkit().createImage(png);
        int[] pixel = new int[1];
        PixelGrabber grabber = new PixelGrabber(image, 10, 50, 1, 1, pixel, 0, 1);
        grabber.grabPixels();
        int colour = 8 + 4 * 100 + 3;
        assertEquals((pal[colour] & 0xFF) << 16 | (pal[colour + 1] & 0xFF) << 8 | pal[colour + 2] & 0xFF,
                pixel[0] & 0xFFFFFF);
    }

    @Test
    public void shortResourceIsPaddedToTheSizeAsked() {
        byte[] data = FixedMath.readResource("/atan.bin", 40);
        assertEquals(40, data.length);
        assertEquals((byte) 0x80, data[31]);
        assertEquals(0, data[32]);
        assertEquals(0, data[39]);
    }
}
