/*
 * Checks the lookup tables behind play: every sector and ring of the board maps back to its own
 * score, checkout routes fit the darts left, and the bitmap font wraps and splits text. Each test
 * calls Phone.start first and reaches the classes by name.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

public class RulesTest {

    /**
     * Returns the DartBoardLookup cell at (x, y), the coordinates the tests take from a dart
     * marker's boardX and boardY.
     */
    private Object cellAt(int x, int y) throws Exception {
        return Phone.call(Phone.type("DartBoardLookup"), "cellAt", x, y);
    }

    @Test
    public void everyRegionOfTheBoardScoresAtItsMarker() throws Exception {
        Phone.start();
        int[] multipliers = {0, 0x20, 0x40, 0x80};
        // Scoring factor per ring flag: 0 and 0x20 both score the sector once, 0x40 twice and 0x80
        // three times, so sector 20 with 0x80 must give 60.
        int[] factors = {1, 1, 2, 3};
        for (int sector = 1; sector <= 20; sector++) {
            for (int ring = 0; ring < 4; ring++) {
                Object marker = Phone.dart(sector, multipliers[ring]);
                Object cell = cellAt(Phone.getInt(marker, "boardX"), Phone.getInt(marker, "boardY"));
                String region = sector + "/" + ring;
                assertEquals(region, sector, Phone.getInt(cell, "sector"));
                assertEquals(region, multipliers[ring], Phone.getInt(cell, "multiplier"));
                assertEquals(region, sector * factors[ring], Phone.getInt(cell, "points"));
            }
        }
        Object bull = Phone.dart(21, 0x40);
        assertEquals(50, Phone.getInt(cellAt(Phone.getInt(bull, "boardX"), Phone.getInt(bull, "boardY")), "points"));
        Object outerBull = Phone.dart(22, 0);
        assertEquals(25, Phone.getInt(cellAt(Phone.getInt(outerBull, "boardX"), Phone.getInt(outerBull, "boardY")), "points"));
        // Two fixed positions the board must score as nothing.
        assertEquals(0, Phone.getInt(cellAt(2, 2), "points"));
        assertEquals(0, Phone.getInt(cellAt(104, 52), "points"));
    }

    /**
     * Joins the labels of the darts that findOuts returns with single spaces, as in T20 T20 DB, or
     * gives null when no route is found.
     */
    private String route(int score, int darts) throws Exception {
        Vector<?> outs = (Vector<?>)Phone.call(Phone.type("CheckoutOuts"), "findOuts", score, darts);
        if (outs == null) {
            return null;
        }
        StringBuilder labels = new StringBuilder();
        for (Object dart : outs) {
            labels.append(labels.length() > 0 ? " " : "").append(Phone.call(dart, "label"));
        }
        return labels.toString();
    }

    @Test
    public void checkoutsFitTheDartsLeftAndThePhoneAimsAtThem() throws Exception {
        Phone.start();
        assertEquals("T20 T20 DB", route(170, 3));
        assertEquals("D1", route(2, 1));
        // With three darts, 101 goes T20, 1, D20 (60 + 1 + 40); with two, it must take T17 and the
        // bull (51 + 50).
        assertEquals("T20 1 D20", route(101, 3));
        assertEquals("T17 DB", route(101, 2)); // the alternative route
        assertNull(route(99, 2));
        assertNull(route(169, 3));

        Class<?> outs = Phone.type("CheckoutOuts");
        // The shot aimed at for 40 with three darts left must lie in the same sector as the D20
        // marker.
        Phone.call(outs, "checkoutShot", 3, 40);
        assertTrue((Boolean)Phone.call(Phone.get(outs, "lastShot"), "sameSectorAs", Phone.dart(20, 0x40)));
    }

    @Test
    public void wrappingKeepsEmptyLinesAndBreaksBetweenWords() throws Exception {
        Phone.start();
        Object font = Phone.get(Phone.type("Game"), "fontThin");
        // At a width of exactly "one two", those words stay together but "three" moves down; the
        // blank line survives as an empty string.
        int width = (Integer)Phone.call(font, "stringWidth", "one two");
        assertArrayEquals(new String[] {"one two", "three", "", "four"}, (String[])Phone.call(font, "wrapText", "one two three\n\nfour", width));
        Class<?> bitmapFont = Phone.type("BitmapFont");
        assertArrayEquals(new String[] {"170", "T20", "", "DB"}, (String[])Phone.call(bitmapFont, "split", ",", "170,T20,,DB"));
        // Unlike String.split, empty fields are kept, including one after a final delimiter.
        assertArrayEquals(new String[] {"a", ""}, (String[])Phone.call(bitmapFont, "split", "\n", "a\n"));
    }
}
