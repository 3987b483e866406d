import javax.microedition.lcdui.Graphics;

/**
 * The paths of the balls of the current over, drawn over the overhead picture on screen state 8:
 * the whole over at its end, or the one ball after an LBW given out.
 *
 * The canvas records each ball's flight into its slot in world units (paths, pointCounts,
 * currentBall, shownBall). prepareOver() and prepareBall() turn the recorded points into view units
 * (world / 8, where the creases fall on y 282 and 321), which is what drawLines draws;
 * pointsInView holds how many points of each slot are already in view units.
 */
public class Scheduler {

    /** Per slot: x, y, z of each recorded point; world units until prepareOver()/prepareBall() */
    public static int[][] paths;
    /** Per slot: number of recorded points (at most 151) */
    public static int[] pointCounts;
    /** Per slot: number of points already turned into view units */
    public static int[] pointsInView;
    /** Per slot: the sideways turn of that delivery */
    public static int[] turns;
    /** Slot being recorded, and the last slot drawn in the over summary */
    public static int currentBall;
    /** Slot drawn in the single-ball view */
    public static int shownBall;
    /** True: show only the ball in shownBall (LBW given out) */
    public static boolean singleBall;
    /** 1 = single-ball view (set by the canvas before prepareBall()) */
    public static int mode;

    /** The pitch edges and the bowler's-end creases, as line segments in view units */
    public static int[] pitchShape = {
        -59, -321, 0, -59, 321, 0,
        58, -321, 0, 58, 321, 0,
        -59, -282, 0, 58, -282, 0,
        -59, -321, 0, 58, -321, 0
    };
    /** One stump: a post from the ground up */
    public static int[] stumpShape = { 0, 0, 0, 0, 0, 22 };

    private static int[] sinTable;

    /** View tilt in 1/256 turns: the pitch is seen from above and behind the batsman */
    private static final int TILT = 48;

    public Scheduler(int[] table) {
        sinTable = table;
        paths = new int[6][151 * 3];
        pointCounts = new int[6];
        pointsInView = new int[6];
        turns = new int[6];
    }

    /** Clears all six slots (new over, new innings) */
    public static void clear() {
        for (int i = 0; i < 6; i++) {
            pointCounts[i] = 0;
            pointsInView[i] = 0;
        }
    }

    /** Prepares the over summary: every recorded ball up to currentBall */
    public static void prepareOver() {
        for (int i = 0; i <= currentBall; i++) {
            toView(i);
        }
    }

    /** Prepares the single-ball view of the ball in shownBall */
    public static void prepareBall() {
        toView(shownBall);
    }

    private static void toView(int slot) {
        int[] points = paths[slot];
        for (int i = pointsInView[slot] * 3; i < pointCounts[slot] * 3; i++) {
            points[i] >>= 3;
        }
        pointsInView[slot] = pointCounts[slot];
    }

    /** Draws a shape of line segments (view units) in white, moved by (x, y) */
    public static void drawShape(Graphics g, int[] shape, int x, int y) {
        g.setColor(0xFFFFFF);
        for (int i = 0; i < shape.length; i += 6) {
            line(g, shape[i] + x, shape[i + 1] + y, shape[i + 2], shape[i + 3] + x, shape[i + 4] + y, shape[i + 5]);
        }
    }

    /**
     * Draws n segments through the (x, y, z) points (view units). Pass 1 is the shadow: the
     * ground track in a dark shade. Pass 0 is the path at its height in rgb.
     */
    public static void drawLines(Graphics g, int[] points, int n, int rgb, int pass) {
        int h = 1;
        if (pass == 1) {
            rgb = (rgb >> 2) & 0x3F3F3F;
            h = 0;
        }
        g.setColor(rgb);
        for (int i = 0; i < n * 3; i += 3) {
            line(g, points[i], points[i + 1], points[i + 2] * h, points[i + 3], points[i + 4], points[i + 5] * h);
        }
    }

    private static void line(Graphics g, int x1, int y1, int z1, int x2, int y2, int z2) {
        int sin = sinTable[TILT];
        int cos = sinTable[(TILT + 64) & 0xFF];
        g.drawLine(120 + x1, 150 + ((y1 * cos - z1 * sin) >> 16),
                120 + x2, 150 + ((y2 * cos - z2 * sin) >> 16));
    }
}
