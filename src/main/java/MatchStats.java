/*
 * Collects a player's throwing statistics across legs: darts thrown, total points, best single
 * round, best checkout and legs played. Only the raw counts are copied, merged or stored. Each
 * change then calls recalculate, which rebuilds the per-dart and three-dart averages as
 * two-decimal strings. RecordStoreUtil saves them as five big-endian ints under a record store
 * name.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class MatchStats {

    public int dartsThrown = 0;
    public int totalScore = 0;
    // convenience caches
    private int dartAverageCents = 0;
    private int threeDartCents = 0;

    public int highestOut = 0;
    public int highestScore = 0;
    public int legsPlayed = 0;

    /**
     * Display strings built from the hundredths fields, such as 20.00 for 2000.
     */
    public String dartAverage = "0";
    public String threeDartAverage = "0";

    /**
     * Only the five counts are copied. The averages are rebuilt from them, not copied.
     */
    public final MatchStats copy() {
        MatchStats stats = new MatchStats();

        stats.dartsThrown = dartsThrown;
        stats.totalScore = totalScore;
        stats.highestOut = highestOut;
        stats.highestScore = highestScore;
        stats.legsPlayed = legsPlayed;

        stats.recalculate();

        return stats;
    }

    /**
     * Takes a Vector of rounds, each a Vector of Dart, then adds up and counts every dart's
     * points. Each call counts as one finished leg, so legsPlayed rises by one however many rounds
     * are passed, including none.
     */
    public final void addRounds(Vector rounds) {
        Vector darts;
        Dart dart;
        int roundScore = 0;

        for (int i = 0; i < rounds.size(); ++i) {
            darts = (Vector)rounds.elementAt(i);

            roundScore = 0;

            for (int j = 0; j < darts.size(); ++j) {
                dart = (Dart)darts.elementAt(j);
                ++dartsThrown;
                roundScore += dart.points;
            }

            totalScore += roundScore;

            // The best round is the sum of one inner Vector; for example, darts of 60, 60 and 60
            // give 180.
            if (roundScore > highestScore) {
                highestScore = roundScore;
            }
        }

        ++legsPlayed;

        recalculate();
    }

    /**
     * Wraps one round in a Vector and goes through addRounds, so it also counts one leg.
     */
    public final void addRound(Vector round) {
        Vector rounds = new Vector();

        rounds.addElement(round);
        addRounds(rounds);
    }

    public final void merge(MatchStats other) {
        totalScore += other.totalScore;
        dartsThrown += other.dartsThrown;

        if (other.highestScore > highestScore) {
            highestScore = other.highestScore;
        }

        if (other.highestOut > highestOut) {
            highestOut = other.highestOut;
        }

        legsPlayed += other.legsPlayed;

        recalculate();
    }

    public final void updateHighestOut(int points) {
        if (highestOut < points) {
            highestOut = points;
        }
    }

    private void recalculate() {
        if (dartsThrown > 0) {
            // Example: 100 points over 3 darts gives 3333 hundredths, shown as 33.33. The
            // three-dart figure is 100 * 300 / 3 = 10000, shown as 100.00.
            dartAverageCents = totalScore * 100 / dartsThrown; // convert to cents
        } else {
            dartAverageCents = 0;
        }

        // Under three darts, the three-dart average stays 0.
        if (dartsThrown >= 3) {
            threeDartCents = totalScore * 300 / dartsThrown; // convert to cents
        } else {
            threeDartCents = 0;
        }

        dartAverage = formatAverage(dartAverageCents);
        threeDartAverage = formatAverage(threeDartCents);
    }

    public final void reset() {
        dartsThrown = 0;
        totalScore = 0;
        highestScore = 0;
        legsPlayed = 0;
        highestOut = 0;
        dartAverageCents = 0;
        threeDartCents = 0;
        dartAverage = "0";
        threeDartAverage = "0";
    }

    // converts a value in hundredths to a string with 2 decimal places
    // by inserting a period; values below 100 give "0"

    private static String formatAverage(final long number) {
        String num = Long.toString(number);
        // Checked after the conversion, so 99 gives 0 while 100 gives 1.00 and 1234 gives 12.34.
        // This also ensures at least three digits for the split around the period.
        if (number < 100) {
            return "0";
        }
        StringBuffer sb = new StringBuffer();

        sb.append(num.substring(0, num.length() - 2)).append(".").append(num.substring(num.length() - 2));
        return sb.toString();
    }

    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Darts Thrown: ").append(dartsThrown).append("\n");
        sb.append("Dart Average: ").append(dartAverage).append("\n");
        sb.append("Three Dart Average: ").append(threeDartAverage).append("\n");
        sb.append("Highest Score: ").append(highestScore).append("\n");
        sb.append("Num. Legs Played: ").append(legsPlayed).append("\n");
        sb.append("Highest Out-shot: ").append(highestOut).append("\n");
        return sb.toString();
    }

    private byte[] toBytes() {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);

            // The order here must match the order fromBytes reads.
            dout.writeInt(dartsThrown);
            dout.writeInt(totalScore);
            dout.writeInt(highestScore);
            dout.writeInt(legsPlayed);
            dout.writeInt(highestOut);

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

            // A read failure keeps the fields already read and skips recalculate, so the average
            // strings can lag behind the counts.
            dartsThrown = din.readInt();
            totalScore = din.readInt();
            highestScore = din.readInt();
            legsPlayed = din.readInt();
            highestOut = din.readInt();

            recalculate();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void loadFrom(String name) {
        try {
            // Nothing changes if the store is absent or loading fails.
            if (RecordStoreUtil.recordStoreExists(name)) {
                byte[] data = RecordStoreUtil.loadRecord(name);
                fromBytes(data);
            }
        } catch (Exception ex) { /*ignore errors*/ }
    }

    public final void saveTo(String name) {
        try {
            RecordStoreUtil.saveRecord(toBytes(), name);
        } catch (Exception ex) { ex.printStackTrace(); }
    }
}
