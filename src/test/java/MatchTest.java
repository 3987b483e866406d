import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * The match in stage 8: a ball batted and a ball bowled with the keys through the game's own loop,
 * and the rules the match rests on (runs and wickets, the over and innings ends, the result).
 */
public class MatchTest {

    private static final int FIRE = GameHarness.FIRE;

    @BeforeClass
    public static void boot() throws Exception {
        GameHarness.start();
    }

    private static int i(String field) throws Exception {
        return GameHarness.i(field);
    }

    private static int[] ints(String field) throws Exception {
        return (int[]) GameHarness.get("CricketCanvas", field);
    }

    private static int[][] table(String field) throws Exception {
        return (int[][]) GameHarness.get("CricketCanvas", field);
    }

    private static void set(String field, int value) throws Exception {
        GameHarness.set("CricketCanvas", field, new Integer(value));
    }

    private static void call(String method, int[] args) throws Exception {
        GameHarness.call("CricketCanvas", method, args);
    }

    /** Sets up a one-over friendly between teams 0 and 1 as the menus do, and loads it. */
    private static void loadMatch(int batsmanOut) throws Exception {
        set("gameMode", 2);
        set("matchFormat", 0);
        set("totalOvers", 1);
        set("playerBatting", batsmanOut);
        set("currentBowler", 13);
        set("nextScreen", -1);
        GameHarness.set("CricketCanvas", "teamIds", new int[] {0, 1});
        GameHarness.set("CricketCanvas", "gameActive", Boolean.FALSE);
        GameHarness.set("CricketCanvas", "resumePending", Boolean.FALSE);
        call("setStartingOver", new int[0]);
        call("setStage", new int[] {6});
    }

    /** Waits for the next ball's set-up, pressing fire on the screens that wait for it. */
    private static void waitForNextBall(int ballsLeft, int firstState) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!(i("ballsLeftInOver") == ballsLeft && i("screenState") == firstState)) {
            int state = i("screenState");
            if ((state == 8 || state == 17 || state == 20) && i("cooldownTimer") == 0) {
                GameHarness.key(FIRE);
            }
            assertTrue("the next ball never came (state " + state + ")", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** The side's total is the sum of its batsmen's runs: every run is counted to both. */
    private static void assertRunsAddUp(int side) throws Exception {
        int sum = 0;
        for (int k = 0; k < 11; k++) {
            sum += table("battingRuns")[side][k];
        }
        assertEquals(sum, ints("teamRuns")[side]);
    }

    @Test
    public void playerBatsABall() throws Exception {
        loadMatch(1);
        // The computer bowls (11), the new batsman's panel waits, then the run-up (4).
        GameHarness.waitUntil("CricketCanvas", "screenState", 4, 20000);
        Thread.sleep(150);
        assertEquals(1, ints("bowler")[24]);
        int x = i("batsmanX");
        GameHarness.key(GameHarness.LEFT);
        assertTrue(i("batsmanX") < x);
        // Swinging as the ball leaves the hand meets it: the bat steers it, then it flies.
        GameHarness.waitUntil("CricketCanvas", "screenState", 5, 10000);
        GameHarness.key(FIRE);
        long end = System.currentTimeMillis() + 10000;
        while (!((Boolean) GameHarness.get("CricketCanvas", "ballHit")).booleanValue()) {
            assertTrue("the bat never met the ball", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        assertEquals(2, ints("ballState")[19]);
        waitForNextBall(4, 4);
        assertRunsAddUp(0);
    }

    @Test
    public void aFailedLoadStepStartsTheLoadAgain() throws Exception {
        loadMatch(1);
        while (i("stage") == 6 && i("loadStep") <= 0) {
            Thread.sleep(5);
        }
        // A step fails as the load runs: the load starts over and still ends in the match.
        set("errorCode", 8);
        GameHarness.waitUntil("CricketCanvas", "stage", 8, 20000);
        assertEquals(0, i("errorCode"));
    }

    @Test
    public void playerBowlsABall() throws Exception {
        loadMatch(0);
        // The bowler's over opens the match menu; fire there and on the field setting plays.
        GameHarness.waitUntil("CricketCanvas", "stage", 10, 20000);
        GameHarness.key(FIRE);
        GameHarness.key(FIRE);
        GameHarness.waitUntil("CricketCanvas", "screenState", 0, 10000);
        // Lane, delivery, pitch point: each screen takes its keys and fire goes on.
        GameHarness.key(GameHarness.RIGHT);
        assertEquals(1, i("laneIndex"));
        GameHarness.key(FIRE);
        assertEquals(1, i("screenState"));
        int bowler = i("currentBowler");
        GameHarness.key(GameHarness.RIGHT);
        assertEquals(table("bowlerStats")[bowler][3 + i("deliverySlot")], i("deliveryType"));
        GameHarness.key(FIRE);
        GameHarness.key(GameHarness.UP);
        assertTrue(ints("pitchPoint")[1] > 1200);
        GameHarness.key(FIRE);
        GameHarness.waitUntil("CricketCanvas", "screenState", 4, 2000);
        GameHarness.waitUntil("CricketCanvas", "screenState", 5, 10000);
        waitForNextBall(4, 0);
        assertRunsAddUp(1);
    }

    @Test
    public void resumeFromTheMainMenuPlaysOn() throws Exception {
        loadMatch(1);
        GameHarness.waitUntil("CricketCanvas", "stage", 8, 20000);
        GameHarness.waitUntil("CricketCanvas", "screenState", 4, 20000);
        // Pause in the run-up, the main menu, then its Resume: the load sets the ball up again, in
        // the match's own mode.
        GameHarness.key(GameHarness.SOFT2);
        GameHarness.key(GameHarness.DOWN);
        GameHarness.key(FIRE);
        GameHarness.waitUntil("CricketCanvas", "stage", 5, 10000);
        // A look at the mode list on the way, which sets the mode as it is browsed.
        GameHarness.key(FIRE);
        GameHarness.key(GameHarness.SOFT2);
        GameHarness.key(GameHarness.DOWN);
        GameHarness.key(FIRE);
        GameHarness.waitUntil("CricketCanvas", "stage", 8, 20000);
        assertEquals(2, i("gameMode"));
        waitForNextBall(4, 4);
    }

    @Test
    public void hostPauseResumesTheMatchWhereItWas() throws Exception {
        loadMatch(1);
        GameHarness.waitUntil("CricketCanvas", "stage", 8, 20000);
        GameHarness.waitUntil("CricketCanvas", "screenState", 4, 20000);
        String before = i("ballsLeftInOver") + "," + i("currentOver") + "," + ints("teamRuns")[0];
        MIDletAccess midlet = MIDletBridge.getMIDletAccess();
        midlet.pauseApp();
        assertEquals(3, i("gameState"));
        // Held a while, as a hidden game is, then shown: a key reloads the sounds and plays on.
        Thread.sleep(1500);
        midlet.startApp();
        Thread.sleep(300);
        assertEquals(4, i("gameState"));
        GameHarness.key('*');
        GameHarness.waitUntil("CricketCanvas", "gameState", 2, 2000);
        assertEquals(8, i("stage"));
        assertEquals(before, i("ballsLeftInOver") + "," + i("currentOver") + "," + ints("teamRuns")[0]);
    }

    /**
     * Loads a match, then parks the loop and the painting on stage 0, where neither does anything,
     * so the rules can be called alone.
     */
    private static void pausedMatch() throws Exception {
        loadMatch(1);
        GameHarness.waitUntil("CricketCanvas", "stage", 8, 20000);
        set("stage", 0);
        Thread.sleep(200);
        set("inningsNumber", 0);
        set("battingTeam", 0);
        set("currentOver", 1);
        set("totalOvers", 5);
        set("ballsLeftInOver", 3);
        set("playerBatting", 1);
        GameHarness.set("CricketCanvas", "wideBall", Boolean.FALSE);
        call("clearScorecards", new int[0]);
        // The batting order as listed: each row's player is the row's number.
        for (int k = 0; k < 14; k++) {
            table("battingOrder")[0][k] = k;
        }
    }

    @Test
    public void runsAndWicketsAreCounted() throws Exception {
        pausedMatch();
        // A hit ball over the rope on the full is six to the batsman and the side.
        GameHarness.set("CricketCanvas", "curveX", new int[] {4250, 4250, 4250, 4250});
        GameHarness.set("CricketCanvas", "curveY", new int[4]);
        GameHarness.set("CricketCanvas", "curveZ", new int[] {50, 50, 50, 50});
        ints("ballState")[14] = 8192;
        set("runsThisBall", 0);
        GameHarness.set("CricketCanvas", "ballHit", Boolean.TRUE);
        set("screenState", 5);
        call("playBall", new int[] {0});
        assertEquals(7, i("screenState"));
        assertEquals(1, i("umpireSignal"));
        assertEquals(6, ints("teamRuns")[0]);
        assertRunsAddUp(0);
        // Along the ground it is four. The shot chart draws each shot in the colour its runs
        // name in the key: 6 for the six, 4 for the four.
        int[] log = table("ballLog")[i("logBatsman")];
        assertEquals(6, log[(ints("ballLogCount")[i("logBatsman")] - 1) * 5 + 4]);
        ints("ballState")[14] = 512;
        set("screenState", 5);
        call("playBall", new int[] {0});
        assertEquals(10, ints("teamRuns")[0]);
        assertEquals(4, log[(ints("ballLogCount")[i("logBatsman")] - 1) * 5 + 4]);
        // A wide is one run and gives the ball back; the match keeps its overs.
        call("onStateChange", new int[] {19});
        assertEquals(11, ints("teamRuns")[0]);
        assertEquals(5, i("totalOvers"));
        // A catch marks the striker out (2) and brings in the next batsman (30).
        call("onStateChange", new int[] {10});
        int out = ints("currentBatsmen")[i("outBatsman")];
        assertEquals(2, table("howOut")[0][out]);
        int[] queue = ints("eventQueue");
        assertEquals(30, queue[i("queueTail")]);
    }

    /** Runs the match tick, fire held, until the next batsman has come in (state 14). */
    private static void tickToTheNextBatsman() throws Exception {
        for (int t = 0; t < 3000 && i("screenState") != 14; t++) {
            set("cooldownTimer", 0);
            set("keyState", 16);
            call("updateState", new int[0]);
        }
        assertEquals(14, i("screenState"));
    }

    @Test
    public void batsmenComeInTheOrderSetOnScreen14() throws Exception {
        pausedMatch();
        // Swaps as on screen 14: rows 0-5, then 5-12 (reserve 12 into the XI), then 2-5.
        int[] order = table("battingOrder")[0];
        int[][] swaps = {{0, 5}, {5, 12}, {2, 5}};
        for (int k = 0; k < swaps.length; k++) {
            int player = order[swaps[k][0]];
            order[swaps[k][0]] = order[swaps[k][1]];
            order[swaps[k][1]] = player;
        }
        call("startInnings", new int[0]);
        assertEquals("[5, 1]", java.util.Arrays.toString(ints("currentBatsmen")));
        // Row 0 caught: row 2 (the reserve) comes in, scores a run, and is caught too; then row 3.
        set("activePlayer", 0);
        set("facingBatsman", 0);
        call("onStateChange", new int[] {10});
        tickToTheNextBatsman();
        assertEquals(12, ints("currentBatsmen")[0]);
        call("onStateChange", new int[] {19});
        set("facingBatsman", 0);
        call("onStateChange", new int[] {10});
        tickToTheNextBatsman();
        assertEquals(3, ints("currentBatsmen")[0]);
        int[] marks = table("howOut")[0];
        assertEquals("2020", "" + marks[0] + marks[1] + marks[2] + marks[3]);
        assertEquals(1, table("battingRuns")[0][2]);
    }

    /** Runs the match tick with no key until the ball is over (not 4, 5 or 19); the furthest y. */
    private static int tickUntilTheBallEnds(int ticks) throws Exception {
        int furthest = -99999;
        for (int t = 0; t < ticks && (i("screenState") == 4 || i("screenState") == 5 || i("screenState") == 19); t++) {
            set("keyState", 0);
            call("updateState", new int[0]);
            furthest = Math.max(furthest, ints("ballState")[1]);
        }
        return furthest;
    }

    @Test
    public void aBallLeftAloneGoesOnToTheKeeper() throws Exception {
        pausedMatch();
        call("setupBall", new int[] {2});
        // Steered from where it pitched to the bat's contact point, wide of the stumps.
        int[] ball = ints("ballState");
        ball[0] = 400;
        ball[1] = 1900;
        ball[2] = 15;
        GameHarness.set("CricketCanvas", "curveX", new int[] {100, 100, 100, 100});
        GameHarness.set("CricketCanvas", "curveY", new int[] {475, 500, 550, 575});
        GameHarness.set("CricketCanvas", "curveZ", new int[] {4, 50, 50, 50});
        ball[6] = 0;
        ball[7] = 85;
        ball[14] = 4096;
        set("screenState", 5);
        // Left alone, it reaches the keeper within three seconds (45 ticks).
        tickUntilTheBallEnds(45);
        assertEquals(15, i("screenState"));
        assertTrue(ints("ballState")[1] >= ints("keeper")[1] - 256);
    }

    @Test
    public void theSlowestDeliveryPitchedShortReachesTheBatsman() throws Exception {
        pausedMatch();
        // In the nets the batsman never plays at the ball the player bowls.
        set("gameMode", 4);
        set("playerBatting", 0);
        call("setupBall", new int[] {2});
        set("deliveryType", 5);
        GameHarness.set("CricketCanvas", "pitchPoint", new int[] {0, 832});
        call("onStateChange", new int[] {4});
        assertTrue(tickUntilTheBallEnds(400) > 2263);
    }

    @Test
    public void anOverEndedByAnLbwStillShowsTheWholeOver() throws Exception {
        pausedMatch();
        // The LBW's one ball is on show (8) and the over's summary (8) is queued behind it.
        GameHarness.set("Scheduler", "singleBall", Boolean.TRUE);
        call("clearEventQueue", new int[0]);
        call("queueEvent", new int[] {8});
        set("screenState", 8);
        set("cooldownTimer", 0);
        set("keyState", 16);
        call("updateState", new int[0]);
        assertEquals(8, i("screenState"));
        assertTrue(!((Boolean) GameHarness.get("Scheduler", "singleBall")).booleanValue());
    }

    @Test
    public void oversAndInningsEnd() throws Exception {
        pausedMatch();
        // After the sixth ball the next set-up starts a new over and the batsmen change ends.
        set("ballsLeftInOver", 0);
        int striker = i("activePlayer");
        call("setupBall", new int[] {0});
        assertEquals(2, i("currentOver"));
        assertEquals(5, i("ballsLeftInOver"));
        assertEquals(1 - striker, i("activePlayer"));
        // After the last over the sides swap and the innings break loads.
        set("currentOver", 5);
        set("ballsLeftInOver", 0);
        call("setupBall", new int[] {0});
        assertEquals(1, i("inningsNumber"));
        assertEquals(0, i("playerBatting"));
        assertTrue(i("stage") == 4 || i("stage") == 5);
    }

    @Test
    public void resultBreaksTiesByWicketsThenEarlyRuns() throws Exception {
        pausedMatch();
        set("inningsNumber", 2);
        int[] runs = ints("teamRuns");
        int[][] marks = table("howOut");
        int[] early = ints("runsAfterThreeOvers");
        runs[0] = 120;
        runs[1] = 119;
        call("checkGameOver", new int[0]);
        assertEquals(20, i("nextScreen"));
        // Level on runs: more wickets lose.
        runs[1] = 120;
        marks[0][0] = 1;
        call("checkGameOver", new int[0]);
        assertEquals(21, i("nextScreen"));
        // Level on wickets too: the higher score after three overs wins.
        marks[1][0] = 1;
        early[0] = 30;
        early[1] = 25;
        call("checkGameOver", new int[0]);
        assertEquals(20, i("nextScreen"));
        early[0] = 20;
        call("checkGameOver", new int[0]);
        assertEquals(21, i("nextScreen"));
    }
}
