/*
 * Drives the menu of the running MIDlet by key presses and reflection, covering settings, sound,
 * help, About and the more games entry. select puts the main menu on an entry and fires it,
 * settings then steps down to a row, and playerSettings reads the values the rows show, indexed by
 * row. Phone runs one MIDlet for all tests, so settings saved here carry into later tests, and the
 * last test puts gmgUrlEnabled back.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MenuTest {

    /**
     * Refreshed by each select, since mainMenu returns the menu the MIDlet holds.
     */
    private Object menu;

    private int[] playerSettings() throws Exception {
        // Row 2 holds the game type and row 6 the sound.
        return (int[])Phone.get(menu, "playerSettings");
    }

    // selects an entry of the main menu
    private void select(int entry) throws Exception {
        menu = Phone.mainMenu();
        // mainMenu has already reset the page and any dialog, so FIRE acts on the entry set here;
        // entry 3 is Settings, 4 is Help and 6 is About.
        Phone.set(menu, "mainCursor", entry);
        Phone.press(Phone.FIRE);
    }

    // opens Settings and moves to the setting of the given row
    private void settings(int row) throws Exception {
        select(3);
        for (int i = 0; i < row; i++) {
            Phone.press(Phone.DOWN);
        }
    }

    @Test
    public void settingsAreSavedAfterAQuestionOrCancelled() throws Exception {
        Phone.start();
        settings(0);
        // FIRE on the name row opens a TextBox; calling commandAction with the OK command acts as
        // the user pressing OK.
        Phone.press(Phone.FIRE);
        Object box = Phone.get(menu, "nameBox");
        Phone.showing("javax.microedition.lcdui.TextBox");
        Phone.call(box, "setString", "Ann");
        Phone.call(menu, "commandAction", Phone.get(menu, "okCommand"), box);
        Phone.showing("DartsMenu");

        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT); // the next game type
        // The chosen option's index into the game type table gives the mode number that
        // Game.gameMode should hold after saving.
        int gameType = ((int[][])Phone.get(Phone.type("MenuStrings"), "gameOptionNumbers"))[2][playerSettings()[2]];
        Phone.press(Phone.LEFT_SOFT); // Save
        // Dialog type 7 is the question that Save asks here; Yes writes the settings to Game and
        // returns to the main page, state 0.
        assertEquals(7, Phone.getInt(menu, "dialogType"));
        Phone.press(Phone.LEFT_SOFT); // Yes
        Class<?> game = Phone.type("Game");
        assertEquals(gameType, Phone.getInt(game, "gameMode"));
        assertEquals("Ann", Phone.get(game, "player1Name"));
        assertEquals(0, Phone.getInt(menu, "state"));

        int legs = Phone.getInt(game, "legsPerGame");
        // Cancel leaves the legs setting as it was before the change on row 3.
        settings(3);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT_SOFT); // Cancel
        assertEquals(0, Phone.getInt(menu, "state"));
        assertEquals(legs, Phone.getInt(game, "legsPerGame"));
    }

    @Test
    public void theSoundSettingReachesTheSoundPlayer() throws Exception {
        Object darts = Phone.start();
        Class<?> game = Phone.type("Game");
        for (int sound : new int[] {2, 3}) { // Off, then On (quiet)
            settings(6);
            // RIGHT steps the sound value until it reaches the one wanted.
            while (playerSettings()[6] != sound) {
                Phone.press(Phone.RIGHT);
            }
            Phone.press(Phone.LEFT_SOFT); // Save
            // The log is cleared so that only sounds from this throw are seen.
            Phone.log.clear();
            Phone.call(darts, "startNewGame");
            Phone.call(Phone.game(), "recordThrow", Phone.dart(20, 0));
            // Off disables the player so nothing is played; On (quiet) enables it at volume 25,
            // and the throw plays the thump sound.
            Object player = Phone.get(game, "soundPlayer");
            if (sound == 2) {
                assertFalse((Boolean)Phone.get(player, "enabled"));
                assertFalse(Phone.logged("Playing"));
            } else {
                assertTrue((Boolean)Phone.get(player, "enabled"));
                assertEquals(25, Phone.getInt(player, "volume"));
                assertTrue(Phone.logged("Playing /sounds/thump.amr"));
            }
        }
    }

    // each topic of a help menu opens a dialog of its text, which scrolls while down is held
    private void readHelp(String[] firstWords) throws Exception {
        for (int topic = 0; topic < firstWords.length; topic++) {
            Phone.press(Phone.FIRE);
            assertEquals(2, Phone.getInt(menu, "dialogType"));
            String[] lines = (String[])Phone.get(menu, "helpLines");
            assertTrue(lines[0], lines[0].startsWith(firstWords[topic]));
            if (topic == 0) {
                // Only keyPressed is sent, so DOWN stays held and the text keeps scrolling until
                // its last line is visible; keyReleased then stops it.
                Phone.call(Phone.current(), "keyPressed", Phone.DOWN);
                Phone.waitFor("the text to scroll to its end", () -> Phone.getInt(menu, "helpScroll") + Phone.getInt(menu, "helpVisibleLines") == lines.length);
                Phone.call(Phone.current(), "keyReleased", Phone.DOWN);
            }
            Phone.press(Phone.RIGHT_SOFT); // Back
            // Back closes the dialog, and DOWN moves to the next topic.
            assertEquals(0, Phone.getInt(menu, "dialogMode"));
            Phone.press(Phone.DOWN);
        }
    }

    @Test
    public void helpAndScorerHelpShowTheirTopics() throws Exception {
        Phone.start();
        select(4);
        readHelp(new String[] {"Each player starts", "Clock: hit", "Arrow keys", "Left and right"});

        // State 3 with cursor 5 selects the scorer menu's Help entry.
        Phone.set(menu, "state", 3); // the scorer's menu
        Phone.set(menu, "scorerMenuCursor", 5);
        Phone.press(Phone.FIRE);
        readHelp(new String[] {"The Darts Scorer", "The grid", "Up and down", "Game Stats"});
    }

    @Test
    public void aboutOpensAndClosesItsDialog() throws Exception {
        Phone.start();
        select(6);
        // About opens dialog type 0 in mode 1, and the right soft key closes it.
        assertEquals(0, Phone.getInt(menu, "dialogType"));
        assertEquals(1, Phone.getInt(menu, "dialogMode"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, Phone.getInt(menu, "dialogMode"));
    }

    @Test
    public void playMoreGamesOpensTheAddressFromTheJadOrStaysHidden() throws Exception {
        Phone.start();
        menu = Phone.mainMenu();
        Phone.set(menu, "mainCursor", 4);
        // With the address enabled, DOWN from entry 4 stops at 5; FIRE then makes the emulator log
        // a request for the JAD's address, while the menu stays shown.
        Phone.press(Phone.DOWN);
        assertEquals(5, Phone.getInt(menu, "mainCursor"));
        Phone.press(Phone.FIRE);
        Phone.waitFor("the address to be requested", () -> Phone.logged("handle the following URL: " + Phone.GMG_URL));
        assertEquals("DartsMenu", Phone.current().getClass().getName());

        Class<?> game = Phone.type("Game");
        // With the address disabled, DOWN skips entry 5 and lands on 6; the flag goes back to true
        // because the other tests share this MIDlet.
        Phone.set(game, "gmgUrlEnabled", false);
        Phone.set(menu, "mainCursor", 4);
        Phone.press(Phone.DOWN);
        Phone.set(game, "gmgUrlEnabled", true);
        assertEquals(6, Phone.getInt(menu, "mainCursor"));
    }
}
