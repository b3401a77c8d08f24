/*
 * Keeps score for a two-player darts leg and match on a canvas. Key input picks a board cell and a
 * multiplier, throwDart adds a Dart to the current player's turn, and computeScores replays every
 * turn from startScore to rebuild the score rows, the remaining totals and the bust or win result.
 * Filed turns live in per-player Vectors of Dart Vectors and the turn in progress in a separate
 * Vector, so undo can pop darts or reopen the other player's last turn and then rescore from
 * scratch. Statistics are rebuilt the same way: each recompute resets the bound MatchStats to
 * backups taken at leg start and merges freshly built turn stats. paintContent draws the columns,
 * checkout hints, selection and a timed message bubble, while serialize, deserialize, saveScores
 * and loadScores keep a leg in progress in the record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DartsScorer extends BaseCanvas {
    /**
     * Cell rectangles as x, y, width, height relative to highlightOrigin. Index 0 is the tall cell
     * at the right edge, 1 to 11 form the top row and 12 to 22 the bottom row, which matches the
     * cursor moves in onAction. Each rectangle is used as a clip, so only that part of the
     * highlight or selected sheet shows.
     */
    private static final int[][] highlightRects = new int[][]{{133, 1, 11, 19}, {1, 1, 12, 9}, {12, 1, 13, 9}, {24, 1, 13, 9}, {36, 1, 13, 9}, {48, 1, 13, 9}, {60, 1, 13, 9}, {72, 1, 13, 9}, {84, 1, 13, 9}, {96, 1, 13, 9}, {108, 1, 13, 9}, {120, 1, 13, 9}, {1, 11, 12, 9}, {12, 11, 13, 9}, {24, 11, 13, 9}, {36, 11, 13, 9}, {48, 11, 13, 9}, {60, 11, 13, 9}, {72, 11, 13, 9}, {84, 11, 13, 9}, {96, 11, 13, 9}, {108, 11, 13, 9}, {120, 11, 13, 9}};
    /**
     * Points per cell index, parallel to highlightRects. Cells 0, 12 and 22 are scored directly by
     * activateCell. Every other cell first takes a multiplier choice and then passes its value
     * from here to throwDart.
     */
    private static final int[] cellValues = new int[]{0, 11, 14, 9, 12, 5, 20, 1, 18, 4, 13, 6, 25, 8, 16, 7, 19, 3, 17, 2, 15, 10, 50};
    /**
     * The three multiplier choices shown after a cell is picked, indexed by cursorSubPosition 0 to
     * 2 and also relative to highlightOrigin.
     */
    private static final int[][] arrowRects = new int[][]{{5, 21, 42, 9}, {47, 21, 42, 9}, {89, 21, 42, 9}};
    /**
     * Most turn rows drawn per column; paintContent scrolls so the newest rows stay visible.
     */
    private static int maxVisibleRows = 7;
    /**
     * Screen x, y where the highlight and selected sheets are drawn; every rectangle offset above
     * is added to it.
     */
    private static final int[] highlightOrigin = new int[]{33, 159};

    private Darts app = null;

    private Image backgroundImage = null;

    private String player1Name = "Player 1";
    private String player2Name = "Player 2";
    /**
     * Both players start each leg at this value, and it also heads each score list.
     */
    public int startScore = 0;
    /**
     * Either 0 or 1; startLeg gives the first throw to the other player when the number of legs
     * played is odd.
     */
    public int startingPlayer = 0;
    /**
     * finishLeg ends the match once a player has won more than half this many legs.
     */
    public int legsPerMatch = 1;
    /**
     * Completed turns of the current leg, each a Vector of Dart, which computeScores replays in
     * order.
     */
    private Vector player1Turns;
    private Vector player2Turns;

    /**
     * Darts of the turn in progress. After a turn is filed into the turns list, this field still
     * points at the same Vector until the opponent's turn ends, so paintContent keeps showing
     * those darts while the opponent throws.
     */
    private Vector player1CurrentTurn;
    private Vector player2CurrentTurn;
    /**
     * Written by computeScores; shown in large digits and quoted in the "you require" message.
     */
    private int player1Remaining;
    private int player2Remaining;
    /**
     * Flat Integer list, read two entries per drawn row; only computeScores fills it, always from
     * scratch.
     */
    private Vector player1Scores;
    private Vector player2Scores;
    /**
     * Legs won in this match; their sum decides who starts the next leg.
     */
    private int player1Legs;
    private int player2Legs;
    /**
     * legOver is set by finishLeg: it hides the cell selection, turns the undo key into next leg
     * and blocks board input until startLeg. Once matchOver is set, only the menu key still acts.
     */
    private boolean legOver = false;
    private boolean matchOver = false;

    public boolean inputEnabled = false;

    private Image highlightImage;
    private Image selectedImage;
    private Image player1ArrowImage;
    private Image player2ArrowImage;
    private Image crossImage;
    /**
     * messageShowAt holds a pending show time or -1. messageHideAt holds a hide time or -100 for a
     * message that stays up. Hold time and delay are stored so that resumeMessage can restart the
     * same timing.
     */
    private boolean messageVisible = false;
    private String[] messageLines = null;
    private long messageHideAt = 0L;
    private long messageShowAt = 0L;
    private long messageHoldTime = 0L;
    private long messageDelay = 0L;

    private Image bubbleImage;
    /**
     * selectedCell is -1 while the cursor roams the cells; otherwise it is the chosen cell waiting
     * for a multiplier. selectedArrow stays -1 until a multiplier is confirmed.
     */
    private int selectedCell = -1;
    private int selectedArrow = -1;
    /**
     * cursorPosition indexes highlightRects and cellValues, and cursorSubPosition indexes
     * arrowRects.
     */
    private int cursorPosition = 20;
    private int cursorSubPosition = 0;
    /**
     * This initializer runs at construction, when startingPlayer still holds 0; startLeg sets the
     * real value.
     */
    private int currentPlayer = this.startingPlayer;
    /**
     * -1 while nobody has checked out, otherwise 0 or 1. computeScores sets it and only startLeg
     * clears it.
     */
    private int winner = -1;
    private BitmapFont smallFont = null;
    private BitmapFont nanoFont = null;

    private NumericFont scoreFont = null;
    /**
     * player1Stats and player1TotalStats are objects owned by the caller and updated in place. The
     * Backup copies hold their values at the start of the leg. TurnStats are rebuilt from this
     * leg's darts on each recompute, so the live values equal backup plus this leg.
     */
    private MatchStats player1Stats;
    private MatchStats player2Stats;
    private MatchStats player1TotalStats;
    private MatchStats player2TotalStats;
    private MatchStats player1TotalsBackup;
    private MatchStats player2TotalsBackup;
    private MatchStats player1StatsBackup;
    private MatchStats player2StatsBackup;
    private MatchStats player1TurnStats;
    private MatchStats player2TurnStats;

    /**
     * Gives every list and both scratch turn stats a value so none is null. The bound stats still
     * need bindPlayerStats and bindTotalStats.
     */
    public DartsScorer(Darts app) {
        this.app = app;
        this.player1Turns = new Vector();
        this.player2Turns = new Vector();
        this.player1Scores = new Vector();
        this.player2Scores = new Vector();
        this.player1CurrentTurn = new Vector();
        this.player2CurrentTurn = new Vector();
        this.player1TurnStats = new MatchStats();
        this.player2TurnStats = new MatchStats();
    }

    /**
     * Keeps references rather than copies, so the caller's objects see every update, and stores
     * copies as the baseline that computeScores resets them to. This must run before resetMatch or
     * any scoring, since both dereference these fields.
     */
    public final void bindPlayerStats(MatchStats player1Stats, MatchStats player2Stats) {
        this.player1Stats = player1Stats;
        this.player2Stats = player2Stats;
        this.player1StatsBackup = player1Stats.copy();
        this.player2StatsBackup = player2Stats.copy();
    }

    /**
     * Same contract as bindPlayerStats, for the running totals across matches.
     */
    public final void bindTotalStats(MatchStats player1TotalStats, MatchStats player2TotalStats) {
        this.player1TotalStats = player1TotalStats;
        this.player2TotalStats = player2TotalStats;
        this.player1TotalsBackup = player1TotalStats.copy();
        this.player2TotalsBackup = player2TotalStats.copy();
    }

    /**
     * Must run before paintContent, which draws all of these without null checks.
     */
    public final void loadImages() {
        this.backgroundImage = this.loadImage("/scorer.png");
        this.smallFont = new BitmapFont("/fonts/komik_thin_white_11pt");
        this.scoreFont = new NumericFont("/fonts/komik_20pt_numeric");
        this.nanoFont = new BitmapFont("/fonts/nano_font");
        this.highlightImage = this.loadImage("/scorer_hilight.png");
        this.selectedImage = this.loadImage("/scorer_selected.png");
        this.player1ArrowImage = this.loadImage("/p1arrow.png");
        this.player2ArrowImage = this.loadImage("/p2arrow.png");
        this.crossImage = this.loadImage(Game.pixelFolder + "/crossout.png");
        this.bubbleImage = this.loadImage("/bubble.png");
    }

    /**
     * Drops every image and font so their memory can be reclaimed; paintContent cannot run again
     * until loadImages reloads them.
     */
    public final void releaseImages() {
        this.backgroundImage = null;
        if (this.smallFont != null) {
            this.smallFont.release();
            this.smallFont = null;
        }

        if (this.scoreFont != null) {
            this.scoreFont.release();
            this.scoreFont = null;
        }

        if (this.nanoFont != null) {
            this.nanoFont.release();
            this.nanoFont = null;
        }

        this.selectedImage = null;
        this.highlightImage = null;
        this.player2ArrowImage = null;
        this.player1ArrowImage = null;
        this.crossImage = null;
        this.bubbleImage = null;
        System.gc();
    }

    public final void disableInput() {
        this.inputEnabled = false;
    }

    /**
     * Legs and per-match stats go to zero and both backups are retaken. Totals keep earlier
     * matches, and this match's darts will be added on top of them.
     */
    public final void resetMatch() {
        this.player2Legs = 0;
        this.player1Legs = 0;
        this.player1Stats.reset();
        this.player2Stats.reset();
        this.refreshStatsBackup();
        this.refreshTotalsBackup();
        this.startLeg();
    }

    /**
     * Assigns fresh Vectors rather than clearing the old ones, because a filed turn Vector may be
     * shared between a current-turn field and a turns list. Cursor 6 is the cell whose value in
     * cellValues is 20.
     */
    private void startLeg() {
        this.player1Turns = new Vector();
        this.player2Turns = new Vector();
        this.player1Scores = new Vector();
        this.player2Scores = new Vector();
        this.player1CurrentTurn = new Vector();
        this.player2CurrentTurn = new Vector();
        this.player1Remaining = this.player2Remaining = this.startScore;
        this.selectedArrow = -1;
        this.selectedCell = -1;
        this.cursorPosition = 6;
        this.cursorSubPosition = 0;
        this.winner = -1;
        this.legOver = false;
        this.matchOver = false;
        this.inputEnabled = true;
        // The player who starts alternates with every leg played
        if (((this.player1Legs + this.player2Legs) & 1) == 1) {
            // Example: with startingPlayer 0, a leg score of 1-0 gives an odd total of 1, so
            // player 1 starts; at 1-1, player 0 starts again.
            if (this.startingPlayer == 0) {
                this.currentPlayer = 1;
            } else {
                this.currentPlayer = 0;
            }
        } else {
            this.currentPlayer = this.startingPlayer;
        }

        // Leaves each column with only its starting row and re-merges the stats from the backups.
        this.updateScores();
        String message = this.currentPlayer == 0 ? this.player1Name + " to throw first" : this.player2Name + " to throw first";
        this.showMessage(message, 0, 3500);
    }

    /**
     * Runs after the winner's leg count has already been incremented in throwDart or restored in
     * deserialize, so the tallies below include this leg. legsPerMatch >> 1 is half rounded down:
     * with 5 legs it is 2, so a third leg wins the match, while with 1 leg the match ends at once.
     */
    private void finishLeg() {
        String message = "";
        if (this.winner == 0) {
            message = this.player1Name + " Wins!!";
        } else if (this.winner == 1) {
            message = this.player2Name + " Wins!!";
        }

        if (this.legsPerMatch > 1) {
            String plural = null;
            if (this.player2Legs > this.legsPerMatch >> 1) {
                this.matchOver = true;
                this.inputEnabled = false;
                message = message + "\n\n" + this.player2Name + " Wins Match\n" + this.player2Legs + " legs" + " to " + this.player1Legs;
            } else if (this.player1Legs > this.legsPerMatch >> 1) {
                this.matchOver = true;
                this.inputEnabled = false;
                message = message + "\n\n" + this.player1Name + " Wins Match\n" + this.player1Legs + " legs" + " to " + this.player2Legs;
            } else if (this.player1Legs == this.player2Legs) {
                message = message + "\n\n" + "Match is tied";
            } else if (this.player1Legs > this.player2Legs) {
                plural = this.player1Legs > 1 ? "s" : "";
                message = message + "\n\n" + this.player1Name + " Leads Match\n" + this.player1Legs + " leg" + plural + " to " + this.player2Legs;
            } else {
                plural = this.player2Legs > 1 ? "s" : "";
                message = message + "\n\n" + this.player2Name + " Leads Match\n" + this.player2Legs + " leg" + plural + " to " + this.player1Legs;
            }
        } else {
            this.matchOver = true;
        }

        // Shown at once for 5 seconds. legOver is set last, and it stops paintContent drawing the
        // selection.
        this.showMessage(message, 0, 5000);
        this.legOver = true;
    }

    /**
     * Retaken when a match resets and after each won leg, so the finished leg's darts become part
     * of the baseline and are not merged a second time.
     */
    private void refreshStatsBackup() {
        this.player1StatsBackup = this.player1Stats.copy();
        this.player2StatsBackup = this.player2Stats.copy();
    }

    private void refreshTotalsBackup() {
        this.player1TotalsBackup = this.player1TotalStats.copy();
        this.player2TotalsBackup = this.player2TotalStats.copy();
    }

    /**
     * Recomputes with the current turn's stats merged in and returns whether the thrower's turn
     * has ended.
     */
    private boolean updateScores() {
        return this.computeScores(true);
    }

    /**
     * Rebuilds everything from the dart lists instead of updating step by step, so undo only has
     * to remove darts and call this again. Filed turns are replayed under the bust rules, then the
     * turn in progress is applied for the player on throw only. Returns true when that turn ends
     * by checkout, bust or third dart. With applyTurnStats false, the stats go back to their
     * backups alone, for a finished leg whose darts the backups already include.
     */
    private boolean computeScores(boolean applyTurnStats) {
        boolean turnOver = false;
        // Score lists hold pairs of (turn score, remaining); -1 marks the starting row
        this.player1Scores.removeAllElements();
        this.player2Scores.removeAllElements();
        this.player1Scores.addElement(new Integer(-1));
        this.player1Scores.addElement(new Integer(this.startScore));
        this.player2Scores.addElement(new Integer(-1));
        this.player2Scores.addElement(new Integer(this.startScore));
        // Turn stats start empty and then collect every dart of this leg, including the unfinished
        // turn.
        this.player1TurnStats.reset();
        this.player2TurnStats.reset();
        this.player1TurnStats.addRounds(this.player1Turns);
        this.player2TurnStats.addRounds(this.player2Turns);
        // Example replay: with 40 remaining, a turn of 20 and 20 reaches 0, but if the last dart
        // is not a double it records 0 and keeps 40. With 32 remaining, a turn of 31 leaves 1 and
        // likewise records 0, 32.
        int remaining = this.startScore;

        for (int turn = 0; turn < this.player1Turns.size(); ++turn) {
            Vector darts = (Vector) this.player1Turns.elementAt(turn);
            int turnTotal = 0;
            for (int dart = 0; dart < darts.size(); ++dart) {
                turnTotal += ((Dart) darts.elementAt(dart)).points;
            }

            // Leaving 1 or going below zero is a bust
            if (remaining - turnTotal != 1 && remaining - turnTotal >= 0) {
                if (remaining - turnTotal == 0) {
                    // A checkout needs the last dart to be a double. winner is also set here, so a
                    // reloaded leg whose winning turn was already filed still shows a winner.
                    if (((Dart) darts.lastElement()).isDouble()) {
                        this.winner = 0;
                        remaining -= turnTotal;
                        this.player1Scores.addElement(new Integer(turnTotal));
                        this.player1Scores.addElement(new Integer(remaining));
                    } else {
                        System.out.println("Player 1 Busts!!");
                        this.player1Scores.addElement(new Integer(0));
                        this.player1Scores.addElement(new Integer(remaining));
                    }
                } else {
                    remaining -= turnTotal;
                    this.player1Scores.addElement(new Integer(turnTotal));
                    this.player1Scores.addElement(new Integer(remaining));
                }
            } else {
                this.player1Scores.addElement(new Integer(0));
                this.player1Scores.addElement(new Integer(remaining));
            }
        }

        // The unfinished turn counts only for the player on throw. The other player's current-turn
        // Vector may be their last filed turn, which would otherwise be counted twice.
        if (this.currentPlayer == 0 && this.player1CurrentTurn.size() > 0) {
            this.player1TurnStats.addRound(this.player1CurrentTurn);
            int currentTotal = 0;

            for (int dart = 0; dart < this.player1CurrentTurn.size(); ++dart) {
                currentTotal += ((Dart) this.player1CurrentTurn.elementAt(dart)).points;
            }

            // Any result of 1 or less ends the turn at once. Exactly 0 on a double wins; anything
            // else busts, scores 0 and leaves remaining unchanged. Example: 36 left and darts of
            // 20 and 16 reach 0, which wins only if the 16 dart reports isDouble.
            if (remaining - currentTotal <= 1) {
                if (remaining - currentTotal == 0 && ((Dart) this.player1CurrentTurn.lastElement()).isDouble()) {
                    System.out.println("Player 1 Wins!!");
                    remaining -= currentTotal;
                    this.player1Scores.addElement(new Integer(currentTotal));
                    this.player1Scores.addElement(new Integer(remaining));
                    turnOver = true;
                    this.winner = 0;
                    // The checkout total feeds the highest out-shot figure.
                    this.player1TurnStats.updateHighestOut(currentTotal);
                } else {
                    System.out.println("Player 1 Busts!!");
                    this.player1Scores.addElement(new Integer(0));
                    this.player1Scores.addElement(new Integer(remaining));
                    turnOver = true;
                }
            } else {
                remaining -= currentTotal;
                this.player1Scores.addElement(new Integer(currentTotal));
                this.player1Scores.addElement(new Integer(remaining));
            }
        }

        // Stored before the same steps run again for player 2 from the starting score.
        this.player1Remaining = remaining;
        remaining = this.startScore;

        // Same rules as player 1's half above; keep the two halves identical when changing either.
        for (int turn = 0; turn < this.player2Turns.size(); ++turn) {
            Vector darts = (Vector) this.player2Turns.elementAt(turn);
            int turnTotal = 0;
            for (int dart = 0; dart < darts.size(); ++dart) {
                turnTotal += ((Dart) darts.elementAt(dart)).points;
            }

            if (remaining - turnTotal != 1 && remaining - turnTotal >= 0) {
                if (remaining - turnTotal == 0) {
                    if (((Dart) darts.lastElement()).isDouble()) {
                        this.winner = 1;
                        remaining -= turnTotal;
                        this.player2Scores.addElement(new Integer(turnTotal));
                        this.player2Scores.addElement(new Integer(remaining));
                    } else {
                        this.player2Scores.addElement(new Integer(0));
                        this.player2Scores.addElement(new Integer(remaining));
                    }
                } else {
                    remaining -= turnTotal;
                    this.player2Scores.addElement(new Integer(turnTotal));
                    this.player2Scores.addElement(new Integer(remaining));
                }
            } else {
                this.player2Scores.addElement(new Integer(0));
                this.player2Scores.addElement(new Integer(remaining));
            }
        }

        if (this.currentPlayer == 1 && this.player2CurrentTurn.size() > 0) {
            this.player2TurnStats.addRound(this.player2CurrentTurn);
            int currentTotal = 0;

            for (int dart = 0; dart < this.player2CurrentTurn.size(); ++dart) {
                currentTotal += ((Dart) this.player2CurrentTurn.elementAt(dart)).points;
            }

            if (remaining - currentTotal <= 1) {
                if (remaining - currentTotal == 0 && ((Dart) this.player2CurrentTurn.lastElement()).isDouble()) {
                    System.out.println("Player 2 Wins!!");
                    remaining -= currentTotal;
                    this.player2Scores.addElement(new Integer(currentTotal));
                    this.player2Scores.addElement(new Integer(remaining));
                    turnOver = true;
                    this.winner = 1;
                    this.player2TurnStats.updateHighestOut(currentTotal);
                } else {
                    System.out.println("Player 2 Busts!!");
                    this.player2Scores.addElement(new Integer(0));
                    this.player2Scores.addElement(new Integer(remaining));
                    turnOver = true;
                }
            } else {
                remaining -= currentTotal;
                this.player2Scores.addElement(new Integer(currentTotal));
                this.player2Scores.addElement(new Integer(remaining));
            }
        }

        this.player2Remaining = remaining;
        // A third dart ends the turn even without a bust or checkout.
        if (this.currentPlayer == 0 && this.player1CurrentTurn.size() == 3 || this.currentPlayer == 1 && this.player2CurrentTurn.size() == 3) {
            turnOver = true;
        }

        // Resetting and then merging the backup means repeated recomputes never stack this leg's
        // darts onto the stats more than once.
        this.player1TotalStats.reset();
        this.player1TotalStats.merge(this.player1TotalsBackup);
        this.player2TotalStats.reset();
        this.player2TotalStats.merge(this.player2TotalsBackup);
        this.player1Stats.reset();
        this.player1Stats.merge(this.player1StatsBackup);
        this.player2Stats.reset();
        this.player2Stats.merge(this.player2StatsBackup);
        if (applyTurnStats) {
            this.player1TotalStats.merge(this.player1TurnStats);
            this.player2TotalStats.merge(this.player2TurnStats);
            this.player1Stats.merge(this.player1TurnStats);
            this.player2Stats.merge(this.player2TurnStats);
        }

        return turnOver;
    }

    /**
     * Draws names, legs, large remaining totals, score rows and each player's status line, then
     * the selection, the message bubble and the soft key labels in that order, so the bubble
     * covers the board. Because minus binds tighter than >>, width - 32 >> 1 is half of (width -
     * 32). Example at width 176: halfSpace is 60, so the column centres are leftX 58 and rightX
     * 118.
     */
    public final void paintContent(Graphics graphics, int width, int height) {
        graphics.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        int leftX = 12;
        int margin = 12;
        int halfSpace = (width - 32 >> 1) - leftX;
        leftX += halfSpace >> 1;
        leftX += 16;
        int rightX = (width - 32 >> 1) + ((width - 32 >> 1) - margin >> 1);
        rightX += 16;
        int y = 13;
        // Without a legs line, the names sit lower.
        if (this.legsPerMatch == 1) {
            y = 20;
        }

        this.smallFont.drawString(graphics, this.player1Name, leftX - (this.smallFont.stringWidth(this.player1Name) >> 1), y);
        this.smallFont.drawString(graphics, this.player2Name, rightX - (this.smallFont.stringWidth(this.player2Name) >> 1), y);
        // The arrow marks the player on throw, beside their name.
        if (this.currentPlayer == 0) {
            graphics.drawImage(this.player1ArrowImage, 32, y - 1, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.drawImage(this.player2ArrowImage, width - 16 - 16 - this.player2ArrowImage.getWidth(), y - 1, Graphics.TOP | Graphics.LEFT);
        }

        y += this.smallFont.lineHeight;
        if (this.legsPerMatch > 1) {
            String legsText;
            if (this.player1Legs == 1) {
                legsText = this.player1Legs + " leg";
                this.smallFont.drawString(graphics, legsText, leftX - (this.smallFont.stringWidth(legsText) >> 1), y);
            } else {
                legsText = this.player1Legs + " legs";
                this.smallFont.drawString(graphics, legsText, leftX - (this.smallFont.stringWidth(legsText) >> 1), y);
            }

            if (this.player2Legs == 1) {
                legsText = this.player2Legs + " leg";
                this.smallFont.drawString(graphics, legsText, rightX - (this.smallFont.stringWidth(legsText) >> 1), y);
            } else {
                legsText = this.player2Legs + " legs";
                this.smallFont.drawString(graphics, legsText, rightX - (this.smallFont.stringWidth(legsText) >> 1), y);
            }

            y += this.smallFont.lineHeight + 3;
        } else {
            y += 6;
        }

        // Remaining totals are drawn at a fixed y of 140, however many rows are above them.
        this.scoreFont.drawString(graphics, Integer.toString(this.player1Remaining), leftX - (this.scoreFont.stringWidth(Integer.toString(this.player1Remaining)) >> 1), 140);
        this.scoreFont.drawString(graphics, Integer.toString(this.player2Remaining), rightX - (this.scoreFont.stringWidth(Integer.toString(this.player2Remaining)) >> 1), 140);
        int rowsTop = y;
        int firstRow = 0;
        // Scroll so that only the last rows fit on screen
        if (this.player1Scores.size() > this.player2Scores.size()) {
            if (this.player1Scores.size() / 2 > maxVisibleRows) {
                firstRow = (this.player1Scores.size() / 2 - maxVisibleRows) * 2;
            }
        } else if (this.player2Scores.size() / 2 > maxVisibleRows) {
            firstRow = (this.player2Scores.size() / 2 - maxVisibleRows) * 2;
        }

        for (int row = firstRow; row < this.player1Scores.size(); row += 2) {
            int turnScore = ((Integer) this.player1Scores.elementAt(row)).intValue();
            int remaining = ((Integer) this.player1Scores.elementAt(row + 1)).intValue();
            // The -1 in the starting row leaves its turn-score cell blank.
            if (turnScore >= 0) {
                this.smallFont.drawString(graphics, Integer.toString(turnScore), leftX - 19 - (this.smallFont.stringWidth(Integer.toString(turnScore)) >> 1), y);
            }

            this.smallFont.drawString(graphics, Integer.toString(remaining), leftX + 19 - (this.smallFont.stringWidth(Integer.toString(remaining)) >> 1), y);
            // Every remaining total except the newest is crossed out. With size 6, rows 0 and 2
            // satisfy row <= 2 and row 4 does not.
            if (row <= this.player1Scores.size() - 4) {
                graphics.drawImage(this.crossImage, leftX + 19 - (this.crossImage.getWidth() >> 1), y, Graphics.TOP | Graphics.LEFT);
            }

            y += this.smallFont.lineHeight;
        }

        String status = "";
        Vector outs;
        // The status line shows the result once anyone has won. Otherwise it lists the darts in
        // player 1's current-turn Vector, which still holds their last filed turn while player 2
        // throws.
        if (this.winner == 0) {
            status = "WINNER";
        } else if (this.winner == 1) {
            status = "LOSER";
        } else {
            for (int dart = 0; dart < this.player1CurrentTurn.size(); ++dart) {
                if (dart > 0) {
                    status = status + "  ";
                }

                Dart thrown = (Dart) this.player1CurrentTurn.elementAt(dart);
                status = status + thrown.label();
            }

            Dart outDart;
            // A checkout hint is added only for the player on throw, using the darts left in the
            // turn, and only when the suggested route ends on a double.
            if (this.currentPlayer == 0 && (outs = CheckoutOuts.findOuts(this.player1Remaining, 3 - this.player1CurrentTurn.size())) != null && outs.size() > 0 && (outDart = (Dart) outs.lastElement()).isDouble()) {
                String withOuts = status + " (";

                for (int out = 0; out < outs.size(); ++out) {
                    if (out > 0) {
                        withOuts = withOuts + " ";
                    }

                    outDart = (Dart) outs.elementAt(out);
                    withOuts = withOuts + outDart.label();
                }

                status = withOuts + ")";
            }
        }

        this.nanoFont.drawString(graphics, status, leftX - (this.nanoFont.stringWidth(status) >> 1), 127);
        // Player 2's rows start at the same top as player 1's.
        y = rowsTop;

        for (int row = firstRow; row < this.player2Scores.size(); row += 2) {
            int turnScore = ((Integer) this.player2Scores.elementAt(row)).intValue();
            int remaining = ((Integer) this.player2Scores.elementAt(row + 1)).intValue();
            if (turnScore >= 0) {
                this.smallFont.drawString(graphics, Integer.toString(turnScore), rightX - 19 - (this.smallFont.stringWidth(Integer.toString(turnScore)) >> 1), y);
            }

            this.smallFont.drawString(graphics, Integer.toString(remaining), rightX + 19 - (this.smallFont.stringWidth(Integer.toString(remaining)) >> 1), y);
            if (row <= this.player2Scores.size() - 4) {
                graphics.drawImage(this.crossImage, rightX + 19 - (this.crossImage.getWidth() >> 1), y, Graphics.TOP | Graphics.LEFT);
            }

            y += this.smallFont.lineHeight;
        }

        status = "";
        if (this.winner == 1) {
            status = "WINNER";
        } else if (this.winner == 0) {
            status = "LOSER";
        } else {
            for (int dart = 0; dart < this.player2CurrentTurn.size(); ++dart) {
                if (dart > 0) {
                    status = status + "  ";
                }

                Dart thrown = (Dart) this.player2CurrentTurn.elementAt(dart);
                status = status + thrown.label();
            }

            Dart outDart;
            if (this.currentPlayer == 1 && (outs = CheckoutOuts.findOuts(this.player2Remaining, 3 - this.player2CurrentTurn.size())) != null && outs.size() > 0 && (outDart = (Dart) outs.lastElement()).isDouble()) {
                String withOuts = status + " (";

                for (int out = 0; out < outs.size(); ++out) {
                    if (out > 0) {
                        withOuts = withOuts + " ";
                    }

                    outDart = (Dart) outs.elementAt(out);
                    withOuts = withOuts + outDart.label();
                }

                status = withOuts + ")";
            }
        }

        this.nanoFont.drawString(graphics, status, rightX - (this.nanoFont.stringWidth(status) >> 1), 127);
        // The selection is hidden once the leg is over.
        if (!this.legOver) {
            this.drawSelection(graphics, width, height);
        }

        if (this.messageVisible) {
            this.drawMessage(graphics, width, 0, 0);
        }

        this.drawStatus(graphics);
    }

    /**
     * Each highlight draws the whole sheet at highlightOrigin, clipped to one rectangle so only
     * that cell shows, and the clip is reset after every draw so later painting is not cut off.
     * There are three states: cursor only, a chosen cell with the multiplier cursor, and both
     * chosen.
     */
    private void drawSelection(Graphics graphics, int width, int height) {
        int originX = highlightOrigin[0];
        int originY = highlightOrigin[1];
        if (this.selectedCell == -1) {
            graphics.setClip(originX + highlightRects[this.cursorPosition][0], originY + highlightRects[this.cursorPosition][1], highlightRects[this.cursorPosition][2], highlightRects[this.cursorPosition][3]);
            graphics.drawImage(this.highlightImage, originX, originY, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, width, height);
        } else if (this.selectedArrow == -1) {
            graphics.setClip(originX + highlightRects[this.selectedCell][0], originY + highlightRects[this.selectedCell][1], highlightRects[this.selectedCell][2], highlightRects[this.selectedCell][3]);
            graphics.drawImage(this.selectedImage, originX, originY, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, width, height);
            graphics.setClip(originX + arrowRects[this.cursorSubPosition][0], originY + arrowRects[this.cursorSubPosition][1], arrowRects[this.cursorSubPosition][2], arrowRects[this.cursorSubPosition][3]);
            graphics.drawImage(this.highlightImage, originX, originY, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, width, height);
        } else {
            graphics.setClip(originX + highlightRects[this.selectedCell][0], originY + highlightRects[this.selectedCell][1], highlightRects[this.selectedCell][2], highlightRects[this.selectedCell][3]);
            graphics.drawImage(this.selectedImage, originX, originY, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, width, height);
            graphics.setClip(originX + arrowRects[this.selectedArrow][0], originY + arrowRects[this.selectedArrow][1], arrowRects[this.selectedArrow][2], arrowRects[this.selectedArrow][3]);
            graphics.drawImage(this.selectedImage, originX, originY, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, width, height);
        }
    }

    /**
     * The left soft key reads next leg after a leg ends. Otherwise it reads undo when onAction has
     * something to undo: a dart by the player on throw, or a filed turn of the other player.
     * Nothing appears on the left once the match is over.
     */
    private void drawStatus(Graphics graphics) {
        if (!this.matchOver) {
            if (this.legOver) {
                this.drawLeft(graphics, MenuStrings.nextLegLabel, Game.fontNormal);
            } else if (this.currentPlayer == 0) {
                if (this.player1CurrentTurn.size() > 0 || this.player2Turns.size() > 0) {
                    this.drawLeft(graphics, MenuStrings.undoLabel, Game.fontNormal);
                }
            } else if (this.currentPlayer == 1 && (this.player2CurrentTurn.size() > 0 || this.player1Turns.size() > 0)) {
                this.drawLeft(graphics, MenuStrings.undoLabel, Game.fontNormal);
            }
        }

        this.drawRight(graphics, MenuStrings.menuLabel, Game.fontNormal);
    }

    /**
     * A delay of 0 shows the message now and hides it after holdTime ms; a positive delay keeps it
     * hidden until onUpdate reaches messageShowAt. The text is wrapped at width 111 with the same
     * font drawMessage uses.
     */
    private void showMessage(String text, int delay, int holdTime) {
        this.messageHoldTime = holdTime;
        this.messageDelay = delay;
        if (delay > 0) {
            this.messageShowAt = System.currentTimeMillis() + delay;
            this.messageHideAt = this.messageShowAt + holdTime;
            this.messageVisible = false;
        } else {
            this.messageShowAt = -1L;
            this.messageHideAt = System.currentTimeMillis() + holdTime;
            this.messageVisible = true;
        }

        // A hold time of -100 keeps the message until dismissed
        if (holdTime == -100) {
            this.messageHideAt = -100L;
        }

        this.messageLines = Game.fontThin.wrapText(text, 111);
    }

    /**
     * Restarts the timers of a message that is showing, measured from now, using the stored delay
     * and hold time. Does nothing when no message is visible.
     */
    public final void resumeMessage() {
        if (this.messageVisible) {
            if (this.messageDelay > 0L) {
                this.messageShowAt = System.currentTimeMillis() + this.messageDelay;
                this.messageHideAt = this.messageShowAt + this.messageHoldTime;
                this.messageVisible = false;
            } else {
                this.messageShowAt = -1L;
                this.messageHideAt = System.currentTimeMillis() + this.messageHoldTime;
                this.messageVisible = true;
            }

            if (this.messageHoldTime == -100L) {
                this.messageHideAt = -100L;
            }

        }
    }

    /**
     * The bubble is right-aligned and 40 pixels down, with the lines centred vertically in it and
     * each line centred on bubbleX + 67. Example: a bubble 100 high with 3 lines of height 12
     * starts the text 32 below the bubble top.
     */
    private void drawMessage(Graphics graphics, int width, int offsetX, int offsetY) {
        int bubbleX = offsetX + width - this.bubbleImage.getWidth();
        graphics.drawImage(this.bubbleImage, bubbleX, offsetY + 40, Graphics.TOP | Graphics.LEFT);
        int lineY = offsetY + 40 + (this.bubbleImage.getHeight() - this.messageLines.length * Game.fontThin.lineHeight) / 2;

        for (int line = 0; line < this.messageLines.length; ++line) {
            int lineX = bubbleX + 67 - Game.fontThin.stringWidth(this.messageLines[line]) / 2;
            Game.fontThin.drawString(graphics, this.messageLines[line], lineX, lineY);
            lineY += Game.fontThin.lineHeight;
        }

    }

    /**
     * Times come from the render thread's frame time, not from elapsed. A pending show is checked
     * first, and a message whose hide time is -100 is never hidden here.
     */
    public final void onUpdate(int elapsed) {
        long now = RenderThread.lastFrameTime;
        if (this.messageShowAt > 0L && now >= this.messageShowAt) {
            this.messageVisible = true;
            this.messageShowAt = -1L;
        } else if (this.messageVisible && this.messageHideAt != -100L && now > this.messageHideAt) {
            this.messageVisible = false;
            this.messageShowAt = -1L;
        }

    }

    /**
     * While a timed message shows, any key only dismisses it (the else branch); a message held
     * with -100 lets keys through. Soft key 1 undoes or starts the next leg, soft key 2 opens the
     * menu, and the other keys move through cells and then multipliers.
     */
    public final void onAction(int keyCode, int gameAction, int softKey) {
        if (!this.messageVisible || this.messageHoldTime == -100L) {
            if (softKey == 1) {
                if (this.matchOver) {
                    return;
                }

                if (this.legOver && !this.matchOver) {
                    this.startLeg();
                    return;
                } else if (this.currentPlayer == 0) {
                    // Within a turn, undo drops the last dart. With no darts thrown yet, it
                    // reopens the other player's last filed turn minus its last dart and gives
                    // them the throw, and the player who was on throw gets back their own last
                    // filed Vector so those darts show again. Example: player 1 is to throw with
                    // nothing thrown, and player 2's last turn 20, 20, 5 becomes the current turn
                    // 20, 20 with player 2 on throw.
                    if (this.player1CurrentTurn.size() > 0) {
                        this.player1CurrentTurn.removeElementAt(this.player1CurrentTurn.size() - 1);
                    } else if (this.player2Turns.size() > 0) {
                        this.currentPlayer = 1;
                        this.player2CurrentTurn = (Vector) this.player2Turns.lastElement();
                        if (this.player1Turns.size() > 0) {
                            this.player1CurrentTurn = (Vector) this.player1Turns.lastElement();
                        }

                        // The reopened turn leaves the filed list, so the recompute counts it only
                        // as the turn in progress.
                        this.player2Turns.removeElementAt(this.player2Turns.size() - 1);
                        this.player2CurrentTurn.removeElementAt(this.player2CurrentTurn.size() - 1);
                    }
                } else if (this.currentPlayer == 1) {
                    if (this.player2CurrentTurn.size() > 0) {
                        this.player2CurrentTurn.removeElementAt(this.player2CurrentTurn.size() - 1);
                    } else if (this.player1Turns.size() > 0) {
                        this.currentPlayer = 0;
                        this.player1CurrentTurn = (Vector) this.player1Turns.lastElement();
                        if (this.player2Turns.size() > 0) {
                            this.player2CurrentTurn = (Vector) this.player2Turns.lastElement();
                        }

                        this.player1Turns.removeElementAt(this.player1Turns.size() - 1);
                        this.player1CurrentTurn.removeElementAt(this.player1CurrentTurn.size() - 1);
                    }
                }

                // Rescoring from scratch after undo also drops the removed dart from the stats,
                // since they are rebuilt from the backups.
                this.updateScores();
                return;
            }

            if (softKey == 2) {
                this.app.showMenu();
                return;
            }

            if (this.matchOver || this.legOver) {
                return;
            }

            // Cells 1 to 11 and 12 to 22 form two rows, and cell 0 sits past either end. LEFT from
            // the first column and RIGHT from the last therefore jump to it, and from cell 0 LEFT
            // goes to 11 and RIGHT to 1.
            if (this.selectedCell == -1) {
                if (gameAction == LEFT) {
                    if (this.cursorPosition == 12 || this.cursorPosition == 1) {
                        this.cursorPosition = 0;
                        return;
                    }

                    if (this.cursorPosition > 0) {
                        --this.cursorPosition;
                        return;
                    }

                    if (this.cursorPosition == 0) {
                        this.cursorPosition = 11;
                        return;
                    }
                } else if (gameAction == RIGHT) {
                    if (this.cursorPosition == 22 || this.cursorPosition == 11) {
                        this.cursorPosition = 0;
                        return;
                    }

                    if (this.cursorPosition > 0) {
                        ++this.cursorPosition;
                        return;
                    }

                    if (this.cursorPosition == 0) {
                        this.cursorPosition = 1;
                        return;
                    }
                } else if (gameAction == UP) {
                    // UP and DOWN move between the rows by 11; for example, cell 17 goes up to 6.
                    if (this.cursorPosition >= 12) {
                        this.cursorPosition -= 11;
                        return;
                    }
                } else if (gameAction == DOWN) {
                    if (this.cursorPosition <= 11) {
                        this.cursorPosition += 11;
                        return;
                    }
                } else if (gameAction == FIRE) {
                    // Cells 0, 12 and 22 are scored at once; any other cell stays selected until a
                    // multiplier is chosen.
                    this.selectedCell = this.cursorPosition;
                    if (this.selectedCell != 0 && this.selectedCell != 22 && this.selectedCell != 12) {
                        return;
                    }

                    this.activateCell(this.selectedCell);
                    this.selectedArrow = -1;
                    this.selectedCell = -1;
                    return;
                }
            } else if (this.selectedArrow == -1) {
                // In the multiplier stage, UP cancels back to the board, and LEFT and RIGHT wrap
                // over the three choices.
                if (gameAction == UP) {
                    this.selectedCell = -1;
                    return;
                }

                if (gameAction == LEFT) {
                    if (this.cursorSubPosition == 0) {
                        this.cursorSubPosition = 2;
                        return;
                    }

                    --this.cursorSubPosition;
                    return;
                }

                if (gameAction == RIGHT) {
                    if (this.cursorSubPosition == 2) {
                        this.cursorSubPosition = 0;
                        return;
                    }

                    ++this.cursorSubPosition;
                    return;
                }

                // Confirming throws the cell's value with the multiplier index. Both selections
                // then clear, so the cursor is back on the board at the same cell unless the turn
                // passes over.
                if (gameAction == FIRE) {
                    this.selectedArrow = this.cursorSubPosition;
                    this.throwDart(cellValues[this.selectedCell], this.selectedArrow);
                    this.selectedArrow = -1;
                    this.selectedCell = -1;
                    return;
                }
            }

        } else {
            // Clearing both times means onUpdate will neither show nor hide this message later.
            this.messageVisible = false;
            this.messageHideAt = -1L;
            this.messageShowAt = -1L;
            // Here soft key 1 both dismisses the result message and starts the next leg.
            if (softKey == 1 && this.legOver && !this.matchOver) {
                this.startLeg();
            }

        }
    }

    /**
     * Scores the three direct cells, 0, 50 and 25 points, with the multiplier argument throwDart
     * takes for each.
     */
    private void activateCell(int cell) {
        if (cell == 0) {
            this.throwDart(0, 0);
        } else if (cell == 22) {
            this.throwDart(50, 1);
        } else if (cell == 12) {
            this.throwDart(25, 0);
        }

    }

    /**
     * Adds one Dart to the current player's turn, then uses the recompute's result to decide
     * whether to file the turn, end the leg or pass the throw. Values 0, 50 and 25 build fixed
     * Dart objects; other values map multiplier 0, 1 and 2 to flags 0, 64 and 128. The 50 dart
     * carries the same flags 64 that multiplier 1 gives.
     */
    private void throwDart(int value, int multiplier) {
        Game.playSound("thump");
        int flags;
        Vector turn;
        Dart dart;
        if (value == 0) {
            turn = this.currentPlayer == 0 ? this.player1CurrentTurn : this.player2CurrentTurn;
            dart = new Dart(0, 0);
            turn.addElement(dart);
        } else if (value == 50) {
            turn = this.currentPlayer == 0 ? this.player1CurrentTurn : this.player2CurrentTurn;
            dart = new Dart(21, 64);
            turn.addElement(dart);
        } else if (value == 25) {
            turn = this.currentPlayer == 0 ? this.player1CurrentTurn : this.player2CurrentTurn;
            dart = new Dart(22, 0);
            turn.addElement(dart);
        } else {
            flags = 0;
            if (multiplier == 1) {
                flags = 64;
            } else if (multiplier == 2) {
                flags = 128;
            }

            turn = this.currentPlayer == 0 ? this.player1CurrentTurn : this.player2CurrentTurn;
            dart = new Dart(value, flags);
            turn.addElement(dart);
        }

        // Filing a turn leaves the thrower's Vector referenced as their current turn for display,
        // while the opponent gets a fresh Vector to throw into.
        if (this.updateScores()) {
            if (this.currentPlayer == 0) {
                this.player1Turns.addElement(this.player1CurrentTurn);
                this.player2CurrentTurn = new Vector();
            } else {
                this.player2Turns.addElement(this.player2CurrentTurn);
                this.player1CurrentTurn = new Vector();
            }

            // A checkout clears both turns, counts the leg, shows the result and then retakes the
            // backups, so the finished leg becomes part of the baseline.
            if (this.winner != -1) {
                this.player1CurrentTurn = new Vector();
                this.player2CurrentTurn = new Vector();
                if (this.winner == 0) {
                    ++this.player1Legs;
                } else if (this.winner == 1) {
                    ++this.player2Legs;
                }

                this.finishLeg();
                this.refreshStatsBackup();
                this.refreshTotalsBackup();
            } else {
                // Otherwise the throw passes over, the cursor returns to the 20 cell and the new
                // thrower is told their remaining total.
                this.currentPlayer = this.currentPlayer == 0 ? 1 : 0;
                String message = null;
                if (this.currentPlayer == 0) {
                    message = this.player1Name + " you require " + this.player1Remaining;
                } else {
                    message = this.player2Name + " you require " + this.player2Remaining;
                }

                this.cursorPosition = 6;
                this.showMessage(message, 0, 3000);
            }
        }
    }

    /**
     * Writes five ints (both leg counts, legsPerMatch, startingPlayer, startScore), two UTF names,
     * the current player and the byte length of one Dart. Then come each player's filed turns as a
     * count followed by a dart count and dart bytes per turn, both current turns as a count plus
     * darts, and inputEnabled. Score rows, winner and stats are not written; they are rebuilt or
     * saved separately. Returns null if writing fails.
     */
    private byte[] serialize() {
        try {
            // Its length is written as the record size that deserialize uses when reading back
            // each dart.
            byte[] dartBytes = (new Dart()).toBytes();
            int dartSize = dartBytes.length;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(this.player1Legs);
            out.writeInt(this.player2Legs);
            out.writeInt(this.legsPerMatch);
            out.writeInt(this.startingPlayer);
            out.writeInt(this.startScore);
            out.writeUTF(this.player1Name);
            out.writeUTF(this.player2Name);
            out.writeInt(this.currentPlayer);
            out.writeInt(dartSize);
            out.writeInt(this.player1Turns.size());

            int turn;
            Vector darts;
            int dart;
            for (turn = 0; turn < this.player1Turns.size(); ++turn) {
                darts = (Vector) this.player1Turns.elementAt(turn);
                out.writeInt(darts.size());

                for (dart = 0; dart < darts.size(); ++dart) {
                    out.write(((Dart) darts.elementAt(dart)).toBytes());
                }
            }

            out.writeInt(this.player2Turns.size());

            for (turn = 0; turn < this.player2Turns.size(); ++turn) {
                darts = (Vector) this.player2Turns.elementAt(turn);
                out.writeInt(darts.size());

                for (dart = 0; dart < darts.size(); ++dart) {
                    out.write(((Dart) darts.elementAt(dart)).toBytes());
                }
            }

            out.writeInt(this.player1CurrentTurn.size());

            for (turn = 0; turn < this.player1CurrentTurn.size(); ++turn) {
                out.write(((Dart) this.player1CurrentTurn.elementAt(turn)).toBytes());
            }

            out.writeInt(this.player2CurrentTurn.size());

            for (turn = 0; turn < this.player2CurrentTurn.size(); ++turn) {
                out.write(((Dart) this.player2CurrentTurn.elementAt(turn)).toBytes());
            }

            out.writeBoolean(this.inputEnabled);
            return bytes.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Must read fields in exactly the order serialize writes them, reading each dart into one
     * buffer of the recorded size. updateScores then rebuilds the score rows and winner. A
     * finished leg replays its result through finishLeg, which leaves the saved leg counts
     * unchanged; otherwise the player on throw is told their remaining total. An exception is
     * printed and leaves whatever was read so far.
     */
    private void deserialize(byte[] data) {
        try {
            System.out.println("Parsing scorer saved data...");
            this.player1Turns = new Vector();
            this.player2Turns = new Vector();
            this.player1Scores = new Vector();
            this.player2Scores = new Vector();
            this.player1CurrentTurn = new Vector();
            this.player2CurrentTurn = new Vector();
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(bytes);
            this.player1Legs = in.readInt();
            this.player2Legs = in.readInt();
            this.legsPerMatch = in.readInt();
            this.startingPlayer = in.readInt();
            this.startScore = in.readInt();
            this.player1Name = in.readUTF();
            this.player2Name = in.readUTF();
            this.currentPlayer = in.readInt();
            int dartSize = in.readInt();
            byte[] dartBytes = new byte[dartSize];
            int count = in.readInt();

            int index;
            Vector darts;
            int dartCount;
            for (index = 0; index < count; ++index) {
                darts = new Vector();
                dartCount = in.readInt();

                for (int dart = 0; dart < dartCount; ++dart) {
                    in.read(dartBytes, 0, dartBytes.length);
                    darts.addElement(new Dart(dartBytes));
                }

                this.player1Turns.addElement(darts);
            }

            count = in.readInt();

            for (index = 0; index < count; ++index) {
                darts = new Vector();
                dartCount = in.readInt();

                for (int dart = 0; dart < dartCount; ++dart) {
                    in.read(dartBytes, 0, dartBytes.length);
                    darts.addElement(new Dart(dartBytes));
                }

                this.player2Turns.addElement(darts);
            }

            count = in.readInt();

            for (index = 0; index < count; ++index) {
                in.read(dartBytes, 0, dartBytes.length);
                this.player1CurrentTurn.addElement(new Dart(dartBytes));
            }

            count = in.readInt();

            for (index = 0; index < count; ++index) {
                in.read(dartBytes, 0, dartBytes.length);
                this.player2CurrentTurn.addElement(new Dart(dartBytes));
            }

            this.inputEnabled = in.readBoolean();
            this.updateScores();
            if (this.winner != -1) {
                this.finishLeg();
            } else {
                String message = null;
                if (this.currentPlayer == 0) {
                    message = this.player1Name + " you require " + this.player1Remaining;
                } else {
                    message = this.player2Name + " you require " + this.player2Remaining;
                }

                this.cursorPosition = 6;
                this.showMessage(message, 0, 3000);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the backups rather than the live stats, because on load the live stats are rebuilt as
     * the backup plus the restored darts.
     */
    public final void saveScores() {
        try {
            System.out.println("Saving scorer data ...");
            RecordStoreUtil.saveRecord(this.serialize(), "scorer");
            this.player1StatsBackup.saveTo("p1_backupstats");
            this.player2StatsBackup.saveTo("p2_backupstats");
            this.player1TotalsBackup.saveTo("p1_backuptotal");
            this.player2TotalsBackup.saveTo("p2_backuptotal");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a saved scorer record, and any failure is ignored silently. The backups
     * are replaced after deserialize, so the final recompute rebuilds the live stats from them.
     * For a finished leg the saved backups already include its darts, so they are not merged
     * again.
     */
    public final void loadScores() {
        try {
            if (!RecordStoreUtil.recordStoreExists("scorer")) {
                return;
            }

            this.deserialize(RecordStoreUtil.loadRecord("scorer"));
            this.player1StatsBackup = new MatchStats();
            this.player1StatsBackup.loadFrom("p1_backupstats");
            this.player2StatsBackup = new MatchStats();
            this.player2StatsBackup.loadFrom("p2_backupstats");
            this.player1TotalsBackup = new MatchStats();
            this.player1TotalsBackup.loadFrom("p1_backuptotal");
            this.player2TotalsBackup = new MatchStats();
            this.player2TotalsBackup.loadFrom("p2_backuptotal");
            if (!this.legOver) {
                this.computeScores(true);
            } else {
                this.computeScores(false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Used in headers, messages and the saved data; the screen changes only on the next paint or
     * message.
     */
    public final void setPlayerNames(String player1Name, String player2Name) {
        this.player1Name = player1Name;
        this.player2Name = player2Name;
    }

    /**
     * Builds both players' per-match figures as one newline-separated text, with a double newline
     * between the players, and splits it into display lines.
     */
    public final String[] getMatchStatsText() {
        String text = this.player1Name + "'s Stats\n";
        text = text + "Darts Thrown: " + this.player1Stats.dartsThrown;
        text = text + "\nAvg. Dart Score: " + this.player1Stats.dartAverage;
        text = text + "\nAvg. 3 Dart Score: " + this.player1Stats.threeDartAverage;
        text = text + "\nHighest Score: " + this.player1Stats.highestScore;
        text = text + "\nHighest Out-Shot: " + this.player1Stats.highestOut + "\n\n";
        text = text + this.player2Name + "'s Stats\n";
        text = text + "Darts Thrown: " + this.player2Stats.dartsThrown;
        text = text + "\nAvg. Dart Score: " + this.player2Stats.dartAverage;
        text = text + "\nAvg. 3 Dart Score: " + this.player2Stats.threeDartAverage;
        text = text + "\nHighest Score: " + this.player2Stats.highestScore;
        return BitmapFont.split("\n", text + "\nHighest Out-Shot: " + this.player2Stats.highestOut);
    }

    /**
     * Same layout as getMatchStatsText, read from the running totals instead.
     */
    public final String[] getTotalStatsText() {
        String text = this.player1Name + "'s Stats\n";
        text = text + "Darts Thrown: " + this.player1TotalStats.dartsThrown;
        text = text + "\nAvg. Dart Score: " + this.player1TotalStats.dartAverage;
        text = text + "\nAvg. 3 Dart Score: " + this.player1TotalStats.threeDartAverage;
        text = text + "\nHighest Score: " + this.player1TotalStats.highestScore;
        text = text + "\nHighest Out-Shot: " + this.player1TotalStats.highestOut + "\n\n";
        text = text + this.player2Name + "'s Stats\n";
        text = text + "Darts Thrown: " + this.player2TotalStats.dartsThrown;
        text = text + "\nAvg. Dart Score: " + this.player2TotalStats.dartAverage;
        text = text + "\nAvg. 3 Dart Score: " + this.player2TotalStats.threeDartAverage;
        text = text + "\nHighest Score: " + this.player2TotalStats.highestScore;
        return BitmapFont.split("\n", text + "\nHighest Out-Shot: " + this.player2TotalStats.highestOut);
    }
}
