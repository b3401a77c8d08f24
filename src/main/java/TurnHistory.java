/*
 * Records a two-sided dart match: legs won by each side and, for the current leg, the points of
 * each visit and the score left after it. Each constructor goes through initialize or fromBytes.
 * nextLeg starts a new leg with the other side throwing first, while restart starts a new match
 * from the Game settings. Countdown modes such as 501 record through recordScore, which subtracts;
 * the clock modes 666 and 667 record through addRecord, which stores values as given. toBytes and
 * fromBytes carry the full state as a flat run of ints.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/* tracks the legs won and the scores remaining in a match */
public final class TurnHistory {

    /**
     * addLegWon and getLegsWon treat any value other than SIDE_A as side B. getLastRemaining,
     * getRemainingAt, addRecord and getCount return 0 or do nothing for other values.
     */
    public static int SIDE_A = 0;
    public static int SIDE_B = 1;

    /**
     * Points of each visit in the current leg, in order.
     */
    private Vector sideAThrows;
    private Vector sideBThrows;

    /**
     * The score left after each entry, starting from startScore, so a new leg's list is one longer
     * than the entries made in it.
     */
    private Vector sideARemaining;
    private Vector sideBRemaining;

    private int remainingA;
    private int remainingB;
    private int legsA;
    private int legsB;
    /**
     * Entries made this leg. hasNoEntries reads these, while getCount reads the Remaining lists.
     */
    private int countA;
    private int countB;
    private int startScore = 0;
    private int legsPerGame = 5;

    public int gameMode = 301;
    public int firstSide = SIDE_A;
    public int currentSide = SIDE_A;
    public int legNumber = 0;

    /**
     * Starts a match in the mode given by Game.gameMode, with side A throwing first.
     */
    public TurnHistory() {
        remainingA = 0;
        remainingB = 0;
        legsA = 0;
        legsB = 0;
        countA = 0;
        countB = 0;
        gameMode = 301;
        startScore = 0;
        legsPerGame = 5;

        initialize(SIDE_A, Game.gameMode);
    }

    /**
     * Restores a saved state. On any read failure, fromBytes falls back to a new match.
     */
    public TurnHistory(byte[] data) {
        remainingA = 0;
        remainingB = 0;
        legsA = 0;
        legsB = 0;
        countA = 0;
        countB = 0;
        gameMode = 301;
        startScore = 0;
        legsPerGame = 5;

        fromBytes(data);
    }

    /**
     * An unlisted mode leaves startScore unchanged, which is 0 when called from a constructor.
     * legsPerGame is copied from Game here, and legs won and counts are reset, so this starts a
     * whole match.
     */
    private void initialize(final int startSide, int gameMode) {
        this.gameMode = gameMode;
        switch (gameMode) {
            case 101:
                startScore = 101;
                break;
            case 301:
                startScore = 301;
                break;
            case 501:
                startScore = 501;
                break;
            case 666: // Clock
                startScore = 1;
                break;
            case 667: // Clock+
                startScore = 1;
                break;
            case 701:
                startScore = 701;
                break;
            case 1001:
                startScore = 1001;
                break;
            default:
                break;
        }

        this.legsPerGame = Game.legsPerGame;

        currentSide = startSide;
        legNumber = 0;
        firstSide = startSide;
        sideAThrows = new Vector();
        sideBThrows = new Vector();
        sideARemaining = new Vector();
        sideBRemaining = new Vector();
        sideARemaining.addElement(new Integer(startScore));
        sideBRemaining.addElement(new Integer(startScore));
        remainingA = startScore;
        remainingB = startScore;
        legsB = 0;
        legsA = 0;
        countB = 0;
        countA = 0;
    }

    public final void nextLeg() {
        // alternate the starting side each leg
        if (firstSide == SIDE_A) {
            currentSide = SIDE_B;
        }
        else {
            currentSide = SIDE_A;
        }

        // first side for the next leg
        firstSide = currentSide;

        sideAThrows = new Vector();
        sideBThrows = new Vector();
        sideARemaining = new Vector();
        sideBRemaining = new Vector();
        sideARemaining.addElement(new Integer(startScore));
        sideBRemaining.addElement(new Integer(startScore));
        remainingA = startScore;
        remainingB = startScore;
        countB = 0;
        countA = 0;
        // Legs won are kept; only the history of the leg is cleared.
        ++legNumber;
    }

    public final void addLegWon(int side) {
        if (side == SIDE_A) {
            ++legsA;
        } else {
            ++legsB;
        }
    }

    /**
     * Adds a visit for currentSide, and the caller switches currentSide between visits. Example in
     * 501: scoring 60 makes side A's remaining list 501, 441.
     */
    public final void recordScore(int points) {
        if (gameMode == 666 || gameMode == 667) {
            return; // clock records go through addRecord
        }

        if (currentSide == SIDE_A) {
            sideAThrows.addElement(new Integer(points));
            remainingA -= points;
            sideARemaining.addElement(new Integer(remainingA));
            ++countA;
        }
        else {
            sideBThrows.addElement(new Integer(points));
            remainingB -= points;
            sideBRemaining.addElement(new Integer(remainingB));
            ++countB;
        }
    }

    public final int getLastRemaining(int side) {
        if (side == SIDE_A) {
            // After initialize or nextLeg the list holds the starting score, so a fresh leg
            // returns startScore.
            return ((Integer)sideARemaining.lastElement()).intValue();
        } else if (side == SIDE_B) {
            return ((Integer)sideBRemaining.lastElement()).intValue();
        }

        return 0;
    }

   /**
    * Index 0 is the starting score and index n is the score after the nth entry. An out-of-range
    * index returns 0.
    */
   public final int getRemainingAt(final int index, int side) {
       try {
            if (side == SIDE_A) {
                return ((Integer)sideARemaining.elementAt(index)).intValue();
            } else if (side == SIDE_B) {
                return ((Integer)sideBRemaining.elementAt(index)).intValue();
            }
       }
       catch (Exception ex) {
           return 0;
       }

       return 0;
   }

    /**
     * Clock modes only. The value is stored as the new entry with no subtraction, and the throw
     * lists stay unchanged.
     */
    public final void addRecord(int side, int points) {
        if (gameMode != 666 && gameMode != 667) {
            return;
        }

        if (side == SIDE_A) {
            sideARemaining.addElement(new Integer(points));
            ++countA;
        } else if (side == SIDE_B) {
            sideBRemaining.addElement(new Integer(points));
            ++countB;
        }
    }

    /**
     * Counts the starting entry too, so a fresh leg gives 1.
     */
    public final int getCount(int side) {
        if (side == SIDE_A) {
            return sideARemaining.size();
        } else if (side == SIDE_B) {
            return sideBRemaining.size();
        }

        return 0;
    }

    /**
     * Reads Game.gameMode and Game.legsPerGame again, so changed settings take effect, and resets
     * legs won.
     */
    public final void restart() {
        sideAThrows.removeAllElements();
        sideBThrows.removeAllElements();

        initialize(SIDE_A, Game.gameMode);
    }

    public final int getLegsWon(int side) {
        if (side == SIDE_A)
            return legsA;
        return legsB;
    }

    public final boolean hasNoEntries() {
        if (countA == 0 && countB == 0) {
            return true;
        }

        return false;
    }

    /**
     * A side needs more than half the legs. legsPerGame 5 gives a threshold of 2, so three legs
     * win; with 4 the threshold is also 2, so three are still needed. Side A is checked first, and
     * -1 means no winner yet.
     */
    public final int getMatchWinner() {
        if (legsA > (legsPerGame >> 1)) {
            return SIDE_A;
        }
        else if (legsB > (legsPerGame >> 1)) {
            return SIDE_B;
        }
        return -1;
    }

    /**
     * Layout: eleven ints in field order, then four lists each written as a count followed by its
     * values (A throws, B throws, A remaining, B remaining), with gameMode last. fromBytes reads
     * in exactly this order.
     */
    public final byte[] toBytes() {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);

            dout.writeInt(remainingA);
            dout.writeInt(remainingB);
            dout.writeInt(legsA);
            dout.writeInt(legsB);
            dout.writeInt(countA);
            dout.writeInt(countB);
            dout.writeInt(startScore);
            dout.writeInt(legsPerGame);
            dout.writeInt(firstSide);
            dout.writeInt(currentSide);
            dout.writeInt(legNumber);


            dout.writeInt(sideAThrows.size());
            for (int i = 0; i < sideAThrows.size(); ++i) {
                dout.writeInt(((Integer)sideAThrows.elementAt(i)).intValue());
            }


            dout.writeInt(sideBThrows.size());
            for (int i = 0; i < sideBThrows.size(); ++i) {
                dout.writeInt(((Integer)sideBThrows.elementAt(i)).intValue());
            }

            dout.writeInt(sideARemaining.size());
            for (int i = 0; i < sideARemaining.size(); ++i) {
                dout.writeInt(((Integer)sideARemaining.elementAt(i)).intValue());
            }

            dout.writeInt(sideBRemaining.size());
            for (int i = 0; i < sideBRemaining.size(); ++i) {
                dout.writeInt(((Integer)sideBRemaining.elementAt(i)).intValue());
            }

            dout.writeInt(gameMode);

            return bout.toByteArray();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    private void fromBytes(byte[] data) {
        try {
            ByteArrayInputStream bin = new ByteArrayInputStream(data);
            DataInputStream din = new DataInputStream(bin);

            remainingA = din.readInt();
            remainingB = din.readInt();
            legsA = din.readInt();
            legsB = din.readInt();
            countA = din.readInt();
            countB = din.readInt();
            startScore = din.readInt();
            legsPerGame = din.readInt();
            firstSide = din.readInt();
            currentSide = din.readInt();
            legNumber = din.readInt();

            int count = din.readInt();
            sideAThrows = new Vector();
            for (int i = 0; i < count; ++i) {
                sideAThrows.addElement(new Integer(din.readInt()));
            }

            count = din.readInt();
            sideBThrows = new Vector();
            for (int i = 0; i < count; ++i) {
                sideBThrows.addElement(new Integer(din.readInt()));
            }

            count = din.readInt();
            sideARemaining = new Vector();
            for (int i = 0; i < count; ++i) {
                sideARemaining.addElement(new Integer(din.readInt()));
            }

            count = din.readInt();
            sideBRemaining = new Vector();
            for (int i = 0; i < count; ++i) {
                sideBRemaining.addElement(new Integer(din.readInt()));
            }

            gameMode = din.readInt();

            din.close();
            bin.close();
        }
        catch (Exception ex) {
            // Any failure, including null data or data that ends early, throws away the partial
            // read by starting a new match from the Game settings.
            ex.printStackTrace();

            initialize(SIDE_A, Game.gameMode);
        }
    }

}
