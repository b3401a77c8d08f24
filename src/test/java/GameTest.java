/*
 * Drives the dart game of the running MIDlet through Phone. Each test sets the Game settings and
 * starts a game, then throws darts straight into recordThrow or presses keys, and checks the game
 * and match fields it reads back by reflection. Phone starts the emulator only once, so all tests
 * share one MIDlet; newGame starts a fresh game each time, and the helpers act on the game and
 * match it stored last. The asserted remainders show that multiplier 64 doubles a sector and 128
 * trebles it.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GameTest {

    /**
     * Set by newGame, or by the first test, from the MIDlet's dartGame and its match field; every
     * helper below acts on these two.
     */
    private Object game;
    private Object match;

    // a game as the settings give it; players 0 is one player against the phone, 1 two players
    private void newGame(int gameMode, int legs, int players) throws Exception {
        // The settings are static fields of Game, written before startNewGame so that the game it
        // starts takes them; showing then waits for the DartGame canvas.
        Object darts = Phone.start();
        Class<?> settings = Phone.type("Game");
        Phone.set(settings, "gameMode", gameMode);
        Phone.set(settings, "legsPerGame", legs);
        Phone.set(settings, "playerMode", players);
        Phone.call(darts, "startNewGame");
        Phone.showing("DartGame");
        game = Phone.game();
        match = Phone.get(game, "match");
    }

    /**
     * Records a dart at the board marker for the sector and multiplier directly, without aiming,
     * so the result does not depend on timing.
     */
    private void throwDart(int sector, int multiplier) throws Exception {
        Phone.call(game, "recordThrow", Phone.dart(sector, multiplier));
    }

    /**
     * Side 0 is player one; side 1 is the second player or the phone.
     */
    private int remaining(int side) throws Exception {
        return (Integer)Phone.call(match, "getLastRemaining", side);
    }

    private int state() throws Exception {
        return Phone.getInt(game, "state");
    }

    /**
     * Joins the message lines with newlines so that a test can compare the whole message at once.
     */
    private String message() throws Exception {
        return String.join("\n", (String[])Phone.get(game, "messageLines"));
    }

    @Test
    public void aThrowScoresAndThenThePhoneThrowsItsTurn() throws Exception {
        // The settings are set before the menu starts the game; FIRE on the first main menu entry
        // starts it, and if a game is already active the menu asks first.
        Phone.start();
        Phone.set(Phone.type("Game"), "gameMode", 501);
        Phone.set(Phone.type("Game"), "playerMode", 0);
        Object menu = Phone.mainMenu();
        Phone.press(Phone.FIRE);
        if ((Boolean)Phone.call(Phone.midlet(), "isGameStarted") && Phone.getInt(menu, "dialogMode") > 0) {
            Phone.press(Phone.LEFT_SOFT); // yes, start a new game
        }
        Phone.showing("DartGame");
        game = Phone.game();
        match = Phone.get(game, "match");

        // The state checks below assume that no message is up when FIRE is pressed.
        Phone.set(game, "showMessage", false);
        Phone.press(Phone.FIRE); // stops the aim
        assertEquals(1, state());
        Phone.press(Phone.FIRE); // throws
        // The dart lands in its own time, so the test polls until one dart is counted.
        Phone.waitFor("the dart to land", () -> Phone.getInt(game, "dartsThrown") == 1);
        Object dart = Phone.get(game, "pendingDart");
        // The score drops by the landed dart's points, and the label shown ends with the dart's
        // own label.
        assertEquals(501 - Phone.getInt(dart, "points"), Phone.getInt(game, "remaining"));
        assertTrue(((String)Phone.get(game, "scoreLabel")).endsWith((String)Phone.call(dart, "label")));

        // Two more darts end the turn; the phone then throws, and the count for side 1 reaching 2
        // marks its turn as done.
        throwDart(1, 0);
        throwDart(1, 0);
        Phone.waitFor("the phone's turn to end", () -> (Integer)Phone.call(match, "getCount", 1) == 2);
        assertTrue(remaining(1) < 501);
    }

    @Test
    public void aDoubleFinishWinsTheLegAndAnyOtherIsABust() throws Exception {
        newGame(501, 5, 1);
        // Recording 461 leaves 40; two single 20s reach 0 without a double, so the turn busts and
        // both remainders go back to 40.
        Phone.call(match, "recordScore", 461);
        throwDart(20, 0);
        throwDart(20, 0);
        assertEquals(3, state()); // bust: the turn is over
        assertEquals(40, remaining(0));
        assertEquals(40, Phone.getInt(game, "remaining"));

        newGame(501, 5, 1);
        Phone.call(match, "recordScore", 461);
        // From 40 a double 20 finishes the leg for player one.
        throwDart(20, 64);
        assertEquals(4, state()); // the next leg waits
        assertEquals(0, Phone.getInt(game, "legWinner"));
        assertEquals(1, Phone.call(match, "getLegsWon", 0));
        // The message may wrap over several lines, so newlines become spaces before the phrase is
        // looked for.
        Phone.waitFor("the leg's result", () -> message().replace('\n', ' ').contains("leads match"));
        Phone.press(Phone.LEFT_SOFT); // Next Leg
        // Next Leg moves on to leg 1 and resets the score to 501.
        assertEquals(1, Phone.getInt(match, "legNumber"));
        assertEquals(501, remaining(0));
    }

    @Test
    public void threeTreble20sScore180() throws Exception {
        newGame(501, 5, 1);
        // Each treble 20 takes off 60: 501 - 180 = 321, and the result picture then starts
        // animating.
        throwDart(20, 128);
        throwDart(20, 128);
        throwDart(20, 128);
        assertEquals(321, remaining(0));
        assertTrue((Boolean)Phone.get(game, "resultAnimating"));
        assertEquals(0, Phone.getInt(game, "resultIndex")); // the 180 picture
    }

    @Test
    public void theCheckoutIsShownBesideTheScore() throws Exception {
        newGame(501, 5, 1);
        // After 401 the match shows 100, and remaining is set to agree; a treble 20 leaves 40,
        // which is shown after its double checkout.
        Phone.call(match, "recordScore", 401);
        Phone.set(game, "remaining", 100);
        throwDart(20, 128);
        assertEquals("(D20) 40", Phone.get(game, "scoreText"));
    }

    @Test
    public void playerOneWinningTheDecidingLegEndsTheGame() throws Exception {
        newGame(501, 3, 1);
        // With three legs and one already won, the second win ends the game, so state reaches 5
        // and the message reads 2 legs to 0.
        Phone.call(match, "addLegWon", 0); // the first leg was won
        Phone.call(match, "recordScore", 461);
        throwDart(20, 64);
        Phone.waitFor("Game Over", () -> state() == 5);
        String name = (String)Phone.get(Phone.type("Game"), "player1Name");
        assertEquals("Game Over\n\n" + name + " Wins\n2 legs to 0", message());
    }

    @Test
    public void everyStartingScoreAndTwoPlayersTakingTurns() throws Exception {
        // Uses two player mode; the loop checks that both sides start at each score and leaves the
        // 1001 game in place for the turn check.
        for (int score : new int[] {301, 701, 1001}) {
            newGame(score, 9, 1);
            assertEquals(score, remaining(0));
            assertEquals(score, remaining(1));
        }
        throwDart(1, 0);
        throwDart(1, 0);
        throwDart(1, 0);
        Phone.waitFor("player 2's turn", () -> Phone.getInt(game, "currentPlayer") == 1);
        // In two player mode nothing throws for player two, so after the pause no dart is counted.
        Thread.sleep(3000); // the phone would have thrown by now
        assertEquals(0, Phone.getInt(game, "dartsThrown"));
    }

    @Test
    public void clockPlusSkipsOnDoublesAndTreblesAndEndsOnTheBull() throws Exception {
        // In mode 666 a treble 1 moves the target on by one, from 1 to 2; in mode 667 it moves on
        // by three, from 1 to 4.
        newGame(666, 5, 1);
        throwDart(1, 128);
        assertEquals(2, remaining(0)); // Clock: any part of the number moves on one

        newGame(667, 5, 1);
        throwDart(1, 128);
        assertEquals(4, remaining(0));
        // With player one put on 19, a double 19 goes past 20 to the bull, read as 50, and sector
        // 21 with 64 then wins the leg.
        Phone.call(match, "addRecord", 0, 19);
        throwDart(19, 64);
        assertEquals(50, remaining(0));
        throwDart(21, 64);
        assertEquals(4, state());
        assertEquals(0, Phone.getInt(game, "legWinner"));
        assertEquals(1, Phone.call(match, "getLegsWon", 0));
    }

    @Test
    public void theLeftSoftKeySlidesTheScoresInAndOut() throws Exception {
        newGame(501, 5, 1);
        // isOpen also needs the slide to have ended, so each press waits for the board to settle
        // before the next one.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the chalk board in", () -> isOpen(true));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the chalk board out", () -> isOpen(false));

        // after the phone has won the game
        newGame(501, 5, 0);
        // Forcing state 5 with the phone as the current player checks that the key still works
        // after the phone has won.
        Phone.set(game, "currentPlayer", 1);
        Phone.set(game, "state", 5);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the chalk board in", () -> isOpen(true));
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the chalk board out", () -> isOpen(false));
    }

    private boolean isOpen(boolean open) throws Exception {
        return (Boolean)Phone.get(game, "menuOpen") == open && !(Boolean)Phone.get(game, "transitioning");
    }

    @Test
    public void mainMenuPausesTheGameAndFiveResumesIt() throws Exception {
        newGame(501, 5, 1);
        // The right soft key leaves for the menu and pauses the game.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.showing("DartsMenu");
        assertTrue((Boolean)Phone.get(game, "gamePaused"));
        Phone.mainMenu();
        // From the first entry, DOWN moves to Resume Game.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE); // Resume Game
        Phone.showing("DartGame");
        // On the game canvas, UP (key 2) pauses it and FIRE (key 5) resumes it.
        Phone.press(Phone.UP);
        assertTrue((Boolean)Phone.get(game, "gamePaused"));
        Phone.press(Phone.FIRE);
        assertFalse((Boolean)Phone.get(game, "gamePaused"));
    }
}
