import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The program as the host runs it: the merged match set-up picks its players by team. (The host's
 * pause and resume are played in a match, in MatchTest.)
 */
public class AppTest {

    @BeforeClass
    public static void boot() throws Exception {
        GameHarness.start();
    }

    @Test
    public void theKeeperComesFromTheFieldingTeam() throws Exception {
        GameHarness.set("CricketCanvas", "teamIds", new int[] {3, 7});
        GameHarness.set("CricketCanvas", "playerBatting", new Integer(0));
        GameHarness.set("CricketCanvas", "gameMode", new Integer(2));
        GameHarness.call("CricketCanvas", "startInnings", new int[0]);
        // The player bowls, so team 3 fields and its keeper is first in the fielding order.
        int[] keepers = (int[]) GameHarness.get("CricketCanvas", "keeperIds");
        assertEquals(keepers[3], ((int[]) GameHarness.get("CricketCanvas", "fielderPlayers"))[0]);
        GameHarness.set("CricketCanvas", "teamIds", new int[] {0, 1});
    }
}
