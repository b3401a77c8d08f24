/*
 * Turns a 104 by 104 colour map resource into a scoring code for each cell of a dart board, then
 * answers two queries from it: what a given cell scores, and a cell to use for a given score. load
 * must run before either query, because the lookup arrays are only created there. Decoding fills
 * cellTypes, and blue marker pixels record one coordinate per board region. cellAt reads
 * cellTypes, and positionOf reads the recorded coordinates.
 */
import java.io.DataInputStream;
import java.io.InputStream;

/*Retrieves point information from a coordinate pair on the dart board*/
public final class DartBoardLookup {

    /**
     * One code per board cell, stored row by row at index y * 104 + x. Code 0 scores nothing, 21
     * is the inner bull and 22 the outer bull.
     */
    private static short[] cellTypes;

    /**
     * Marker coordinates per sector code, filled from blue pixels, where [code][0] is x and
     * [code][1] is y. singleSectors keeps the inner single area in slots 0-1 and the outer single
     * ring in slots 2-3.
     */
    private static int[][] doubleRing;
    private static int[][] singleSectors;
    private static int[][] trebleRing;
    /**
     * Coordinates of the last blue marker found after an inner-bull cell. positionOf returns them
     * for sector 21 or 50.
     */
    private static int[] bullPosition;
    private static int[] outerBullPosition;

    public static void load() {
        loadLookupTable();
    }

    private static void loadLookupTable() {
        System.out.println("Loading dart board lut ...");

        // One packed RGB int per cell, 104 * 104 = 10816 entries. If the resource is absent or
        // reading stops early, the remaining entries stay 0 and decode as grey, which scores
        // nothing.
        int[] lut = new int[104 * 104];

        // load the mini lookup table
        try {
            DataInputStream din;
            InputStream in = new Integer(0).getClass().getResourceAsStream("/board_lookup.dat");

            if (in != null) {
                din = new DataInputStream(in);

                for (int i = 0; i < lut.length; ++i) {
                    // readInt takes four bytes big-endian, so a full read needs 10816 * 4 = 43264
                    // bytes.
                    lut[i] = din.readInt();
                }
            }

            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // format of cellTypes: low 5 bits = sector code, higher bits = multiplier code
        cellTypes = new short[lut.length];

        // Sized for codes 0 to 20. A blue marker after a grey cell lands in singleSectors[0],
        // because grey decodes to 0.
        doubleRing = new int[21][2];
        trebleRing = new int[21][2];
        singleSectors = new int[21][4];
        bullPosition = new int[2];
        outerBullPosition = new int[2];

        int index = 0;
        short type;

        for (int y = 0; y < 104; y++) {
            for (int x = 0; x < 104; x++) {
                // Splits the packed int into red, green and blue bytes; for example 0x505000 gives
                // r 80, g 80, b 0.
                int r = (lut[index] >> 16) & 0xff;
                int g = (lut[index] >> 8) & 0xff;
                int b = (lut[index]) & 0xff;

                // Equal channels, including all-zero entries left by a failed read, mean no score.
                if (r == g && g == b) {
                    // grey space is assigned points of 0
                    cellTypes[index] = 0;
                }
                else if (r == 0 && g == 0 && b == 255) {
                    // treat blue as a extension of the previous color
                    cellTypes[index] = cellTypes[index - 1];
                    // we record certain positions in the dart board
                    // to retrieve dart board segment coordinates
                    // by the point
                    type = cellTypes[index - 1];

                    // The marker copies the code of the cell before it in scan order, the cell to
                    // its left or, in the first column, the last cell of the row above. A later
                    // marker for the same code overwrites the stored coordinates, so the last one
                    // in scan order wins. The checks run from the exact bull codes to the region
                    // bits, and a code with no region bit that is at most 31 counts as an inner
                    // single.
                    if (type == 21) {
                        bullPosition[0] = x;
                        bullPosition[1] = y;
                    }
                    else if (type == 22) {
                        outerBullPosition[0] = x;
                        outerBullPosition[1] = y;
                    }
                    else if ((type & 0x40) == 0x40) {
                        doubleRing[type & 0x1f][0] = x;
                        doubleRing[type & 0x1f][1] = y;
                    }
                    else if ((type <= 0x1f)) {
                        singleSectors[type & 0x1f][0] = x;
                        singleSectors[type & 0x1f][1] = y;
                    }
                    else if ((type & 0x80) == 0x80) {
                        trebleRing[type & 0x1f][0] = x;
                        trebleRing[type & 0x1f][1] = y;
                    }
                    else if ((type & 0x20) == 0x20) {
                        singleSectors[type & 0x1f][2] = x;
                        singleSectors[type & 0x1f][3] = y;
                    }
                }
                else if (r == 255 && g == 0 && b == 0) {
                    // outer bull (25 points)
                    cellTypes[index] = 22;
                }
                else if (r == 204 && g == 0 && b == 0) {
                    // inner bull (50 points)
                    cellTypes[index] = 21;
                }
                else {
                    // bit 7 marks trebles, bit 6 doubles, bit 5 the outer single ring,
                    // the remaining 5 bits are the dart-board sector code;
                    // other green values leave the cell at 0

                    type = (byte)(r >> 2);

                    // The sector code is the red byte shifted right by two. With r 80 and g 80 the
                    // cell gets 20 | 0x80 = 148, a treble 20.
                    if (g == 0) { // doubles
                        cellTypes[index] = (short)(type | 0x40);
                    }
                    else if (g == 40) { // single
                        cellTypes[index] = (short)(type | 0x0);
                    }
                    else if (g == 80) { // trebles
                        cellTypes[index] = (short)(type | 0x80);
                    }
                    else if (g == 120) { // outer single ring
                        cellTypes[index] = (short)(type | 0x20);
                    }
                }

                // Advances together with x, so index stays equal to y * 104 + x.
                index += 1;
            }
        }

        // lut can no longer be reached once this method returns, so a collection here can reclaim
        // its 10816 ints.
        System.gc();
    }


    /**
     * Builds a Dart for the cell at board coordinates by decoding its code. Coordinates outside 0
     * to 103 return a Dart with only boardX and boardY set.
     */
    public static Dart cellAt(int x, int y) {
        Dart result = new Dart();

        result.boardX = x;
        result.boardY = y;

        if (x < 0 || x >= 104 || y < 0 || y >= 104) {
            // if out of bounds of viewport
            // report a miss
            return result;
        }

        try {
            int index = y * 104 + x;
            short type = cellTypes[index];

            // Masking keeps the sector. Code 148 gives sector 20, and the treble branch then
            // scores 20 * 2 + 20 = 60.
            result.sector = (byte)(type & 0x1f);

            // get the multiplier code
            // of the cell type
            if (result.sector == 21) {
                // Any code whose low 5 bits are 21 scores as the inner bull: 50 points, with the
                // double marker 0x40.
                result.multiplier = 0x40;
                result.points = 50;
            }
            else if (type == 22) {
                result.multiplier = 0x0;
                result.points = 25;
            }
            else if (type >= 0x1 && type < 0x1f) {
                // single regions
                result.multiplier = 0x0;
                // Codes 1 to 30 with no region bit are inner singles that score their sector
                // value. Code 0, the grey area, matches no branch and keeps the values a new Dart
                // starts with.
                result.points = result.sector;
            }
            else if ((type & 0x20) == 0x20) {
                // single ring points
                result.multiplier = 0x20;
                result.points = result.sector;
            }
            else if ((type & 0x40) == 0x40) {
                // double ring points
                result.multiplier = 0x40;
                // Doubling by a left shift: sector 16 gives 32.
                result.points = (short)(result.sector << 1);
            }
            else if ((type & 0x80) == 0x80) {
                // treble ring points
                result.multiplier = 0x80;
                // Tripling as two times plus one: sector 19 gives 38 + 19 = 57.
                result.points = (short)((result.sector << 1) + result.sector);
            }

            return result;
        }
        catch (ArrayIndexOutOfBoundsException iex) {
            return result;
        }
    }

    /**
     * Returns a Dart placed on the recorded marker for a sector and multiplier, with points worked
     * out the same way as in cellAt. Bulls are matched first, by code or by score, so sector 25 or
     * 50 reads as a bull whatever the multiplier. A multiplier other than 0, 0x20, 0x40 or 0x80
     * leaves position and points at 0 and passes the multiplier through unchanged.
     */
    public static Dart positionOf(final int sector, final short multiplier) {
        int x = 0;
        int y = 0;
        int points = 0;
        short mult = multiplier;

        // bulls can be given by sector code or by points
        if (sector == 21 || sector == 50) {
            x = bullPosition[0];
            y = bullPosition[1];
            points = 50;
            mult = 0x40;
        }
        else if (sector == 22 || sector == 25) {
            x = outerBullPosition[0];
            y = outerBullPosition[1];
            points = 25;
            mult = 0x0;
        }
        else if (multiplier == 0) {
            // sector indexes the marker tables directly, so it must be in 0 to 20.
            x = singleSectors[sector][0];
            y = singleSectors[sector][1];
            points = sector;
            mult = 0;
        }
        else if (multiplier == 0x20) {
            x = singleSectors[sector][2];
            y = singleSectors[sector][3];
            points = sector;
            mult = 0x20;
        }
        else if (multiplier == 0x40) {
            x = doubleRing[sector][0];
            y = doubleRing[sector][1];
            points = sector << 1;
            mult = 0x40;
        }
        else if (multiplier == 0x80) {
            x = trebleRing[sector][0];
            y = trebleRing[sector][1];
            // Example: sector 20 with 0x80 gives 60 points at the trebleRing[20] marker.
            points = (sector << 1) + sector;
            mult = 0x80;
        }

        Dart dart = new Dart();

        dart.boardX = x;
        dart.boardY = y;
        dart.sector = (byte)sector;
        dart.points = (short)points;
        dart.multiplier = mult;

        return dart;
    }

}
