import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Plays the menus of the real game in the headless emulator: the front end, each mode's set-up up
 * to the match load, the in-match menus and the results, and the texts.
 */
public class CommentaryDataTest {

    private static final int FIRE = GameHarness.FIRE, SOFT2 = GameHarness.SOFT2;

    @BeforeClass
    public static void boot() throws Exception {
        GameHarness.start();
        if (canvas("stage") == 3) {
            // The boot prompt: "Yes" turns the music on and goes on to the logos.
            GameHarness.key(FIRE);
            assertTrue(((Boolean) GameHarness.get("AudioPlayer", "musicEnabled")).booleanValue());
            GameHarness.waitUntil("CricketCanvas", "stage", 5, 15000);
        }
    }

    private static int canvas(String field) throws Exception {
        return GameHarness.i(field);
    }

    private static int menu(String field) throws Exception {
        return ((Integer) GameHarness.get("CommentaryData", field)).intValue();
    }

    private static int[] array(String cls, String field) throws Exception {
        return (int[]) GameHarness.get(cls, field);
    }

    private static void keys(int code, int times) throws Exception {
        for (int k = 0; k < times; k++) {
            GameHarness.key(code);
        }
    }

    /** Loads the front end with no match running, on screen (-1 = main menu). */
    private static void frontEnd(int screen) throws Exception {
        GameHarness.set("CricketCanvas", "gameActive", Boolean.FALSE);
        GameHarness.set("CricketCanvas", "cupAlive", Boolean.FALSE);
        GameHarness.set("CricketCanvas", "nextScreen", new Integer(screen));
        GameHarness.call("CricketCanvas", "setStage", new int[] {4});
        GameHarness.waitUntil("CricketCanvas", "stage", 5, 10000);
        GameHarness.waitUntil("CommentaryData", "menuSet", 1, 2000);
        GameHarness.waitUntil("CommentaryData", "currentScreen", screen < 0 ? 0 : screen, 2000);
    }

    /** Main menu, Play, then the n-th game of the mode select. */
    private static void chooseMode(int n) throws Exception {
        frontEnd(-1);
        GameHarness.key(FIRE);
        keys(GameHarness.DOWN, n);
        GameHarness.key(FIRE);
    }

    @Test
    public void frontEndScreensOpenStepAndGoBack() throws Exception {
        GameHarness.set("AudioPlayer", "musicEnabled", Boolean.TRUE);
        frontEnd(-1);
        // Resume is bound conditionally: with no match its action is nothing.
        keys(GameHarness.DOWN, 1);
        GameHarness.key(FIRE);
        assertEquals(5, canvas("stage"));
        assertEquals(0, menu("currentScreen"));
        // Options: the music item wraps (two steps come back), and back returns to the main menu.
        GameHarness.key(GameHarness.DOWN);
        GameHarness.key(FIRE);
        assertEquals(2, menu("currentScreen"));
        GameHarness.key(GameHarness.RIGHT);
        assertEquals(1, array("CommentaryData", "values")[1]);
        assertTrue(!((Boolean) GameHarness.get("AudioPlayer", "musicEnabled")).booleanValue());
        GameHarness.key(GameHarness.RIGHT);
        assertEquals(0, array("CommentaryData", "values")[1]);
        assertTrue(((Boolean) GameHarness.get("AudioPlayer", "musicEnabled")).booleanValue());
        GameHarness.key(SOFT2);
        assertEquals(0, menu("currentScreen"));
        // How to play scrolls freely down and back up.
        keys(GameHarness.DOWN, 3);
        GameHarness.key(FIRE);
        assertEquals(3, menu("currentScreen"));
        keys(GameHarness.DOWN, 2);
        assertEquals(2 * menu("scrollStep"), menu("scrollOffset"));
        keys(GameHarness.UP, 3);
        assertEquals(0, menu("scrollOffset"));
        GameHarness.key(SOFT2);
        assertEquals(0, menu("currentScreen"));
    }

    @Test
    public void scenarioClampsUnlocksAndStarts() throws Exception {
        GameHarness.set("CricketCanvas", "scenarioIndex", new Integer(2));
        array("CommentaryData", "params")[8] = 2;
        frontEnd(18);
        assertEquals(3, array("CommentaryData", "params")[8]);
        GameHarness.key(FIRE);
        assertEquals(0, menu("currentScreen"));

        chooseMode(0);
        assertEquals(4, menu("currentScreen"));
        assertEquals(3, array("CommentaryData", "values")[0]);
        // The scenario value clamps at both ends; a locked one does not start.
        keys(GameHarness.RIGHT, 9);
        assertEquals(8, array("CommentaryData", "values")[0]);
        GameHarness.key(FIRE);
        assertEquals(4, menu("currentScreen"));
        keys(GameHarness.LEFT, 9);
        assertEquals(0, array("CommentaryData", "values")[0]);
        keys(GameHarness.RIGHT, 3);
        // Scenario 4 has the player bowl: the bowler list, then the match loads with that bowler.
        GameHarness.key(FIRE);
        assertEquals(16, menu("currentScreen"));
        GameHarness.key(GameHarness.DOWN);
        int bowler = array("CricketCanvas", "bowlerList")[1];
        GameHarness.key(FIRE);
        GameHarness.waitUntil("CricketCanvas", "stage", 6, 2000);
        assertEquals(0, canvas("gameMode"));
        assertEquals(3, canvas("scenarioIndex"));
        assertEquals(bowler, canvas("currentBowler"));
    }

    @Test
    public void quickMatchPlaysPausesAndAsksBeforeAbandoning() throws Exception {
        chooseMode(2);
        assertEquals(7, menu("currentScreen"));
        // 20 overs down to 1, bowl first, the third pitch.
        keys(GameHarness.DOWN, 2);
        keys(GameHarness.LEFT, 4);
        GameHarness.key(GameHarness.DOWN);
        GameHarness.key(GameHarness.RIGHT);
        GameHarness.key(GameHarness.DOWN);
        keys(GameHarness.RIGHT, 2);
        GameHarness.key(GameHarness.DOWN);
        GameHarness.key(FIRE);
        assertEquals(16, menu("currentScreen"));
        GameHarness.key(FIRE);
        assertEquals(2, canvas("gameMode"));
        assertEquals(1, canvas("totalOvers"));
        assertEquals(0, canvas("playerBatting"));
        assertEquals(2, canvas("pitchType"));
        // The player's over starts on stage 10, then the field setting (item 13) starts play.
        GameHarness.waitUntil("CricketCanvas", "stage", 10, 20000);
        GameHarness.set("CricketCanvas", "fieldSetting", new Integer(3));
        GameHarness.key(FIRE);
        assertEquals(11, canvas("stage"));
        // It opens on the field in use (3); the six fields wrap.
        assertEquals(3, array("CommentaryData", "values")[0]);
        keys(GameHarness.RIGHT, 7);
        assertEquals(4, array("CommentaryData", "values")[0]);
        GameHarness.key(FIRE);
        assertEquals(8, canvas("stage"));
        // Pause: resume, then the main menu, where Resume is open.
        GameHarness.key(SOFT2);
        assertEquals(9, canvas("stage"));
        GameHarness.key(FIRE);
        assertEquals(8, canvas("stage"));
        GameHarness.key(SOFT2);
        GameHarness.key(GameHarness.DOWN);
        GameHarness.key(FIRE);
        GameHarness.waitUntil("CricketCanvas", "stage", 5, 10000);
        assertEquals(1, array("CommentaryData", "values")[5]);
        // A new game asks first: "No" keeps the match, "Yes" goes to the set-up.
        GameHarness.key(FIRE);
        keys(GameHarness.DOWN, 2);
        GameHarness.key(FIRE);
        assertEquals(31, menu("currentScreen"));
        GameHarness.key(GameHarness.DOWN);
        GameHarness.key(FIRE);
        assertTrue(((Boolean) GameHarness.get("CricketCanvas", "gameActive")).booleanValue());
        keys(GameHarness.DOWN, 2);
        GameHarness.key(FIRE);
        GameHarness.key(FIRE);
        assertEquals(7, menu("currentScreen"));
        assertTrue(!((Boolean) GameHarness.get("CricketCanvas", "gameActive")).booleanValue());
    }

    @Test
    public void theBowlerListNeverRunsDryAndTheChosenBowlerBowlsHisOwn() throws Exception {
        // A 50-over match where every bowler has bowled his four overs.
        GameHarness.set("CricketCanvas", "totalOvers", new Integer(50));
        int[] overs = array("CricketCanvas", "oversByBowler");
        for (int k = 0; k < 14; k++) {
            overs[k] = 4;
        }
        frontEnd(16);
        // They all may bowl again, all ten of them.
        int[] list = array("CricketCanvas", "bowlerList");
        assertTrue(list[9] >= 0);
        assertEquals(-1, list[10]);
        // The tenth bowler's over starts on his first delivery, not the last one bowled.
        keys(GameHarness.DOWN, 9);
        int bowler = list[9];
        int first = ((int[][]) GameHarness.get("CricketCanvas", "bowlerStats"))[bowler][3];
        GameHarness.set("CricketCanvas", "deliveryType", new Integer(first == 9 ? 8 : 9));
        GameHarness.key(FIRE);
        assertEquals(bowler, canvas("currentBowler"));
        assertEquals(first, canvas("deliveryType"));
    }

    @Test
    public void cupSetUpAndNextRound() throws Exception {
        chooseMode(1);
        assertEquals(5, menu("currentScreen"));
        GameHarness.key(GameHarness.DOWN);
        GameHarness.key(GameHarness.RIGHT);
        keys(GameHarness.DOWN, 2);
        GameHarness.key(FIRE);
        // Batting first: the batting order, whose soft key swaps two rows.
        assertEquals(14, menu("currentScreen"));
        GameHarness.key(SOFT2);
        GameHarness.key(GameHarness.DOWN);
        GameHarness.key(SOFT2);
        assertEquals(1, ((int[][]) GameHarness.get("CricketCanvas", "battingOrder"))[0][0]);
        assertEquals(255, array("CommentaryData", "values")[42]);
        keys(GameHarness.DOWN, 13);
        GameHarness.key(FIRE);
        GameHarness.waitUntil("CricketCanvas", "stage", 6, 2000);
        assertEquals(1, canvas("gameMode"));
        assertEquals(10, canvas("totalOvers"));
        assertEquals(1, array("CricketCanvas", "teamIds")[1]);

        // A won round: screen 22 moves to the next round against the next team.
        GameHarness.set("CricketCanvas", "playerBatting", new Integer(0));
        frontEnd(22);
        assertEquals(1, canvas("cupRound"));
        GameHarness.key(FIRE);
        assertEquals(16, menu("currentScreen"));
        assertEquals(2, array("CricketCanvas", "teamIds")[1]);
    }

    @Test
    public void lateStartFormatGeneratesTheFirstInnings() throws Exception {
        chooseMode(3);
        assertEquals(6, menu("currentScreen"));
        keys(GameHarness.DOWN, 2);
        keys(GameHarness.LEFT, 2);
        keys(GameHarness.DOWN, 3);
        GameHarness.key(FIRE);
        assertEquals(14, menu("currentScreen"));
        assertEquals(4, canvas("matchFormat"));
        assertEquals(50, canvas("totalOvers"));
        assertTrue(array("CricketCanvas", "teamRuns")[0] >= 150);
    }

    @Test
    public void netsAndRunChaseSetUps() throws Exception {
        chooseMode(5);
        assertEquals(5, canvas("gameMode"));
        assertEquals(6, menu("currentScreen"));

        chooseMode(4);
        assertEquals(8, menu("currentScreen"));
        GameHarness.key(GameHarness.DOWN);
        GameHarness.key(FIRE);
        keys(GameHarness.DOWN, 3);
        GameHarness.key(FIRE);
        GameHarness.waitUntil("CricketCanvas", "stage", 6, 2000);
        assertEquals(4, canvas("gameMode"));
        assertEquals(1, canvas("playerBatting"));
        assertEquals(3, array("CommentaryData", "params")[10]);
        assertEquals(6, canvas("ballsLeftInOver"));
    }

    private static String lookup(int group, int entry) throws Exception {
        char[] buf = (char[]) GameHarness.get("CommentaryData", "textBuffer");
        Object n = GameHarness.type("CommentaryData").getMethod("lookup", new Class[] {char[].class, Integer.TYPE,
                Integer.TYPE, Integer.TYPE}).invoke(null, new Object[] {buf, new Integer(0), new Integer(group),
                new Integer(entry)});
        return new String(buf, 0, ((Integer) n).intValue());
    }

    @Test
    public void textsAndDigits() throws Exception {
        assertTrue(lookup(28, 14 * 9 + 13).length() > 0);
        assertEquals("OUT", lookup(12, 0));
        // Every commentary group the match picks at random has three variants.
        int[] random = {30, 33, 34, 35, 36, 39, 40, 41, 42, 43, 44, 45, 46};
        for (int k = 0; k < random.length; k++) {
            assertTrue(lookup(random[k], 2).length() > 0);
        }
        GameHarness.call("CommentaryData", "fillDigits", new int[] {7, 3, 0});
        assertEquals("007", new String((char[]) GameHarness.get("CommentaryData", "digitBuffer"), 0, 3));
    }
}
