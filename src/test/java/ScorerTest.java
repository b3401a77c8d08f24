/*
 * Plays the darts scorer as a player would, by entering darts directly or through key presses, and
 * checks remaining scores, busts, legs, statistics and the scorer menu. Each test runs newMatch
 * first, which restarts the phone, sets the match rules and fills the scorer field the helpers act
 * on. Field names number the players 1 and 2, but currentPlayer and winner use 0 and 1.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ScorerTest {

    private Object scorer;

    /**
     * The rules are set before resetGame so the reset starts from them; startingPlayer 0 lets
     * player 1 throw first.
     */
    private void newMatch(int startScore, int legs) throws Exception {
        Object darts = Phone.start();
        scorer = Phone.scorer();
        Phone.set(scorer, "startScore", startScore);
        Phone.set(scorer, "legsPerMatch", legs);
        Phone.set(scorer, "startingPlayer", 0);
        Phone.call(darts, "resetGame");
        Phone.showing("DartsScorer");
        Phone.set(scorer, "messageVisible", false);
    }

    // a dart as the grid enters it: multiplier 0 single, 1 double, 2 treble
    private void enter(int value, int multiplier) throws Exception {
        Phone.call(scorer, "throwDart", value, multiplier);
    }

    // T20, 1, D20: the finish of 101
    private void finish101() throws Exception {
        enter(20, 2);
        enter(1, 0);
        enter(20, 1);
    }

    private void missTurn() throws Exception {
        enter(0, 0);
        enter(0, 0);
        enter(0, 0);
    }

    private int remaining(int player) throws Exception {
        return Phone.getInt(scorer, "player" + player + "Remaining");
    }

    @Test
    public void dartsAreEnteredOnTheGridAndUndone() throws Exception {
        newMatch(501, 1);
        // FIRE picks 20, and after RIGHT a second FIRE enters it as a double: 501 - 40 = 461.
        Phone.press(Phone.FIRE); // 20
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE); // double
        assertEquals(461, remaining(1));
        Phone.press(Phone.DOWN);
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.LEFT);
        }
        // 25 needs no multiplier choice, so one FIRE enters it: 461 - 25 = 436; Undo then removes
        // only that dart.
        Phone.press(Phone.FIRE); // 25, entered at once
        assertEquals(436, remaining(1));
        Phone.press(Phone.LEFT_SOFT); // Undo
        assertEquals(461, remaining(1));
    }

    @Test
    public void bustsPassTheTurnAndADoubleFinishWinsLegAndMatch() throws Exception {
        newMatch(101, 3);
        enter(20, 2);
        // 60 leaves 41, and another 60 would go below zero, so the turn busts: player 1 is back on
        // 101 and currentPlayer moves to index 1.
        enter(20, 2); // below zero
        assertEquals(101, remaining(1));
        assertEquals(1, Phone.getInt(scorer, "currentPlayer"));
        // Player 2 misses, then player 1 checks out on D20 and wins the first of three legs.
        missTurn();
        finish101();
        assertEquals(0, Phone.getInt(scorer, "winner"));
        assertTrue((Boolean)Phone.get(scorer, "legOver"));
        assertFalse((Boolean)Phone.get(scorer, "matchOver"));

        Phone.press(Phone.LEFT_SOFT); // Next Leg
        assertFalse((Boolean)Phone.get(scorer, "legOver"));
        assertEquals(101, remaining(1));
        assertEquals(1, Phone.getInt(scorer, "currentPlayer")); // player 2 starts the second leg
        missTurn();
        finish101();
        assertTrue((Boolean)Phone.get(scorer, "matchOver"));
        assertEquals(2, Phone.getInt(scorer, "player1Legs"));
    }

    @Test
    public void statisticsOfTheMatchAndResettingTheTotals() throws Exception {
        newMatch(101, 1);
        finish101();
        // 101 in three darts gives 101 / 3 = 33.666..., which the text must show as 33.66, cut
        // rather than rounded.
        String stats = String.join("\n", (String[])Phone.call(scorer, "getMatchStatsText"));
        assertTrue(stats, stats.contains("Darts Thrown: 3\nAvg. Dart Score: 33.66\nAvg. 3 Dart Score: 101.00\nHighest Score: 101\nHighest Out-Shot: 101"));

        // a leg of four darts: T20, 1, miss, then D20 in the next turn
        newMatch(101, 1);
        enter(20, 2);
        enter(1, 0);
        enter(0, 0);
        // These misses are player 2's; D20 is then player 1's fourth dart, so 101 / 4 = 25.25 per
        // dart and 75.75 per three.
        missTurn();
        enter(20, 1);
        stats = String.join("\n", (String[])Phone.call(scorer, "getMatchStatsText"));
        assertTrue(stats, stats.contains("Darts Thrown: 4\nAvg. Dart Score: 25.25\nAvg. 3 Dart Score: 75.75"));

        Object menu = Phone.mainMenu();
        // State 3 is the scorer menu that the main menu's Darts Scorer entry leads to; cursor 3 is
        // Total Stats.
        Phone.set(menu, "state", 3);
        Phone.set(menu, "scorerMenuCursor", 3);
        Phone.press(Phone.FIRE); // Total Stats
        assertEquals(11, Phone.getInt(menu, "dialogType"));
        Phone.press(Phone.LEFT_SOFT); // Undo
        // Undo on the totals asks first (dialog 12); Yes returns to 11 with player 1's totals
        // cleared and scorer input off.
        assertEquals(12, Phone.getInt(menu, "dialogType"));
        Phone.press(Phone.LEFT_SOFT); // Yes
        assertEquals(11, Phone.getInt(menu, "dialogType"));
        assertEquals(0, Phone.getInt(Phone.get(Phone.midlet(), "player1TotalStats"), "dartsThrown"));
        assertFalse((Boolean)Phone.get(scorer, "inputEnabled"));
    }

    @Test
    public void theScorerMenuReachesEachScreen() throws Exception {
        newMatch(501, 1);
        Object menu = Phone.mainMenu();
        Phone.set(menu, "mainCursor", 2);
        Phone.press(Phone.FIRE); // Darts Scorer
        assertEquals(3, Phone.getInt(menu, "state"));

        Phone.press(Phone.FIRE); // New Game, while a match runs
        // While a match runs, New Game asks first (dialog 8); LEFT_SOFT accepts and shows the
        // scorer again.
        assertEquals(8, Phone.getInt(menu, "dialogType"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.showing("DartsScorer");
        Phone.set(scorer, "messageVisible", false);
        enter(20, 0);
        Phone.press(Phone.RIGHT_SOFT); // Menu
        Phone.showing("DartsMenu");

        Phone.set(menu, "scorerMenuCursor", 2);
        Phone.press(Phone.FIRE); // Game Stats
        assertEquals(10, Phone.getInt(menu, "dialogType"));
        Phone.press(Phone.RIGHT_SOFT);

        Phone.set(menu, "scorerMenuCursor", 1);
        Phone.press(Phone.FIRE); // Resume Game
        Phone.showing("DartsScorer");
        // Game Stats and Resume leave the match as it was: 501 - 20 = 481.
        assertEquals(481, remaining(1));

        Phone.mainMenu();
        Phone.set(menu, "state", 3);
        Phone.set(menu, "scorerMenuCursor", 4);
        Phone.press(Phone.FIRE); // Scorer Settings
        assertEquals(4, Phone.getInt(menu, "state"));
        // Two DOWNs reach the third setting and RIGHT changes its choice; the expected start score
        // is read from matchOptionNumbers at that row and choice.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        int startScore = ((int[][])Phone.get(Phone.type("MenuStrings"), "matchOptionNumbers"))[2][((int[])Phone.get(menu, "scorerSettings"))[2]];
        Phone.press(Phone.LEFT_SOFT); // Save
        assertEquals(9, Phone.getInt(menu, "dialogType"));
        Phone.press(Phone.LEFT_SOFT); // Yes
        // Yes applies the new start score, turns scorer input off and goes back to the scorer
        // menu.
        assertEquals(startScore, Phone.getInt(scorer, "startScore"));
        assertFalse((Boolean)Phone.get(scorer, "inputEnabled"));
        assertEquals(3, Phone.getInt(menu, "state"));
    }
}
