import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * The program as the host runs it: the MIDlet starts the canvas, a host pause holds the game and
 * a resume carries on where it was; and the merged match set-up picks its players by team.
 */
public class AppTest {

    @BeforeClass
    public static void boot() throws Exception {
        GameHarness.start();
    }

    @Test
    public void hostPauseHoldsTheGameAndResumeCarriesOn() throws Exception {
        int stage = GameHarness.i("stage");
        MIDletAccess midlet = MIDletBridge.getMIDletAccess();
        midlet.pauseApp();
        assertEquals(3, GameHarness.i("gameState"));
        midlet.startApp();
        // Back from the pause the game waits for a key, then reloads its sounds and goes on.
        Thread.sleep(300);
        assertEquals(4, GameHarness.i("gameState"));
        GameHarness.key('*');
        GameHarness.waitUntil("CricketCanvas", "gameState", 2, 2000);
        assertEquals(stage, GameHarness.i("stage"));
    }

    @Test
    public void theKeeperComesFromTheFieldingTeam() throws Exception {
        GameHarness.set("CricketCanvas", "battingOrder", new int[] {3, 7});
        GameHarness.set("CricketCanvas", "playerBatting", new Integer(0));
        GameHarness.set("CricketCanvas", "difficulty", new Integer(2));
        GameHarness.call("CricketCanvas", "dealCards", new int[0]);
        // The player bowls, so team 3 fields and its keeper is first in the fielding order.
        int[] keepers = (int[]) GameHarness.get("CricketCanvas", "deliveryCounts");
        assertEquals(keepers[3], ((int[]) GameHarness.get("CricketCanvas", "scoreBuffer"))[0]);
        GameHarness.set("CricketCanvas", "battingOrder", new int[] {0, 1});
    }
}
