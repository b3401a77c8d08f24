import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RestartTest {

    @Test
    public void exitSavesTheGameTheScorerAndTheSettingsForTheNextStart() throws Exception {
        Object darts = Phone.start();
        Object menu = Phone.mainMenu();

        // Settings: sound to the next value, saved without a question
        Phone.set(menu, "mainCursor", 3);
        Phone.press(Phone.FIRE);
        // Six Downs reach row 6, the sound setting.
        for (int i = 0; i < 6; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.RIGHT);
        int sound = ((int[])Phone.get(menu, "playerSettings"))[6];
        Phone.press(Phone.LEFT_SOFT);

        Class<?> game = Phone.type("Game");
        // Two players, so no phone turn changes the game during the test.
        Phone.set(game, "playerMode", 1);
        Phone.call(darts, "startNewGame");
        Phone.showing("DartGame");
        Phone.call(Phone.game(), "recordThrow", Phone.dart(20, 128));

        Phone.call(darts, "resetGame");
        Phone.showing("DartsScorer");
        // Multiplier 2 is a treble on the scorer: 60.
        Phone.call(Phone.scorer(), "throwDart", 20, 2);
        assertEquals(Phone.getInt(Phone.scorer(), "startScore") - 60, Phone.getInt(Phone.scorer(), "player1Remaining"));

        // Exit by the right soft key of the main menu and Yes, then start again
        Phone.mainMenu();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.LEFT_SOFT);
        // The emulator logs notifyDestroyed once the MIDlet has ended.
        Phone.waitFor("the program to end", () -> Phone.logged("notifyDestroyed"));
        Phone.restart();
        darts = Phone.midlet();

        assertEquals(sound, ((int[])Phone.get(Phone.menu(), "playerSettings"))[6]);
        assertTrue((Boolean)Phone.call(darts, "isGameStarted"));
        assertEquals(1, Phone.getInt(Phone.game(), "dartsThrown"));
        // After the restart the turn still holds one dart of 60.
        assertEquals(60, Phone.getInt(Phone.game(), "turnScore"));
        // the score shown takes off the turn's darts, and the next dart goes on from there
        int left = Phone.getInt(game, "gameMode") - 60;
        assertTrue(((String)Phone.get(Phone.game(), "scoreText")).endsWith(Integer.toString(left)));
        Phone.call(Phone.game(), "recordThrow", Phone.dart(20, 128));
        assertEquals(left - 60, Phone.getInt(Phone.game(), "remaining"));
        // The scorer's match goes on with input on, and both the match and the total stats keep
        // their dart.
        assertTrue((Boolean)Phone.get(Phone.scorer(), "inputEnabled"));
        assertEquals(Phone.getInt(Phone.scorer(), "startScore") - 60, Phone.getInt(Phone.scorer(), "player1Remaining"));
        assertEquals(1, Phone.getInt(Phone.get(darts, "player1MatchStats"), "dartsThrown"));
        assertEquals(1, Phone.getInt(Phone.get(darts, "player1TotalStats"), "dartsThrown"));

        // Exit while the result of a turn shows: the next start goes on with the other player
        Phone.call(Phone.game(), "recordThrow", Phone.dart(20, 128));
        Phone.mainMenu();
        Phone.press(Phone.RIGHT_SOFT);
        // Cleared so the first exit's entry doesn't end the wait.
        Phone.log.clear();
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the program to end", () -> Phone.logged("notifyDestroyed"));
        Phone.restart();
        assertEquals(1, Phone.getInt(Phone.game(), "currentPlayer"));
        assertEquals(0, Phone.getInt(Phone.game(), "dartsThrown"));
    }
}
