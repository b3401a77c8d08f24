/*
 * Runs one darts match on a canvas. Keys or taps move an aim point, and a second FIRE stops a
 * marker bouncing along two accuracy bars. The marker's distance from each bar's centre offsets
 * the aim before the board cell there is looked up and animated as a throw. onUpdate, called each
 * frame, drives aim drift, the marker bounce, the throw animation, CPU throws, message timers, the
 * sliding scoreboard and the result banner; paintContent draws from the same fields. Finished
 * throws go through recordThrow into either subtracting-score rules or target-sector rules chosen
 * by Game.gameMode, while TurnHistory keeps each side's per-leg values and legs won. State can be
 * saved to and restored from a record store, and pause/resume shifts pending timers.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The state field moves from AIM to CROSSHAIR to THROWING, then back to AIM, or on to RESULT,
 * NEXT_LEG or GAME_OVER when a turn or leg ends. CPU throws enter THROWING straight from AIM.
 * Board cells are in board coordinates; screen positions add 52 horizontally and 36 vertically.
 */
public final class DartGame extends BaseCanvas {
	/**
	 * Forces paintContent to redraw the whole scene and is cleared after each full repaint; while
	 * state is CROSSHAIR and this is false, only the accuracy bars are repainted.
	 */
	public boolean needsRedraw;
	private Darts darts;
	private Image boardImage;
	private Image dartAnimImage;
	private Image dartImage;
	private Image chalkBoardImage;
	private Image uiDartImage;
	private Image uiDartOffImage;
	private Image crossoutImage;
	private Image crossout2Image;
	private Image crossout3Image;
	private Image bubbleImage;
	/**
	 * Aim point in screen coordinates, that is, board coordinates plus 52 and 36.
	 */
	private int aimX = 0;
	private int aimY = 0;
	/**
	 * Each player's saved aim point; nextLeg swaps these in and out of aimX/aimY so a player
	 * resumes where they last aimed.
	 */
	private int p1X = 0;
	private int p1Y = 0;
	private int p2X = 0;
	private int p2Y = 0;
	/**
	 * Aim drift velocity, set to plus or minus 1 by direction keys. onUpdate grows its magnitude
	 * by one per frame up to 20 and moves the aim by velocity >> 2, so drift speeds up the longer
	 * a key is held: at 20 it moves 5 pixels per frame and at -20 it moves -5.
	 */
	private int aimVelX = 0;
	private int aimVelY = 0;
	/**
	 * Frame n of the throw animation is the 30-pixel-wide slice at x = 30·n of dartAnimImage; the
	 * Y offsets raise the frame to make the dart arc.
	 */
	private static final int[] dartAnimOffsetX = new int[] {17, 17, 17, 17, 17, 17};
	private static final int[] dartAnimOffsetY = new int[] {0, 8, 13, 12, 6, 0};
	/**
	 * -1 when no throw is animating, otherwise 0 to 4; onUpdate advances it once per frame and
	 * records the dart when it reaches 4.
	 */
	private int animFrame = -1;
	private int throwX = 0;
	private int throwY = 0;
	/**
	 * Gate for the CPU throw in onUpdate. It is set when a CPU turn starts, on restore and after
	 * each recorded dart, and cleared by startThrow, so only one throw is in flight.
	 */
	private boolean throwPending = false;
	/**
	 * Copy of the target cell, held until the animation ends and recordThrow receives it.
	 */
	private Dart pendingDart = null;
	/**
	 * Per difficulty: roughly the largest aim offset in pixels that a marker at either end of its
	 * bar produces; see aimAt.
	 */
	private static final int[] boardRealSize = new int[]{25, 20, 35};
	/**
	 * Pixels the marker moves along each bar per frame, indexed by Game.difficulty.
	 */
	private static final int[] aimStepX = new int[]{10, 8, 6};
	private static final int[] aimStepY = new int[]{8, 6, 3};
	/**
	 * x, y, width and height of the horizontal bar. Its width of 158 bounds crosshairX, and its
	 * height is also the thickness of the vertical bar's marker.
	 */
	private static final int[] topBarRect = new int[]{25, 2, 158, 4};
	/**
	 * x, y, width and height of the vertical bar; its height of 158 bounds crosshairY.
	 */
	private static final int[] rightBarRect = new int[]{186, 9, 4, 158};
	/**
	 * Offset of the board view: subtracted from tap positions and added to drawing y.
	 */
	private static final int[] viewOffset = new int[]{0, 0};
	/**
	 * Frame image positions, one pixel up and left of the rectangles the markers are drawn in.
	 */
	private static final int[] accuracyBarTopPos = new int[]{24, 1};
	private static final int[] accuracyBarRightPos = new int[]{185, 8};
	/**
	 * Aim offset in pixels that aimAt computes from the marker positions.
	 */
	private int targetX = 0;
	private int targetY = 0;
	/**
	 * Marker positions along each bar, measured from the bar start; they begin centred at 79 and
	 * bounce between 2 and 156.
	 */
	private int crosshairX = 0;
	private int crosshairY = 0;
	/**
	 * Signed per-frame marker step; onUpdate flips its sign at each end of the bar.
	 */
	private int crosshairStepX;
	private int crosshairStepY;
	private Image accuracyBarTopImage;
	private Image accuracyBarRightImage;
	public static int STATE_AIM = 0;
	public static int STATE_CROSSHAIR = 1;
	public static int STATE_THROWING = 2;
	public static int STATE_RESULT = 3;
	public static int STATE_NEXT_LEG = 4;
	public static int STATE_GAME_OVER = 5;
	public int state;
	/**
	 * Slide-in scoreboard. menuOffset is its top y: -169 when hidden, 0 when fully shown.
	 * menuVelocity is positive while it slides down and negative while it slides up, and onUpdate
	 * settles menuOpen when the motion ends.
	 */
	private boolean menuOpen;
	private int menuOffset;
	private int menuVelocity;
	private BitmapFont font;
	/**
	 * Per-leg history of each side's remaining score or target, plus legs won; getLastRemaining
	 * gives the value the current turn starts from.
	 */
	private TurnHistory match;
	/**
	 * Time before which the CPU may not throw: 2500 ms after its turn starts and 1500 ms after
	 * each CPU throw.
	 */
	private long autoThrowAt;
	public int currentPlayer;
	/**
	 * -1 while the leg is undecided, otherwise the side that won it; nextLeg reads it to choose
	 * between a new leg and a simple change of thrower.
	 */
	public int legWinner;
	/**
	 * Points from the darts thrown this turn; restoreState subtracts it from history to rebuild
	 * remaining.
	 */
	public int turnScore;
	/**
	 * "P1: " or "P2: " followed by the labels of this turn's darts.
	 */
	public String scoreLabel;
	/**
	 * Score left after this turn's darts in normal modes, or the current target in modes 666 and
	 * 667.
	 */
	public int remaining;
	/**
	 * remaining as text, optionally preceded by a checkout route in parentheses.
	 */
	public String scoreText;
	/**
	 * Darts thrown this turn, 0 to 3; the CPU throws only while it is below 3.
	 */
	private int dartsThrown;
	/**
	 * This turn's darts, kept sorted by boardX from largest to smallest and drawn in that order.
	 */
	private Vector throwsOnBoard;
	/**
	 * Speech-bubble message. messageShowAt is when a delayed message appears, and -1 once shown or
	 * when shown at once. messageHideAt is when the message disappears, or -100 to keep it until
	 * dismissed. messageLines holds the text wrapped to the bubble.
	 */
	private boolean showMessage;
	private String[] messageLines;
	private long messageHideAt;
	private long messageShowAt;
	/**
	 * True while the scoreboard slides; paintContent repaints fully, and onAction ignores
	 * everything but pause until the slide ends.
	 */
	private boolean transitioning;
	/**
	 * Result banner. It enters from the right at velocity -25 easing to -4, waits 25 frames
	 * centred, then leaves to the left. resultCounter is -1 while entering, the countdown while
	 * waiting and -2 while leaving. Image indices are 0 for a 180, 1 for a turn left at one or
	 * less, 2 for a human leg win and 3 for a CPU leg win.
	 */
	private boolean resultAnimating;
	private int resultX;
	private int resultIndex;
	private int resultVelocity;
	private int resultCounter;
	private Image[] resultImages;
	/**
	 * Time at which onUpdate moves play on from STATE_RESULT; 0 when nothing is scheduled.
	 */
	private long nextLegAt;
	private boolean gamePaused;
	/**
	 * pauseStart and pauseDuration let resume push the pending timers forward.
	 */
	private long pauseStart;
	private long pauseDuration;
	/**
	 * True once a game is started or restored; saveGame writes only while it is set.
	 */
	public boolean active;

	/**
	 * Sets up an idle canvas with empty turn state and a hidden scoreboard. Images come later from
	 * loadImages, and a game begins with startGame or loadGame.
	 */
	public DartGame(Darts darts) {
		this.crosshairStepX = aimStepX[0];
		this.crosshairStepY = aimStepY[0];
		this.state = STATE_AIM;
		this.currentPlayer = TurnHistory.SIDE_A;
		this.legWinner = -1;
		this.turnScore = 0;
		this.scoreLabel = "";
		this.remaining = 0;
		this.scoreText = "";
		this.showMessage = false;
		this.messageLines = null;
		this.messageHideAt = 0L;
		this.messageShowAt = 0L;
		this.transitioning = false;
		this.resultAnimating = false;
		this.resultX = 0;
		this.resultIndex = 0;
		this.resultVelocity = 0;
		this.resultCounter = -1;
		this.resultImages = new Image[4];
		this.gamePaused = false;
		this.pauseStart = 0L;
		this.pauseDuration = 0L;
		this.darts = darts;
		this.active = false;
		this.needsRedraw = false;
		this.menuOpen = false;
		// -169 is the hidden position that onUpdate and paintContent test for.
		this.menuOffset = -169;
		this.throwsOnBoard = new Vector();
		this.match = new TurnHistory();
	}

	public final void stop() {
		this.active = false;
	}

	/**
	 * Must run before painting or showMessage, since those read these images, the font and the
	 * bubble width.
	 */
	public final void loadImages() {
		this.boardImage = loadImage("/board.png");
		this.dartImage = loadImage(Game.pixelFolder + "/dart2.png");
		this.dartAnimImage = loadImage(Game.pixelFolder + "/dart_anim.png");
		this.uiDartImage = loadImage("/uidart.png");
		this.uiDartOffImage = loadImage("/uidart_off.png");
		this.chalkBoardImage = loadImage("/chalk_board.png");
		this.font = new BitmapFont("/fonts/komik_thin_white_11pt");
		this.crossoutImage = loadImage(Game.pixelFolder + "/crossout.png");
		this.crossout2Image = loadImage(Game.pixelFolder + "/crossout2.png");
		this.crossout3Image = loadImage(Game.pixelFolder + "/crossout3.png");
		this.bubbleImage = loadImage("/bubble.png");
		this.resultImages[0] = loadImage(Game.pixelFolder + "/180.png");
		this.resultImages[1] = loadImage(Game.pixelFolder + "/bust.png");
		this.resultImages[2] = loadImage(Game.pixelFolder + "/youwin.png");
		this.resultImages[3] = loadImage(Game.pixelFolder + "/youlose.png");
		this.accuracyBarTopImage = loadImage("/accuracy_bar_top.png");
		this.accuracyBarRightImage = loadImage("/accuracy_bar_right.png");
		Game.cacheSound("thump");
	}

	/**
	 * Drops every image and the font so they can be collected; loadImages must run again before
	 * the next paint.
	 */
	public final void releaseImages() {
		this.boardImage = null;
		this.dartImage = null;
		this.dartAnimImage = null;
		this.uiDartImage = null;
		this.uiDartOffImage = null;
		this.chalkBoardImage = null;
		if (this.font != null) {
			this.font.release();
		}

		this.font = null;
		this.crossoutImage = null;
		this.crossout2Image = null;
		this.crossout3Image = null;
		this.bubbleImage = null;
		this.resultImages[0] = null;
		this.resultImages[1] = null;
		this.resultImages[2] = null;
		this.resultImages[3] = null;
		this.accuracyBarTopImage = null;
		this.accuracyBarRightImage = null;
		// Asks the VM to collect now that the references are dropped.
		System.gc();
	}

	/**
	 * Resets the history for a new game with player 1 to throw first. It aims both players at a
	 * start cell that depends on the game mode, centres both markers, clears all timers and shows
	 * the opening message for 2 seconds.
	 */
	public final void startGame() {
		this.active = true;
		this.currentPlayer = TurnHistory.SIDE_A;
		this.legWinner = -1;
		this.turnScore = 0;
		this.scoreLabel = "P1: ";
		this.dartsThrown = 0;
		this.throwsOnBoard.removeAllElements();
		this.match.restart();
		this.match.currentSide = this.currentPlayer;
		Dart start = DartBoardLookup.positionOf(20, (short)0);
		// Modes 666 and 667 start the aim on different cells from the normal modes.
		if (Game.gameMode == 666) {
			start = DartBoardLookup.positionOf(1, (short)0);
		} else if (Game.gameMode == 667) {
			start = DartBoardLookup.positionOf(1, (short)128);
		}

		// Adding 52 and 36 turns the cell's board coordinates into the screen aim point.
		this.aimX = 52 + start.boardX;
		this.aimY = 36 + start.boardY;
		this.p1X = this.aimX;
		this.p2X = this.aimX;
		this.p1Y = this.aimY;
		this.p2Y = this.aimY;
		// Centre of each bar: 158 / 2 = 79.
		this.crosshairX = topBarRect[2] / 2;
		this.crosshairY = rightBarRect[3] / 2;
		this.crosshairStepX = aimStepX[Game.difficulty];
		this.crosshairStepY = aimStepY[Game.difficulty];
		this.gamePaused = false;
		this.nextLegAt = 0L;
		this.messageShowAt = 0L;
		this.messageHideAt = 0L;
		this.autoThrowAt = 0L;
		this.remaining = this.match.getLastRemaining(this.currentPlayer);
		this.updateScoreText();
		this.showMessage("First leg\n\n" + Game.playerNames[this.currentPlayer] + " to throw first", 0, 2000);
		this.menuOffset = -169;
		this.menuVelocity = 0;
		this.state = STATE_AIM;
	}

	/**
	 * Moves play on after a turn. If the leg has a winner, it starts the next leg in the history
	 * and hands the throw to match.firstSide; otherwise it passes the throw to the other side.
	 * Either way the outgoing player's aim is saved and the incoming one's restored, turn state is
	 * reset, and a 2-second message shows the leg opening or what the player needs. On a CPU turn
	 * it arms the automatic throw 2.5 seconds ahead.
	 */
	private void nextLeg() {
		if (this.legWinner != -1) {
			this.match.nextLeg();
			this.legWinner = -1;
			// Save the outgoing player's aim before currentPlayer changes.
			if (this.currentPlayer == TurnHistory.SIDE_A) {
				this.p1X = this.aimX;
				this.p1Y = this.aimY;
			} else {
				this.p2X = this.aimX;
				this.p2Y = this.aimY;
			}

			this.currentPlayer = this.match.firstSide;
			if (this.currentPlayer == TurnHistory.SIDE_A) {
				this.aimX = this.p1X;
				this.aimY = this.p1Y;
			} else {
				this.aimX = this.p2X;
				this.aimY = this.p2Y;
			}
		} else {
			if (this.currentPlayer == TurnHistory.SIDE_A) {
				this.p1X = this.aimX;
				this.p1Y = this.aimY;
			} else {
				this.p2X = this.aimX;
				this.p2Y = this.aimY;
			}

			this.currentPlayer = this.currentPlayer == TurnHistory.SIDE_A ? TurnHistory.SIDE_B : TurnHistory.SIDE_A;
			this.match.currentSide = this.currentPlayer;
			if (this.currentPlayer == TurnHistory.SIDE_A) {
				this.aimX = this.p1X;
				this.aimY = this.p1Y;
			} else {
				this.aimX = this.p2X;
				this.aimY = this.p2Y;
			}
		}

		this.state = STATE_AIM;
		this.nextLegAt = 0L;
		this.dartsThrown = 0;
		this.turnScore = 0;
		// For example, currentPlayer 1 gives "P2: ".
		this.scoreLabel = "P" + (this.currentPlayer + 1) + ": ";
		this.throwsOnBoard.removeAllElements();
		this.crosshairX = topBarRect[2] / 2;
		this.crosshairY = rightBarRect[3] / 2;
		this.crosshairStepX = aimStepX[Game.difficulty];
		this.crosshairStepY = aimStepY[Game.difficulty];
		this.remaining = this.match.getLastRemaining(this.currentPlayer);
		this.updateScoreText();
		// hasNoEntries selects the leg-opening text. Otherwise normal modes show the score
		// required, and target modes show the next target, worded for the bull when it is 50.
		if (Game.gameMode != 666 && Game.gameMode != 667) {
			if (this.match.hasNoEntries()) {
				this.showMessage(MenuStrings.ordinalNames[this.match.legNumber] + " leg\n\n" + Game.playerNames[this.currentPlayer] + " to throw first", 0, 2000);
			} else {
				this.showMessage(Game.playerNames[this.currentPlayer] + "\n\nYou require " + this.remaining, 0, 2000);
			}
		} else if (this.match.hasNoEntries()) {
			this.showMessage(MenuStrings.ordinalNames[this.match.legNumber] + " leg\n\n" + Game.playerNames[this.currentPlayer] + " to throw first", 0, 2000);
		} else if (this.remaining == 50) {
			this.showMessage(Game.playerNames[this.currentPlayer] + "\n\nYour next target is the bulls eye", 0, 2000);
		} else {
			this.showMessage(Game.playerNames[this.currentPlayer] + "\n\nYour next target is " + this.remaining, 0, 2000);
		}

		if (this.isCpuTurn()) {
			this.throwPending = true;
			this.autoThrowAt = System.currentTimeMillis() + 2500L;
		}

	}

	/**
	 * When paused, draws only a black screen with the resume prompt. Otherwise a full repaint
	 * draws the board, the accuracy bars on a human turn, the darts and throw animation, and
	 * either the result banner or the message. It then draws the scores, the scoreboard whenever
	 * it is not fully hidden, and soft-key labels chosen by whose turn it is, whether the
	 * scoreboard is open and the state.
	 */
	public final void paintContent(Graphics graphics, int width, int height) {
		if (this.gamePaused) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, width, height);
			graphics.setColor(0xFFFFFF);
			Font systemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			// Centres three lines' height: the two strings with a blank line between them.
			int textY = (height - systemFont.getHeight() * 3) / 2;
			graphics.drawString("Game Paused", (width - systemFont.stringWidth("Game Paused")) / 2, textY, Graphics.TOP | Graphics.LEFT);
			textY += systemFont.getHeight() * 2;
			graphics.drawString("Press 5 To Resume", (width - systemFont.stringWidth("Press 5 To Resume")) / 2, textY, Graphics.TOP | Graphics.LEFT);
			graphics.setColor(0xFFFFFF);
		} else {
			int top = viewOffset[1];
			// While only the crosshair moves, just the accuracy bars are repainted
			if (this.state != STATE_CROSSHAIR || this.needsRedraw || this.menuOpen || this.transitioning) {
				this.drawBoard(graphics, 0, top);
				if (this.isHumanTurn()) {
					this.drawAccuracyBar(graphics, 0, top);
				}

				this.drawThrows(graphics, width, height, 0, top);
				if (this.resultAnimating) {
					// The banner is vertically centred on y = 88 below the view top.
					int resultY = 88 + top - (this.resultImages[this.resultIndex].getHeight() >> 1);
					graphics.drawImage(this.resultImages[this.resultIndex], this.resultX, resultY, Graphics.TOP | Graphics.LEFT);
				} else if (this.showMessage) {
					this.drawMessage(graphics, width, 0, top);
				}

				this.drawScores(graphics, width, 0, top);
				if (this.menuOffset > -169) {
					this.drawScoreboard(graphics, width, 0, this.menuOffset);
				}

				// On the CPU's turn the left label appears only in NEXT_LEG or GAME_OVER; on a
				// human turn it reads OK while the scoreboard is open.
				if (this.isCpuTurn()) {
					this.drawRight(graphics, "Main Menu", Game.fontNormal);
					if (this.state == STATE_NEXT_LEG) {
						this.drawLeft(graphics, "Next Leg", Game.fontNormal);
					} else if (this.state == STATE_GAME_OVER) {
						this.drawLeft(graphics, "Scores", Game.fontNormal);
					}
				} else if (this.menuOpen) {
					this.drawLeft(graphics, "OK", Game.fontNormal);
				} else {
					this.drawRight(graphics, "Main Menu", Game.fontNormal);
					if (this.state == STATE_NEXT_LEG) {
						this.drawLeft(graphics, "Next Leg", Game.fontNormal);
					} else {
						this.drawLeft(graphics, "Scores", Game.fontNormal);
					}
				}

				this.needsRedraw = false;
			} else {
				this.drawAccuracyBar(graphics, 0, top);
			}

		}
	}

	/**
	 * Bottom strip 172 pixels below top: the turn label at x 24, and scoreText right-aligned 24
	 * pixels from the right edge.
	 */
	private void drawScores(Graphics graphics, int width, int left, int top) {
		top += 172;
		this.font.drawString(graphics, this.scoreLabel, 24 + left, top + 2);
		this.font.drawString(graphics, this.scoreText, width - this.font.stringWidth(this.scoreText) - 24 + left, top + 2);
	}

	/**
	 * Draws the board and, on a human turn while aiming or stopping the marker, a white 17-pixel
	 * cross centred on the aim point.
	 */
	private void drawBoard(Graphics graphics, int left, int top) {
		graphics.drawImage(this.boardImage, left, top, Graphics.TOP | Graphics.LEFT);

		if (this.isHumanTurn() && (this.state == STATE_AIM || this.state == STATE_CROSSHAIR)) {
			graphics.setColor(0xFFFFFF);
			graphics.drawLine(left + this.aimX - 8, top + this.aimY, left + this.aimX + 8, top + this.aimY);
			graphics.drawLine(left + this.aimX, top + this.aimY - 8, left + this.aimX, top + this.aimY + 8);
		}

	}

	/**
	 * Draws three dart icons from x 147 at y 153, then each dart of the turn, then the current
	 * animation frame. Icons below dartsThrown use the off image, so with two darts thrown only
	 * the third shows uiDartImage.
	 */
	private void drawThrows(Graphics graphics, int width, int height, int left, int top) {
		int iconX = left + 131 + 16;
		int iconY = top + 153;

		int index;
		for (index = 0; index < 3; ++index) {
			graphics.drawImage(index >= this.dartsThrown ? uiDartImage : uiDartOffImage, iconX + index * uiDartImage.getWidth(), iconY, Graphics.TOP | Graphics.LEFT);
		}

		for (index = 0; index < this.throwsOnBoard.size(); ++index) {
			Dart dart = (Dart)this.throwsOnBoard.elementAt(index);
			// The -6 and -22 shift the image so that the board position falls 6 pixels in and 22
			// pixels down from its top-left corner; 52 and 36 convert to screen coordinates.
			graphics.drawImage(dartImage, left + (dart.boardX - 6) + 52, top + (dart.boardY - 22) + 36, Graphics.TOP | Graphics.LEFT);
		}

		if (this.animFrame >= 0) {
			// Clip to one 30×35 frame; drawing the whole strip shifted left by 30·animFrame leaves
			// only that frame visible. For frame 2 the strip starts 60 pixels left of the clip and
			// sits 13 pixels higher than frame 0; the clip is then reset to the full canvas.
			graphics.setClip(left + this.throwX + 52 - dartAnimOffsetX[this.animFrame], top + this.throwY + 36 - 35 - dartAnimOffsetY[this.animFrame], 30, 35);
			graphics.drawImage(this.dartAnimImage, left + this.throwX + 52 - dartAnimOffsetX[this.animFrame] - 30 * this.animFrame, top + this.throwY + 36 - 35 - dartAnimOffsetY[this.animFrame], Graphics.TOP | Graphics.LEFT);
			graphics.setClip(0, 0, width, height);
		}

	}

	/**
	 * Draws the chalk board at y top with two centred columns. Each column has a header, legs won
	 * when more than one leg is played, then that side's recorded values, every entry but the
	 * newest crossed out. The match format line sits at top + 153.
	 */
	private void drawScoreboard(Graphics graphics, int width, int left, int top) {
		graphics.drawImage(this.chalkBoardImage, 16, top, Graphics.TOP | Graphics.LEFT);
		// Column centres; for a width of 176, leftColumnX = 12 + (88 - 12) / 2 = 50 and
		// rightColumnX = 88 + 38 = 126.
		int leftColumnX = 12 + ((width >> 1) - 12 >> 1);
		int rightColumnX = (width >> 1) + ((width >> 1) - 12 >> 1);
		int rowY = top + 16;
		if (Game.legsPerGame == 1) {
			this.font.drawString(graphics, "Single leg", left + (width - this.font.stringWidth("Single leg") >> 1), top + 153);
		} else {
			this.font.drawString(graphics, "Best of " + Game.legsPerGame + " legs", left + (width - this.font.stringWidth("Best of " + Game.legsPerGame + " legs") >> 1), top + 153);
		}

		this.font.drawString(graphics, "Player 1", left + leftColumnX - (this.font.stringWidth("Player 1") >> 1), rowY);
		this.font.drawString(graphics, "Player 2", left + rightColumnX - (this.font.stringWidth("Player 2") >> 1), rowY);
		rowY += this.font.lineHeight;
		if (Game.legsPerGame > 1) {
			if (this.match.getLegsWon(TurnHistory.SIDE_A) == 1) {
				this.font.drawString(graphics, "1 leg", left + leftColumnX - (this.font.stringWidth("1 leg") >> 1), rowY);
			} else {
				this.font.drawString(graphics, this.match.getLegsWon(TurnHistory.SIDE_A) + " legs", left + leftColumnX - (this.font.stringWidth(this.match.getLegsWon(TurnHistory.SIDE_A) + " legs") >> 1), rowY);
			}

			if (this.match.getLegsWon(TurnHistory.SIDE_B) == 1) {
				this.font.drawString(graphics, "1 leg", left + rightColumnX - (this.font.stringWidth("1 leg") >> 1), rowY);
			} else {
				this.font.drawString(graphics, this.match.getLegsWon(TurnHistory.SIDE_B) + " legs", left + rightColumnX - (this.font.stringWidth(this.match.getLegsWon(TurnHistory.SIDE_B) + " legs") >> 1), rowY);
			}

			rowY += this.font.lineHeight + 10;
		}

		// At most the last eight entries are listed
		int firstEntry = 0;
		// firstEntry comes from side A's count and is reused for side B, so both columns start at
		// the same entry.
		int count = this.match.getCount(TurnHistory.SIDE_A);
		if (count > 8) {
			firstEntry = count - 8;
		}

		String text;
		for (int entry = firstEntry; entry < count; entry++) {
			int value = this.match.getRemainingAt(entry, TurnHistory.SIDE_A);
			text = Integer.toString(value);
			this.font.drawString(graphics, text, left + leftColumnX - (this.font.stringWidth(text) >> 1), rowY);
			if (count > 1 && entry < count - 1) {
				// The crossout image depends only on the value: multiples of 3 use crossout3,
				// other odd values crossout, other even values crossout2. For example, 45 uses
				// crossout3, 41 crossout and 40 crossout2.
				if (value % 3 == 0) {
					graphics.drawImage(this.crossout3Image, left + leftColumnX - (this.crossout3Image.getWidth() >> 1), rowY, Graphics.TOP | Graphics.LEFT);
				} else if ((value & 1) == 1) {
					graphics.drawImage(this.crossoutImage, left + leftColumnX - (this.crossoutImage.getWidth() >> 1), rowY, Graphics.TOP | Graphics.LEFT);
				} else {
					graphics.drawImage(this.crossout2Image, left + leftColumnX - (this.crossout2Image.getWidth() >> 1), rowY, Graphics.TOP | Graphics.LEFT);
				}
			}

			rowY += this.font.lineHeight;
		}

		// Back to the first entry row as placed after the legs-won row, for side B's column.
		rowY = top + 16 + this.font.lineHeight + this.font.lineHeight + 10;
		count = this.match.getCount(TurnHistory.SIDE_B);

		for (int entry = firstEntry; entry < count; entry++) {
			int value = this.match.getRemainingAt(entry, TurnHistory.SIDE_B);
			text = Integer.toString(value);
			this.font.drawString(graphics, text, left + rightColumnX - (this.font.stringWidth(text) >> 1), rowY);
			if (count > 1 && entry < count - 1) {
				if (value % 3 == 0) {
					graphics.drawImage(this.crossout3Image, left + rightColumnX - (this.crossout3Image.getWidth() >> 1), rowY, Graphics.TOP | Graphics.LEFT);
				} else if ((value & 1) == 1) {
					graphics.drawImage(this.crossoutImage, left + rightColumnX - (this.crossoutImage.getWidth() >> 1), rowY, Graphics.TOP | Graphics.LEFT);
				} else {
					graphics.drawImage(this.crossout2Image, left + rightColumnX - (this.crossout2Image.getWidth() >> 1), rowY, Graphics.TOP | Graphics.LEFT);
				}
			}

			rowY += this.font.lineHeight;
		}

	}

	/**
	 * Draws both bar frames and a 4-pixel white marker on each, centred on crosshairX along the
	 * top bar and crosshairY down the right bar; for example, crosshairX 79 fills x 25 + 79 - 2 =
	 * 102 through 105.
	 */
	private void drawAccuracyBar(Graphics graphics, int left, int top) {
		graphics.drawImage(this.accuracyBarTopImage, left + accuracyBarTopPos[0], top + accuracyBarTopPos[1], Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(this.accuracyBarRightImage, left + accuracyBarRightPos[0], top + accuracyBarRightPos[1], Graphics.TOP | Graphics.LEFT);
		graphics.setColor(0xFFFFFF);
		int markerX = left + topBarRect[0] + this.crosshairX - 2;
		int markerY = top + rightBarRect[1] + this.crosshairY - 2;
		graphics.fillRect(markerX, top + topBarRect[1], 4, topBarRect[3]);
		graphics.fillRect(left + rightBarRect[0], markerY, topBarRect[3], 4);
	}

	/**
	 * Draws the bubble flush with the right edge at y 20, centring the wrapped lines vertically in
	 * it and horizontally on x 68 inside it.
	 */
	private void drawMessage(Graphics graphics, int width, int left, int top) {
		int bubbleX = left + width - this.bubbleImage.getWidth();
		graphics.drawImage(this.bubbleImage, bubbleX, top + 20, Graphics.TOP | Graphics.LEFT);
		int lineY = top + 20 + (this.bubbleImage.getHeight() - this.messageLines.length * Game.fontThin.lineHeight) / 2;

		for (int line = 0; line < this.messageLines.length; ++line) {
			int lineX = bubbleX + 68 - Game.fontThin.stringWidth(this.messageLines[line]) / 2;
			Game.fontThin.drawString(graphics, this.messageLines[line], lineX, lineY);
			lineY += Game.fontThin.lineHeight;
		}

	}

	/**
	 * Turns each marker's distance from its bar centre into an aim offset scaled by boardRealSize
	 * for the difficulty, then throws at the board cell under the aim plus that offset. The scale
	 * is computed in thousandths to keep integer precision: at difficulty 0 with crosshairX 156,
	 * the offset is 77 and 25·2·1000/158 = 316, so 316·77/1000 = 24 pixels right.
	 */
	private void aimAt(int x, int y) {
		int offsetX = this.crosshairX - topBarRect[2] / 2;
		int offsetY = this.crosshairY - rightBarRect[3] / 2;
		this.targetX = boardRealSize[Game.difficulty] * 2 * 1000 / topBarRect[2] * offsetX / 1000;
		this.targetY = boardRealSize[Game.difficulty] * 2 * 1000 / rightBarRect[3] * offsetY / 1000;
		System.out.println("Player Dart Offset (" + this.targetX + "," + this.targetY + ")");
		// Subtracting 52 and 36 converts the screen aim to board coordinates for the lookup.
		Dart dart = DartBoardLookup.cellAt(x + this.targetX - 52, y + this.targetY - 36);
		System.out.println("Dart @ " + dart.toString());
		this.startThrow(dart);
	}

	/**
	 * Starts the animation at the target cell and keeps a copy to score when it ends. The CPU
	 * calls this directly, skipping the aim and marker steps.
	 */
	private void startThrow(Dart dart) {
		this.throwX = dart.boardX;
		this.throwY = dart.boardY;
		this.animFrame = 0;
		this.throwPending = false;
		this.pendingDart = dart.copy();
		this.state = STATE_THROWING;
	}

	/**
	 * Called by onUpdate when the animation ends. It returns to AIM, adds the dart to the turn's
	 * darts, counts it, and hands it to the scoring rules for the current mode, which may change
	 * state again.
	 */
	private void recordThrow(Dart dart) {
		this.state = STATE_AIM;
		boolean inserted = false;

		// Keep the darts on the board sorted by x, largest first
		for (int index = 0; index < this.throwsOnBoard.size(); ++index) {
			Dart other;
			// Inserting before the first dart with a smaller x keeps equal x values in throw
			// order; for example, existing x values 90 and 40 plus a new 60 give 90, 60, 40.
			if ((other = (Dart)this.throwsOnBoard.elementAt(index)).boardX < dart.boardX) {
				this.throwsOnBoard.insertElementAt(dart, index);
				inserted = true;
				break;
			}
		}

		if (!inserted) {
			this.throwsOnBoard.addElement(dart);
		}

		++this.dartsThrown;
		if (Game.gameMode != 666 && Game.gameMode != 667) {
			this.applyScore(dart);
		} else {
			this.checkTargetScore(dart);
		}

	}

	/**
	 * Target-mode scoring: the side's last recorded value is the target sector, and a dart in it,
	 * or in sector 21 when the target is 50, records the next target. Mode 667 advances by 2 on a
	 * double and 3 on a treble, otherwise by 1, and any step past 20 goes to 50; mode 666 always
	 * advances by 1. Hitting 20 in 666 or 50 in 667 wins the leg; otherwise the turn ends after
	 * the third dart with a delayed pass.
	 */
	private void checkTargetScore(Dart dart) {
		int target = this.match.getLastRemaining(this.currentPlayer);
		int nextTarget = target;
		System.out.println("Target score=" + target + "  Current score=" + dart.sector);
		if (dart.sector == target || target == 50 && dart.sector == 21) {
			if (Game.gameMode == 667) {
				if (dart.isDouble()) {
					if (target + 2 > 20) {
						nextTarget = 50;
						this.match.addRecord(this.currentPlayer, 50);
					} else {
						nextTarget += 2;
						this.match.addRecord(this.currentPlayer, target + 2);
					}
				} else if (dart.isTreble()) {
					if (target + 3 > 20) {
						nextTarget = 50;
						this.match.addRecord(this.currentPlayer, 50);
					} else {
						nextTarget += 3;
						this.match.addRecord(this.currentPlayer, target + 3);
					}
				} else {
					++nextTarget;
					if (target + 1 > 20) {
						nextTarget = 50;
						this.match.addRecord(this.currentPlayer, 50);
					} else {
						this.match.addRecord(this.currentPlayer, target + 1);
					}
				}
			} else {
				++nextTarget;
				this.match.addRecord(this.currentPlayer, target + 1);
			}

			// The win is judged on the target just hit, so in mode 666 hitting 20 wins even though
			// 21 was recorded.
			if (Game.gameMode == 666 && target == 20 || Game.gameMode == 667 && target == 50) {
				this.state = STATE_NEXT_LEG;
				this.match.addLegWon(this.currentPlayer);
				Game.playSound("cheer2");
				if (this.isCpuTurn()) {
					this.showResult(3);
				} else {
					this.showResult(2);
				}

				this.legWinner = this.currentPlayer;
			} else if (this.dartsThrown == 3) {
				this.state = STATE_RESULT;
				// The message shows after 1.5 s for 2 s, ending at 3.5 s, just as nextLegAt passes
				// the turn.
				this.nextLegAt = System.currentTimeMillis() + 3500L;
				Game.playSound("thump");
				this.showMessage(Game.playerNames[this.currentPlayer] + "\n\nYou have reached " + target, 1500, 2000);
			} else {
				Game.playSound("thump");
				if (this.isHumanTurn()) {
					if (nextTarget == 50) {
						this.showMessage(Game.playerNames[this.currentPlayer] + "\n\nYou next target is the bulls eye!", 500, 2000);
					} else {
						this.showMessage(Game.playerNames[this.currentPlayer] + "\n\nYou next target is " + nextTarget, 500, 2000);
					}
				}
			}
		} else {
			Game.playSound("thump");
			if (this.dartsThrown == 3) {
				this.state = STATE_RESULT;
				this.nextLegAt = System.currentTimeMillis() + 3500L;
				// A target of 1 is worded as no score yet.
				if (target == 1) {
					this.showMessage(Game.playerNames[this.currentPlayer] + "\n\nYou have yet to score", 500, 2000);
				} else {
					this.showMessage(Game.playerNames[this.currentPlayer] + "\n\nYou have reached " + target, 500, 2000);
				}
			}
		}

		// remaining holds the next target here, which updateScoreText prints as a plain number in
		// these modes.
		this.remaining = nextTarget;
		this.updateScoreText();
	}

	/**
	 * Normal-mode scoring. It adds the dart to the turn and appends its label, then checks in
	 * order: a dart with multiplier 64 reaching exactly zero wins the leg; one or less left ends
	 * the turn with 0 recorded; a third dart records the turn total; otherwise only a sound plays.
	 * Only a win or a third dart records turnScore in the history.
	 */
	private void applyScore(Dart dart) {
		this.turnScore += dart.points;
		this.remaining -= dart.points;
		// Two spaces separate each dart's label from the previous one.
		if (this.dartsThrown > 0) {
			this.scoreLabel = this.scoreLabel + "  ";
		}

		this.scoreLabel = this.scoreLabel + dart.label();
		// For example, with 32 left and a first dart of 20, a 12 with multiplier 64 leaves 32 - 32
		// = 0 and wins, while a 12 with any other multiplier falls to the next branch.
		if (dart.multiplier == 64 && this.match.getLastRemaining(this.currentPlayer) - this.turnScore == 0) {
			this.state = STATE_NEXT_LEG;
			this.match.recordScore(this.turnScore);
			this.match.addLegWon(this.currentPlayer);
			Game.playSound("cheer2");
			if (this.isCpuTurn()) {
				this.showResult(3);
			} else {
				this.showResult(2);
			}

			this.legWinner = this.currentPlayer;
		} else if (this.match.getLastRemaining(this.currentPlayer) - this.turnScore <= 1) {
			this.match.recordScore(0);
			this.remaining = this.match.getLastRemaining(this.currentPlayer);
			this.state = STATE_RESULT;
			this.showResult(1);
			Game.playSound("ooh2");
		} else if (this.dartsThrown == 3) {
			this.match.recordScore(this.turnScore);
			this.state = STATE_RESULT;
			if (this.turnScore == 180) {
				Game.playSound("cheer2");
				this.showResult(0);
			} else {
				this.nextLegAt = System.currentTimeMillis() + 3500L;
				Game.playSound("thump");
				this.showMessage(Game.playerNames[this.currentPlayer] + "\n\nYou scored " + this.turnScore, 1500, 2000);
			}
		} else if (this.dartsThrown == 2 && this.turnScore == 120) {
			if (this.isHumanTurn() && this.remaining >= 80) {
				Game.playSound("gasp2");
			}
		} else if ((this.remaining & 1) == 0 && (this.remaining <= 40 || this.remaining == 50)) {
			if (this.isHumanTurn()) {
				Game.playSound("gasp2");
			}
		} else {
			Game.playSound("thump");
		}

		this.updateScoreText();
	}

	/**
	 * Builds scoreText as remaining. In normal modes it is prefixed by the route
	 * CheckoutOuts.findOuts returns for the darts left, but only when that route's last dart is a
	 * double: the labels are joined by spaces inside parentheses, followed by a space and the
	 * number.
	 */
	private void updateScoreText() {
		this.scoreText = "";
		if (Game.gameMode != 666 && Game.gameMode != 667) {
			Vector outs;
			if ((outs = CheckoutOuts.findOuts(this.remaining, 3 - this.dartsThrown)) != null) {
				Dart lastDart = (Dart)outs.lastElement();
				if (lastDart.isDouble()) {
					this.scoreText = this.scoreText + "(";

					for (int index = 0; index < outs.size(); ++index) {
						this.scoreText = this.scoreText + ((Dart)outs.elementAt(index)).label();
						if (index < outs.size() - 1) {
							this.scoreText = this.scoreText + " ";
						}
					}

					this.scoreText = this.scoreText + ") ";
				}
			}
		}

		this.scoreText = this.scoreText + Integer.toString(this.remaining);
	}

	/**
	 * Per-frame step that runs only while not paused; every timer compares against
	 * RenderThread.lastFrameTime. The throw animation advances before the CPU check, so a dart
	 * recorded this frame re-arms throwPending, and the next CPU throw waits only on autoThrowAt.
	 */
	public final void onUpdate(int elapsed) {
		if (!this.gamePaused) {
			long now = RenderThread.lastFrameTime;
			if (this.aimVelX < 0 && this.aimVelX > -20) {
				--this.aimVelX;
			} else if (this.aimVelX > 0 && this.aimVelX < 20) {
				++this.aimVelX;
			}

			if (this.aimVelY < 0 && this.aimVelY > -20) {
				--this.aimVelY;
			} else if (this.aimVelY > 0 && this.aimVelY < 20) {
				++this.aimVelY;
			}

			this.aimX += this.aimVelX >> 2;
			this.aimY += this.aimVelY >> 2;
			// The marker moves only in CROSSHAIR and reverses at 2 and 156 on each bar; for
			// example, at step 10, 150 becomes 160, which clamps to 156 and reverses the step.
			if (this.state == STATE_CROSSHAIR) {
				this.crosshairX += this.crosshairStepX;
				if (this.crosshairX >= topBarRect[2] - 2) {
					this.crosshairX = topBarRect[2] - 2;
					this.crosshairStepX = -aimStepX[Game.difficulty];
				} else if (this.crosshairX <= 2) {
					this.crosshairX = 2;
					this.crosshairStepX = aimStepX[Game.difficulty];
				}

				this.crosshairY += this.crosshairStepY;
				if (this.crosshairY >= rightBarRect[3] - 2) {
					this.crosshairY = rightBarRect[3] - 2;
					this.crosshairStepY = -aimStepY[Game.difficulty];
				} else if (this.crosshairY <= 2) {
					this.crosshairY = 2;
					this.crosshairStepY = aimStepY[Game.difficulty];
				}
			}

			if (this.state == STATE_THROWING) {
				if (this.animFrame < 4) {
					++this.animFrame;
				} else {
					this.throwPending = true;
					this.recordThrow(this.pendingDart);
					this.animFrame = -1;
				}
			}

			if (this.menuVelocity < 0) {
				this.menuOffset += this.menuVelocity;
				this.menuVelocity += 4;
				// Easing never drops below 4 pixels per frame, so each slide always finishes.
				if (this.menuVelocity > -4) {
					this.menuVelocity = -4;
				}

				if (this.menuOffset <= -169) {
					this.menuOffset = -169;
					this.transitioning = false;
					this.menuVelocity = 0;
					this.menuOpen = false;
					this.needsRedraw = true;
				}
			} else if (this.menuVelocity > 0) {
				this.menuOffset += this.menuVelocity;
				this.menuVelocity -= 4;
				if (this.menuVelocity < 4) {
					this.menuVelocity = 4;
				}

				if (this.menuOffset >= 0) {
					this.menuOffset = 0;
					this.transitioning = false;
					this.menuVelocity = 0;
					this.menuOpen = true;
					this.needsRedraw = true;
				}
			}

			// A CPU throw needs the CPU's turn, fewer than 3 darts, a state still in play,
			// autoThrowAt passed and no throw in flight. checkoutShot gets the darts left and the
			// score left after this turn; randomShot gets the darts left and the current target.
			if (this.isCpuTurn() && this.dartsThrown < 3 && this.state != STATE_NEXT_LEG && this.state != STATE_GAME_OVER && this.state != STATE_RESULT && now > this.autoThrowAt && this.throwPending) {
				Dart shot;
				if (Game.gameMode != 666 && Game.gameMode != 667) {
					shot = CheckoutOuts.checkoutShot(3 - this.dartsThrown, this.match.getLastRemaining(this.currentPlayer) - this.turnScore);
				} else {
					shot = CheckoutOuts.randomShot(3 - this.dartsThrown, this.match.getLastRemaining(this.currentPlayer));
				}

				this.startThrow(shot);
				this.autoThrowAt = now + 1500L;
			}

			// messageShowAt becomes -1 after showing, so a delayed message appears only once;
			// hiding is skipped while messageHideAt is -100.
			if (this.messageShowAt > 0L && now >= this.messageShowAt) {
				this.showMessage = true;
				this.needsRedraw = true;
				this.messageShowAt = -1L;
			} else if (this.showMessage && this.messageHideAt != -100L && now > this.messageHideAt) {
				this.showMessage = false;
				this.needsRedraw = true;
				this.messageShowAt = -1L;
			}

			if (this.resultAnimating) {
				if (this.resultCounter == -1) {
					this.resultX += this.resultVelocity;
					this.resultVelocity += 2;
					// The banner decelerates: velocity runs -25, -23, and so on down to -5, then
					// stays at -4.
					if (this.resultVelocity > -4) {
						this.resultVelocity = -4;
					}

					// Entry ends at horizontal centre; for example, screenWidth 176 and a 100-wide
					// image stop at x 38, then wait 25 frames.
					if (this.resultX <= (screenWidth - this.resultImages[this.resultIndex].getWidth()) / 2) {
						this.resultX = (screenWidth - this.resultImages[this.resultIndex].getWidth()) / 2;
						this.resultCounter = 25;
					}
				} else if (this.resultCounter == -2) {
					this.resultX += this.resultVelocity;
					this.resultVelocity += 2;
					if (this.resultVelocity > -4) {
						this.resultVelocity = -4;
					}

					// Exit ends once the banner is fully off the left edge, and onLegEnd decides
					// what follows from the image shown.
					if (this.resultX <= -this.resultImages[this.resultIndex].getWidth()) {
						this.resultAnimating = false;
						this.onLegEnd(this.resultIndex);
					}
				} else if (this.resultCounter > 0) {
					--this.resultCounter;
					if (this.resultCounter == 0) {
						this.resultCounter = -2;
						this.resultVelocity = -25;
					}
				}
			}

			// Auto-advance from RESULT waits for the scoreboard to be shut and still.
			if (this.state == STATE_RESULT && !this.menuOpen && this.menuVelocity == 0 && this.nextLegAt > 0L && now >= this.nextLegAt) {
				this.nextLeg();
			}

		}
	}

	/**
	 * Schedules the bubble: with a delay it appears at now + delay and hides duration later,
	 * otherwise it appears now. Lines are wrapped to the bubble width less 43 pixels.
	 */
	private void showMessage(String text, int delay, int duration) {
		if (delay > 0) {
			this.messageShowAt = System.currentTimeMillis() + delay;
			this.messageHideAt = this.messageShowAt + duration;
			this.showMessage = false;
		} else {
			this.messageShowAt = -1L;
			this.messageHideAt = System.currentTimeMillis() + duration;
			this.showMessage = true;
		}

		// A duration of -100 keeps the message up until dismissed
		if (duration == -100) {
			this.messageHideAt = -100L;
		}

		this.messageLines = Game.fontThin.wrapText(text, this.bubbleImage.getWidth() - 13 - 30);
	}

	/**
	 * Starts the banner just off the right edge in its entering phase.
	 */
	private void showResult(int imageIndex) {
		this.resultAnimating = true;
		this.resultX = screenWidth;
		this.resultVelocity = -25;
		this.resultIndex = imageIndex;
		this.resultCounter = -1;
	}

	/**
	 * Runs once the banner has left. After a 180 or a turn left at one or less (images 0 and 1),
	 * the pass comes 1 s later through nextLegAt. After a leg win (images 2 and 3), state stays
	 * NEXT_LEG and the legs standing show until dismissed; if getMatchWinner is non-negative,
	 * state moves to GAME_OVER with the final message instead.
	 */
	private void onLegEnd(int imageIndex) {
		if (imageIndex == 1) {
			this.nextLegAt = System.currentTimeMillis() + 1000L;
		} else if (imageIndex == 0) {
			this.nextLegAt = System.currentTimeMillis() + 1000L;
		} else if (imageIndex == 3 || imageIndex == 2) {
			String winnerText;
			String message;
			int matchWinner = this.match.getMatchWinner();
			int legsA = this.match.getLegsWon(TurnHistory.SIDE_A);
			int legsB = this.match.getLegsWon(TurnHistory.SIDE_B);
			// Negative means the match goes on; for example, side A ahead 2 legs to 1 reads "leads
			// match", a line break, then "2 legs to 1".
			if (matchWinner < 0) {
				winnerText = Game.playerNames[this.legWinner] + " Wins\n\n";
				if (legsA > legsB) {
					if (legsA > 1) {
						message = winnerText + Game.player1Name + " leads match\n" + legsA + " legs to " + legsB;
					} else {
						message = winnerText + Game.player1Name + " leads match\n1 leg to " + legsB;
					}
				} else if (legsB > legsA) {
					if (legsB > 1) {
						message = winnerText + Game.player2Name + " leads match " + legsB + " legs to " + legsA;
					} else {
						message = winnerText + Game.player2Name + " leads match 1 leg to " + legsA;
					}
				} else if (legsA == 1) {
					message = winnerText + "Match is tied 1 leg each";
				} else {
					message = winnerText + "Match is tied " + legsA + " legs each";
				}

				this.showMessage(message, 0, -100);
			} else if (matchWinner == TurnHistory.SIDE_A) {
				this.state = STATE_GAME_OVER;
				if (Game.legsPerGame == 1) {
					this.showMessage("Game Over\n\n" + Game.player1Name + " Wins", 0, -100);
				} else {
					this.showMessage("Game Over\n\n" + Game.player1Name + " Wins\n" + legsA + " legs to " + legsB, 0, -100);
				}
			} else {
				this.state = STATE_GAME_OVER;
				if (Game.legsPerGame == 1) {
					this.showMessage("Game Over\n\n" + Game.player2Name + " Wins", 0, -100);
				} else {
					this.showMessage("Game Over\n\n" + Game.player2Name + " Wins\n" + legsB + " legs to " + legsA, 0, -100);
				}
			}
		}
	}

	/**
	 * A tap moves the aim straight to the touched point, only in AIM.
	 */
	public final void onPointerTap(int x, int y) {
		if (this.state == STATE_AIM) {
			this.aimX = x - viewOffset[0];
			this.aimY = y - viewOffset[1];
		}

	}

	/**
	 * Stops aim drift when a key is released, except during a scoreboard slide.
	 */
	public final void onBackReleased() {
		if (!this.transitioning) {
			this.aimVelY = 0;
			this.aimVelX = 0;
		}

	}

	/**
	 * While paused, only key 5 resumes. Soft key 2 pauses and opens the app menu unless the
	 * scoreboard is open. Outside a slide, soft key 1 in NEXT_LEG starts the next leg for either
	 * side. On a human turn, FIRE first dismisses a message, soft key 1 slides the scoreboard,
	 * direction keys start aim drift in AIM, FIRE in AIM switches to the marker, and FIRE in
	 * CROSSHAIR throws. On the CPU's turn, soft key 1 toggles the scoreboard only at GAME_OVER.
	 */
	public final void onAction(int keyCode, int action, int softKey) {
		if (this.gamePaused) {
			if (keyCode == KEY_NUM5) {
				this.resume();
			}

		} else {
			// Pausing first records pauseStart, so resume can shift the timers by the time spent
			// in the menu.
			if (softKey == 2 && !this.menuOpen) {
				this.pause();
				this.darts.showMenu();
			}

			if (!this.transitioning) {
				if (this.state == STATE_NEXT_LEG && softKey == 1) {
					this.nextLeg();
				} else if (this.isHumanTurn()) {
					if (this.showMessage && action == FIRE) {
						this.showMessage = false;
					} else if (softKey == 1) {
						if (!this.menuOpen) {
							// Opening starts above the screen at -screenHeight and moves down at
							// 36 pixels per frame, easing to 4; closing moves up from the current
							// offset.
							this.menuOffset = -screenHeight;
							this.menuVelocity = 36;
						} else {
							this.menuVelocity = -36;
						}

						this.transitioning = true;
					} else if (this.state == STATE_AIM) {
						if (this.menuOpen) {
							return;
						}

						if (action == LEFT) {
							this.aimVelX = -1;
						} else if (action == RIGHT) {
							this.aimVelX = 1;
						} else if (action == DOWN) {
							this.aimVelY = 1;
						} else if (action == UP) {
							this.aimVelY = -1;
						} else if (action == FIRE) {
							this.aimVelX = 0;
							this.aimVelY = 0;
							this.needsRedraw = true;
							this.showMessage = false;
							this.state = STATE_CROSSHAIR;
						}
					} else if (this.state == STATE_CROSSHAIR) {
						if (this.menuOpen) {
							return;
						}

						if (action == FIRE) {
							this.targetX = this.crosshairX;
							this.targetY = this.crosshairY;
							this.aimAt(this.aimX, this.aimY);
						}
					}
				} else if (this.state == STATE_GAME_OVER && softKey == 1) {
					this.menuVelocity = this.menuOpen ? -40 : 40;
					this.transitioning = true;
				}

			}
		}
	}

	/**
	 * Human when playerMode is 1, or when playerMode is 0 and side A is throwing. isCpuTurn is the
	 * mode-0, side-B case, so in other modes neither holds.
	 */
	private boolean isHumanTurn() {
		if (Game.playerMode != 1 && (Game.playerMode != 0 || this.currentPlayer != TurnHistory.SIDE_A)) {
			return false;
		} else {
			return true;
		}
	}

	private boolean isCpuTurn() {
		if (Game.playerMode == 0 && this.currentPlayer == TurnHistory.SIDE_B) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Force a full repaint after the canvas is hidden, and again when it is shown.
	 */
	public final void onHidden() {
		this.needsRedraw = true;
	}

	public final void onShown() {
		this.needsRedraw = true;
	}

	/**
	 * Writes the history as a length-prefixed block, then the turn's ints, the label, the dart
	 * count and each dart as a length-prefixed block; restoreState must read in exactly this
	 * order. Returns null if any write throws.
	 */
	private byte[] serializeState() {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(buffer);
			byte[] bytes = this.match.toBytes();
			out.writeInt(bytes.length);
			out.write(bytes);
			out.writeInt(this.currentPlayer);
			out.writeInt(this.dartsThrown);
			out.writeInt(this.legWinner);
			out.writeInt(this.turnScore);
			out.writeInt(this.aimX);
			out.writeInt(this.aimY);
			out.writeInt(this.p1X);
			out.writeInt(this.p1Y);
			out.writeInt(this.p2X);
			out.writeInt(this.p2Y);
			out.writeUTF(this.scoreLabel);
			out.writeInt(this.throwsOnBoard.size());

			for (int index = 0; index < this.throwsOnBoard.size(); ++index) {
				Dart dart = (Dart)this.throwsOnBoard.elementAt(index);
				bytes = dart.toBytes();
				out.writeInt(bytes.length);
				out.write(bytes);
			}

			return buffer.toByteArray();
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Reads the layout serializeState writes, rebuilds remaining from history minus the turn
	 * score, and resumes in AIM with throwPending set so a CPU turn can continue. Exceptions are
	 * printed, and the fields read before the failure keep their new values.
	 */
	private void restoreState(byte[] data) {
		try {
			System.out.println("Parsing dart game saved data...");
			ByteArrayInputStream buffer = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(buffer);
			int length = in.readInt();
			byte[] historyBytes = new byte[length];
			in.read(historyBytes);
			this.match = new TurnHistory(historyBytes);
			this.currentPlayer = in.readInt();
			this.dartsThrown = in.readInt();
			this.legWinner = in.readInt();
			this.turnScore = in.readInt();
			this.aimX = in.readInt();
			this.aimY = in.readInt();
			this.p1X = in.readInt();
			this.p1Y = in.readInt();
			this.p2X = in.readInt();
			this.p2Y = in.readInt();
			this.scoreLabel = in.readUTF();
			this.throwsOnBoard = new Vector();
			int dartCount = in.readInt();

			for (int index = 0; index < dartCount; ++index) {
				length = in.readInt();
				byte[] dartBytes = new byte[length];
				in.read(dartBytes);
				this.throwsOnBoard.addElement(new Dart(dartBytes));
			}

			this.crosshairX = topBarRect[2] / 2;
			this.crosshairY = rightBarRect[3] / 2;
			this.crosshairStepX = aimStepX[Game.difficulty];
			this.crosshairStepY = aimStepY[Game.difficulty];
			// For example, 301 in history with 60 thrown this turn gives remaining 241.
			this.remaining = this.match.getLastRemaining(this.currentPlayer) - this.turnScore;
			this.updateScoreText();
			this.state = STATE_AIM;
			this.throwPending = true;
			this.active = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Saves only while a game is active, under the record name darts_state, which loadGame reads
	 * back.
	 */
	public final void saveGame() {
		try {
			if (this.active) {
				// a turn that is over passes on first, as it would after the result
				if (this.state == STATE_RESULT) {
					this.nextLeg();
				}

				System.out.println("Saving dart game data ...");
				RecordStoreUtil.saveRecord(this.serializeState(), "darts_state");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Restores only when the darts_state store exists; failures are ignored and the current game
	 * is left as it was.
	 */
	public final void loadGame() {
		try {
			if (RecordStoreUtil.recordStoreExists("darts_state")) {
				this.restoreState(RecordStoreUtil.loadRecord("darts_state"));
			}

		} catch (Exception ex) {
		}
	}

	/**
	 * Records when the pause began, for resume to measure.
	 */
	public final void pause() {
		this.gamePaused = true;
		this.pauseStart = System.currentTimeMillis();
	}

	public final void resume() {
		// Shift pending timers by the time spent paused
		this.pauseDuration = System.currentTimeMillis() - this.pauseStart;
		// Only positive timers are shifted, so 0, -1 and the -100 keep-up marker keep their
		// meaning; for example, a hide time 500 ms away before a 10 s pause is still 500 ms away
		// afterwards.
		if (this.nextLegAt > 0L) {
			this.nextLegAt += this.pauseDuration;
		}

		if (this.messageShowAt > 0L) {
			this.messageShowAt += this.pauseDuration;
		}

		if (this.messageHideAt > 0L) {
			this.messageHideAt += this.pauseDuration;
		}

		if (this.autoThrowAt > 0L) {
			this.autoThrowAt += this.pauseDuration;
		}

		this.gamePaused = false;
	}
}
