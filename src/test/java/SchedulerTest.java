/*
 * Checks that ball paths recorded into the Scheduler's shared static arrays are scaled into view
 * units exactly once. prepareBall converts the ball just recorded, prepareOver converts the rest
 * of the over without touching slots already converted, and clear lets the next over be converted
 * afresh. Each test builds a new Scheduler before recording.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SchedulerTest {

    /** Records one point of a ball into a slot, as the canvas does when the ball is bowled */
    private static void record(int slot, int x, int y, int z) {
        Scheduler.currentBall = slot;
        Scheduler.shownBall = slot;
        // Points are packed as x, y, z triples, so the slot's next free triple starts at three
        // times its point count.
        int i = Scheduler.pointCounts[slot] * 3;
        Scheduler.paths[slot][i] = x;
        Scheduler.paths[slot][i + 1] = y;
        Scheduler.paths[slot][i + 2] = z;
        Scheduler.pointCounts[slot]++;
    }

    private static int[] firstPoint(int slot) {
        return new int[] { Scheduler.paths[slot][0], Scheduler.paths[slot][1], Scheduler.paths[slot][2] };
    }

    @Test
    public void lbwShowsOneBallAndOverSummaryShowsEachBallOnce() {
        new Scheduler(new int[256]);
        record(0, 80, -2888, 400);
        record(1, -160, 2263, 160);
        Scheduler.prepareBall();
        // only the LBW ball is in view units
        assertArrayEquals(new int[] { 80, -2888, 400 }, firstPoint(0));
        // The expected values are the recorded ones divided by 8; for example, 2263 / 8 = 282.875
        // is kept as 282.
        assertArrayEquals(new int[] { -20, 282, 20 }, firstPoint(1));
        record(2, 468, 2575, 0);
        Scheduler.prepareOver();
        // Slot 0 is now converted (-2888 / 8 = -361), while slot 1 keeps its values rather than
        // being divided a second time.
        assertArrayEquals(new int[] { 10, -361, 50 }, firstPoint(0));
        assertArrayEquals(new int[] { -20, 282, 20 }, firstPoint(1));
        assertArrayEquals(new int[] { 58, 321, 0 }, firstPoint(2));
    }

    @Test
    public void resetPastBlocksClearsEverySlotForTheNextOver() {
        new Scheduler(new int[256]);
        for (int slot = 0; slot < 6; slot++) {
            record(slot, 0, 800, 0);
        }
        Scheduler.prepareOver();
        Scheduler.clear();
        for (int slot = 0; slot < 6; slot++) {
            assertEquals(0, Scheduler.pointCounts[slot]);
        }
        record(0, 0, 800, 0);
        Scheduler.prepareOver();
        // 800 / 8 = 100 shows that the new over's point is converted, not skipped as already done.
        assertArrayEquals(new int[] { 0, 100, 0 }, firstPoint(0));
    }
}
