/*
 * Draws and drives the darts game's front-end menus: the main menu, game settings, help pages, the
 * scorer menu, scorer settings and scorer help, with an animated modal dialog on top. The `state`
 * field chooses which paint routine and which key handler run, and `dialogMode` sends keys to the
 * dialog handler instead while a dialog is open. `onUpdate` advances the dialog grow/shrink
 * animation, the mesh overlay frame and the help-text scroll on each tick, and `paintContent` then
 * draws whatever those fields describe. Settings are edited in working arrays and committed into
 * "saved" copies, which `loadSettings` and the two save routines read from and write to named
 * record stores.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

/**
 * Acts both as the menu canvas and as the command listener for the player-name text box, so name
 * entry returns here through commandAction.
 */
public final class DartsMenu extends BaseCanvas implements CommandListener {

    /**
     * Owning application object, used to start, resume and reset games, to switch the display and
     * to reach the scorer and the per-player statistics.
     */
    private Darts app = null;
    private Image titleImage = null;
    private Image scorerTitleImage = null;
    /**
     * Five overlay frames, one per value of meshFrame from 0 to 4, filled only when
     * Game.singleMeshImage is false.
     */
    private Image[] meshImages = new Image[5];

    /**
     * Menu screen codes compared against state; the six values 0 to 5 are distinct, and the paint
     * and key dispatch chains test them in turn.
     */
    private int mainState = 0;
    private int settingsState = 1;
    private int helpState = 2;
    private int scorerMenuState = 3;
    private int scorerSettingsState = 4;
    private int scorerHelpState = 5;
    /**
     * Current menu screen, one of the six state codes above; it starts on the main menu.
     */
    private int state = mainState;
    /**
     * Working game settings indexed like MenuStrings.settingNames: slots 2 to 6 index into
     * gameOptionValues, while rows 0 and 1 show player names instead of these values.
     */
    private int[] playerSettings = {0, 0, 1, 0, 0, 1, 0};
    /**
     * Last committed game settings; playerSettingsChanged compares against these, and opening the
     * settings screen copies them back into playerSettings so that cancelled edits are dropped.
     */
    private int[] savedPlayerSettings = {0, 0, 1, 0, 0, 1, 0};
    private String player1Name = "Player 1";
    private String player2Name = "Player 2";
    /**
     * Committed name copies; they start equal to the working names and are reset by
     * applyPlayerSettings.
     */
    private String savedPlayer1Name = player1Name;
    private String savedPlayer2Name = player2Name;
    private String scorerPlayer1Name = "Player 1";
    private String savedScorerPlayer1Name = scorerPlayer1Name;
    private String scorerPlayer2Name = "Player 2";
    private String savedScorerPlayer2Name = scorerPlayer2Name;
    /**
     * Working scorer settings indexed like MenuStrings.matchSettingNames; slot 4 selects the
     * starting player (0 = first player), and slots 2 to 4 index matchOptionValues.
     */
    private int[] scorerSettings = {0, 0, 2, 0, 0};
    private int[] savedScorerSettings = {0, 0, 2, 0, 0};
    private int scorerCursor = 0;
    private int scorerMenuCursor = 0;
    /**
     * Single text box shared by both settings screens; commandAction decides whose name it edits
     * from state and the cursor of that screen.
     */
    private TextBox nameBox;
    private Command okCommand;
    private Command cancelCommand;
    /**
     * Index of the first help line shown; it stays between 0 and helpLines.length -
     * helpVisibleLines.
     */
    private int helpScroll = 0;
    /**
     * Scroll direction applied once per onUpdate tick: -1 up, 1 down, 0 stopped.
     */
    private int helpScrollDirection = 0;
    /**
     * Help dialog size in pixels; text is wrapped 30 pixels narrower than helpWidth to leave room
     * for the margin and the scroll bar.
     */
    private int helpWidth = 202;
    private int helpHeight = 190;
    private String[] helpLines = null;
    /**
     * Number of wrapped help lines drawn at once; the scroll bar appears only when there are more
     * lines than this.
     */
    private int helpVisibleLines = 12;

    /**
     * Public so that other code can set the highlighted entry; setCursor writes these for the main
     * and scorer menus.
     */
    public int mainCursor = 0;
    public int playerCursor = 0;
    public int helpPage = 0;
    public int scorerHelpPage = 0;
    /**
     * Values of dialogMode; 0 means no dialog. OPENING stays set for the whole time a dialog is
     * shown, not only during its grow animation.
     */
    private int OPENING = 1;
    private int CLOSING = 2;
    /**
     * Dialog life cycle: 0 none, OPENING while shown, CLOSING during the shrink animation;
     * onUpdate sets it back to 0 when the shrink finishes.
     */
    private int dialogMode = 0;
    /**
     * Dialog type codes tested in paintDialog and handleDialogKey to choose the text, the soft-key
     * labels and the confirm action.
     */
    private int ABOUT_DIALOG = 0;
    private int NEW_GAME_DIALOG = 1;
    private int HELP_DIALOG = 2;
    private int EXIT_DIALOG = 3;
    private int CONNECTION_ERROR_DIALOG = 4;
    private int SAVE_SETTINGS_DIALOG = 7;
    private int RESET_GAME_DIALOG = 8;
    private int SAVE_SCORER_DIALOG = 9;
    private int GAME_STATS_DIALOG = 10;
    private int TOTAL_STATS_DIALOG = 11;
    private int RESET_STATS_DIALOG = 12;
    private int dialogType = ABOUT_DIALOG;
    private int dialogWidth = 0;
    private int dialogHeight = 0;
    /**
     * Animation length in ticks and the current tick; the frame size is scaled by dialogAnimFrame
     * / dialogAnimLength.
     */
    private int dialogAnimLength = 0;
    private int dialogAnimFrame = 0;
    /**
     * Index into meshImages for the darkening overlay; -1 draws no overlay, and onUpdate moves it
     * toward 4 while opening and toward -1 while closing.
     */
    private int meshFrame = -1;

    /**
     * Loads stored settings before the text box is built, so the box starts from the loaded scorer
     * name for the first player.
     */
    public DartsMenu(Darts aApp) {
        app = aApp;
        loadSettings();
        // Command type 4 is Command.OK and 3 is Command.CANCEL in MIDP; commandAction compares by
        // object identity, not by type.
        okCommand = new Command(MenuStrings.saveLabel, 4, 0);
        cancelCommand = new Command(MenuStrings.cancelLabel, 3, 1);
        // The name box holds at most 12 characters; constraint 0 is TextField.ANY, so any text can
        // be typed and sanitizeName filters it afterwards.
        nameBox = new TextBox("Player Name", scorerPlayer1Name, 12, 0);
        nameBox.setCommandListener(this);
        nameBox.addCommand(okCommand);
        nameBox.addCommand(cancelCommand);
    }

    /**
     * Opens a dialog of the given type and pixel size, starting a five-tick grow animation from
     * frame 0.
     */
    private void showDialog(int aMode, int aWidth, int aHeight) {
        dialogMode = OPENING;
        dialogType = aMode;
        dialogAnimFrame = 0;
        dialogAnimLength = 5;
        dialogWidth = aWidth;
        dialogHeight = aHeight;
        // With instant dialogs the animation is skipped by starting at the last frame; onUpdate
        // then never advances meshFrame, so in multi-image mode no overlay frame is drawn for this
        // dialog.
        if (Game.instantDialogs) dialogAnimFrame = dialogAnimLength;
    }

    /**
     * Title images are always loaded; the five overlay frames are loaded only when a single shared
     * overlay image is not in use.
     */
    public final void loadImages() {
        titleImage = loadImage("/title.png");
        scorerTitleImage = loadImage("/scorer_title.png");
        if (!Game.singleMeshImage) {
            for (int i = 0; i < 5; i++) {
                meshImages[i] = loadImage("/mesh_alpha" + i + ".png");
            }
        }
    }

    /**
     * Drops the image references so they can be collected; System.gc only asks the VM to run a
     * collection.
     */
    public final void unloadImages() {
        scorerTitleImage = null;
        titleImage = null;
        if (!Game.singleMeshImage) {
            for (int i = 0; i < 5; i++) meshImages[i] = null;
        }
        System.gc();
    }

    /**
     * Called once per tick; steps the dialog animation and the help scroll by at most one unit
     * each.
     */
    public final void onUpdate(int aGameTime) {
        if (dialogAnimFrame < dialogAnimLength) {
            dialogAnimFrame++;
            // The overlay fades alongside the frame: meshFrame rises by one per opening tick up to
            // 4, and falls by one per closing tick down to -1.
            if (dialogMode == CLOSING) {
                if (meshFrame > -1) meshFrame--;
            } else {
                if (meshFrame < 4) meshFrame++;
            }
            // Only the final closing tick clears the dialog, and meshFrame is forced to -1 so the
            // next opening starts from no overlay.
            if (dialogAnimFrame == dialogAnimLength && dialogMode == CLOSING) {
                dialogMode = 0;
                meshFrame = -1;
            }
        }
        // Scrolling continues each tick while a direction is held, and it stops when the last line
        // is visible or the top is reached. For example, with 20 lines and 12 visible, helpScroll
        // stops at 8.
        if (helpLines != null) {
            if (helpScrollDirection == 1) {
                if (helpScroll + helpVisibleLines < helpLines.length) helpScroll++;
            } else if (helpScrollDirection == -1) {
                if (helpScroll > 0) helpScroll--;
            }
        }
    }

    /**
     * Paints in layers: background and title, then the current screen, then any dialog on top, so
     * the dialog always covers the menu.
     */
    public final void paintContent(Graphics aGraphics, int aWidth, int aHeight) {
        if (Game.menuBackground != null) {
            aGraphics.drawImage(Game.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            // The three scorer screens use the scorer title; titles are drawn only when a menu
            // background exists.
            if (state == scorerSettingsState || state == scorerMenuState || state == scorerHelpState) {
                if (scorerTitleImage != null) aGraphics.drawImage(scorerTitleImage, 62, 0, Graphics.TOP | Graphics.LEFT);
            } else {
                if (titleImage != null) aGraphics.drawImage(titleImage, 62, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (state == mainState) {
            paintMainMenu(aGraphics, aWidth);
        } else if (state == helpState) {
            paintHelpMenu(aGraphics, aWidth);
        } else if (state == settingsState) {
            paintSettingsMenu(aGraphics, aWidth);
        } else if (state == scorerMenuState) {
            paintScorerMenu(aGraphics, aWidth);
        } else if (state == scorerSettingsState) {
            paintScorerSettings(aGraphics, aWidth);
        } else if (state == scorerHelpState) {
            paintScorerHelpMenu(aGraphics, aWidth);
        }
        // dialogMode > 0 covers both OPENING and CLOSING, so the dialog is also drawn while it
        // shrinks.
        if (dialogMode > 0) paintDialog(aGraphics, aWidth, aHeight);
    }

    /**
     * Draws the overlay tiles, then either a growing or shrinking empty frame during animation, or
     * the full frame with the content and soft-key labels for the dialog type.
     */
    private void paintDialog(Graphics aGraphics, int aWidth, int aHeight) {
        if (!Game.singleMeshImage) {
            if (meshFrame >= 0) {
                // Tiles the overlay in 48 by 64 steps from the top-left corner until the whole
                // canvas is covered.
                for (int x = 0; x < aWidth; x += 48) {
                    for (int y = 0; y < aHeight; y += 64) {
                        aGraphics.drawImage(meshImages[meshFrame], x, y, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        } else {
            for (int x = 0; x < aWidth; x += 48) {
                for (int y = 0; y < aHeight; y += 64) {
                    aGraphics.drawImage(Game.meshAlphaImage, x, y, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        if (dialogAnimFrame < dialogAnimLength) {
            if (dialogMode == OPENING) {
                // The frame size grows in steps of dialogWidth / dialogAnimLength, using integer
                // division. For a 170 by 120 dialog the steps are 34 and 24, so at frame 3 the
                // frame is 102 by 72, centred on the canvas.
                FramePainter.drawAnchoredFrame(aGraphics, aWidth >> 1, aHeight >> 1, dialogAnimFrame * (dialogWidth / dialogAnimLength), dialogAnimFrame * (dialogHeight / dialogAnimLength), Graphics.HCENTER | Graphics.VCENTER, null);
            } else if (dialogMode == CLOSING) {
                // Shrinks by the same steps in reverse; at closing frame 1 a 170-wide dialog is (5
                // - 1) * 34 = 136 wide.
                FramePainter.drawAnchoredFrame(aGraphics, aWidth >> 1, aHeight >> 1, (dialogAnimLength - dialogAnimFrame) * (dialogWidth / dialogAnimLength), (dialogAnimLength - dialogAnimFrame) * (dialogHeight / dialogAnimLength), Graphics.HCENTER | Graphics.VCENTER, null);
            }
        } else {
            // Top-left corner that centres the full-size dialog; for example, a 240-wide canvas
            // and a 170-wide dialog give x = 35.
            int x = (aWidth - dialogWidth) >> 1;
            int y = (aHeight - dialogHeight) >> 1;
            FramePainter.drawAnchoredFrame(aGraphics, x, y, dialogWidth, dialogHeight, Graphics.LEFT | Graphics.TOP, null);
            String[] lines = null;
            if (dialogType == ABOUT_DIALOG) {
                // Text is wrapped to the dialog width minus 16 pixels of side margin.
                lines = Game.fontThin.wrapText("Win@Darts\n\nExample Studio\nVersion 1.0.0\n\nFor more information visit www.studio.example or contact us on support@studio.example", dialogWidth - 16);
                drawRight(aGraphics, MenuStrings.okLabel, Game.fontNormal);
            } else if (dialogType == NEW_GAME_DIALOG) {
                lines = Game.fontThin.wrapText("Start New Game?\n\nWarning: This will reset your current game.", dialogWidth - 16);
                drawRight(aGraphics, MenuStrings.noLabel, Game.fontNormal);
                drawLeft(aGraphics, MenuStrings.yesLabel, Game.fontNormal);
            } else if (dialogType == HELP_DIALOG) {
                drawRight(aGraphics, MenuStrings.backLabel, Game.fontNormal);
            } else if (dialogType == EXIT_DIALOG) {
                lines = Game.fontThin.wrapText("Are you sure you want to exit?", dialogWidth - 16);
                drawRight(aGraphics, MenuStrings.noLabel, Game.fontNormal);
                drawLeft(aGraphics, MenuStrings.yesLabel, Game.fontNormal);
            } else if (dialogType == CONNECTION_ERROR_DIALOG) {
                lines = Game.fontThin.wrapText("Sorry, there was a connection problem.\n\nPlease check your network settings or contact your service provider.", dialogWidth - 16);
                drawRight(aGraphics, MenuStrings.okLabel, Game.fontNormal);
            } else if (dialogType == SAVE_SETTINGS_DIALOG || dialogType == SAVE_SCORER_DIALOG) {
                lines = Game.fontThin.wrapText("Would you like to save your settings?\n\nWarning: This will reset your current game.", dialogWidth - 16);
                drawRight(aGraphics, MenuStrings.noLabel, Game.fontNormal);
                drawLeft(aGraphics, MenuStrings.yesLabel, Game.fontNormal);
            } else if (dialogType == RESET_GAME_DIALOG) {
                lines = Game.fontThin.wrapText("Start New Game?\n\nWarning: This will reset your current game.", dialogWidth - 16);
                drawRight(aGraphics, MenuStrings.noLabel, Game.fontNormal);
                drawLeft(aGraphics, MenuStrings.yesLabel, Game.fontNormal);
            } else if (dialogType == GAME_STATS_DIALOG) {
                // Statistics dialogs take lines that the scorer has already prepared, instead of
                // wrapping a fixed message.
                lines = app.scorer.getMatchStatsText();
                drawRight(aGraphics, MenuStrings.backLabel, Game.fontNormal);
            } else if (dialogType == TOTAL_STATS_DIALOG) {
                lines = app.scorer.getTotalStatsText();
                // The left label here leads to the reset-statistics confirmation; handleDialogKey
                // opens RESET_STATS_DIALOG when the left soft key is pressed on this dialog.
                drawLeft(aGraphics, MenuStrings.undoLabel, Game.fontNormal);
                drawRight(aGraphics, MenuStrings.backLabel, Game.fontNormal);
            } else if (dialogType == RESET_STATS_DIALOG) {
                lines = Game.fontThin.wrapText("Are you sure you want to reset your overall game statistics?\n\nNote. This will end your current game.", dialogWidth - 16);
                drawRight(aGraphics, MenuStrings.noLabel, Game.fontNormal);
                drawLeft(aGraphics, MenuStrings.yesLabel, Game.fontNormal);
            }
            // Help dialogs show the selected topic title, then a window of helpVisibleLines
            // wrapped lines starting at helpScroll, and a scroll bar when the text is longer than
            // the window.
            if (dialogType == HELP_DIALOG) {
                int textY = y + 10;
                int textX = x + 10;
                if (state == helpState) {
                    // The title comes from the topic list of the screen that opened the help,
                    // using that screen's page index.
                    Game.fontNormal.drawAligned(aGraphics, MenuStrings.helpTopics[helpPage], getWidth(), textY);
                } else if (state == scorerHelpState) {
                    Game.fontNormal.drawAligned(aGraphics, MenuStrings.scorerHelpTopics[scorerHelpPage], getWidth(), textY);
                }
                // Body text starts one normal-font line plus 7 pixels below the title.
                textY += Game.fontNormal.lineHeight + 7;
                if (helpLines != null) {
                    // Stops early at the end of the text, so a short page draws fewer than
                    // helpVisibleLines lines.
                    for (int i = 0; i < helpVisibleLines && i + helpScroll < helpLines.length; i++) {
                        Game.fontThin.drawString(aGraphics, helpLines[i + helpScroll], textX, textY);
                        textY += Game.fontThin.lineHeight;
                    }
                }
                if (helpLines.length > helpVisibleLines) {
                    // The track is as tall as the visible text; the thumb's travel is that height
                    // less the thumb image and a 3-pixel margin.
                    int h = Game.fontThin.lineHeight * helpVisibleLines;
                    aGraphics.setColor(0xffffff);
                    aGraphics.fillRect(x + dialogWidth - 12, y + 7 + Game.fontNormal.lineHeight + 10, 3, h);
                    aGraphics.setColor(0);
                    aGraphics.drawRect(x + dialogWidth - 12, y + 7 + Game.fontNormal.lineHeight + 10, 2, h);
                    // scroll thumb offset, scaled in fixed point to avoid losing precision
                    h -= 3 + Game.scrollerImage.getHeight();
                    // Thumb offset is proportional to helpScroll over the scrollable range. With a
                    // track of 131, 20 lines and 12 visible, helpScroll 4 gives 131 * 10000 / 8 *
                    // 4 / 10000 = 65.
                    int yy = (h * 10000 / (helpLines.length - helpVisibleLines) * helpScroll / 10000);
                    // When the last line is visible the thumb is pinned to the bottom, so rounding
                    // cannot leave it short of the end.
                    if (helpLines.length - helpScroll <= helpVisibleLines) yy = h;
                    aGraphics.drawImage(Game.scrollerImage, x + dialogWidth - 14, y + 9 + Game.fontNormal.lineHeight + 10 + yy, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                // Other dialogs centre their lines as a block on the canvas, both vertically and
                // line by line horizontally.
                int yy = (aHeight - (lines.length * Game.fontThin.lineHeight)) >> 1;
                for (int i = 0; i < lines.length; i++) {
                    int xx = (aWidth - Game.fontThin.stringWidth(lines[i])) >> 1;
                    Game.fontThin.drawString(aGraphics, lines[i], xx, yy);
                    yy += Game.fontThin.lineHeight;
                }
            }
        }
    }

    /**
     * Lists the main menu items from y = 60, skipping hidden items without advancing y, so the
     * visible items stay packed together.
     */
    private void paintMainMenu(Graphics aGraphics, int aWidth) {
        int y = 60;
        for (int i = 0; i < MenuStrings.mainMenuItems.length; i++) {
            int x = (aWidth - Game.fontNormal.stringWidth(MenuStrings.mainMenuItems[i])) >> 1;
            // Item 1 is shown only once a game has been started.
            if (i == 1 && !app.isGameStarted()) continue;
            // Item 5 is drawn with Game.gmgLabel rather than its menu string, and only when
            // Game.gmgUrlEnabled is set.
            if (i == 5) {
                if (Game.gmgUrlEnabled) {
                    int x2 = (aWidth - Game.fontNormal.stringWidth(Game.gmgLabel)) >> 1;
                    if (i == mainCursor) {
                        Game.fontNormal.drawString(aGraphics, Game.gmgLabel, x2 + 1, y + 1);
                        Game.fontNormal.drawString(aGraphics, Game.gmgLabel, x2, y);
                        y += Game.fontNormal.lineHeight + 2;
                    } else {
                        Game.fontDisabled.drawString(aGraphics, Game.gmgLabel, x2, y);
                        y += Game.fontNormal.lineHeight + 2;
                    }
                }
            } else if (i == mainCursor) {
                // The selected entry is drawn twice, one pixel apart, in the normal font; other
                // entries use the disabled font.
                Game.fontNormal.drawString(aGraphics, MenuStrings.mainMenuItems[i], x + 1, y + 1);
                Game.fontNormal.drawString(aGraphics, MenuStrings.mainMenuItems[i], x, y);
                y += Game.fontNormal.lineHeight + 2;
            } else {
                Game.fontDisabled.drawString(aGraphics, MenuStrings.mainMenuItems[i], x, y);
                y += Game.fontNormal.lineHeight + 2;
            }
        }
        // Soft-key labels are hidden while a dialog is open or closing, because the dialog draws
        // its own labels.
        if (dialogMode == 0) {
            drawLeft(aGraphics, MenuStrings.selectLabel, Game.fontNormal);
            drawRight(aGraphics, MenuStrings.menuLabel, Game.fontNormal);
        }
    }

    /**
     * Same highlighting scheme as the main menu, with helpPage as the highlighted topic; every
     * topic is shown.
     */
    private void paintHelpMenu(Graphics aGraphics, int aWidth) {
        int y = 60;
        for (int i = 0; i < MenuStrings.helpTopics.length; i++) {
            int x = (aWidth - Game.fontNormal.stringWidth(MenuStrings.helpTopics[i])) >> 1;
            if (i == helpPage) {
                Game.fontNormal.drawString(aGraphics, MenuStrings.helpTopics[i], x + 1, y + 1);
                Game.fontNormal.drawString(aGraphics, MenuStrings.helpTopics[i], x, y);
            } else {
                Game.fontDisabled.drawString(aGraphics, MenuStrings.helpTopics[i], x, y);
            }
            y += Game.fontNormal.lineHeight + 2;
        }
        if (dialogMode == 0) {
            drawLeft(aGraphics, MenuStrings.selectLabel, Game.fontNormal);
            drawRight(aGraphics, MenuStrings.backLabel, Game.fontNormal);
        }
    }

    /**
     * Scorer screens start at y = 75 instead of 60, below the scorer title.
     */
    private void paintScorerHelpMenu(Graphics aGraphics, int aWidth) {
        int y = 75;
        for (int i = 0; i < MenuStrings.scorerHelpTopics.length; i++) {
            int x = (aWidth - Game.fontNormal.stringWidth(MenuStrings.scorerHelpTopics[i])) >> 1;
            if (i == scorerHelpPage) {
                Game.fontNormal.drawString(aGraphics, MenuStrings.scorerHelpTopics[i], x + 1, y + 1);
                Game.fontNormal.drawString(aGraphics, MenuStrings.scorerHelpTopics[i], x, y);
            } else {
                Game.fontDisabled.drawString(aGraphics, MenuStrings.scorerHelpTopics[i], x, y);
            }
            y += Game.fontNormal.lineHeight + 2;
        }
        if (dialogMode == 0) {
            drawLeft(aGraphics, MenuStrings.selectLabel, Game.fontNormal);
            drawRight(aGraphics, MenuStrings.backLabel, Game.fontNormal);
        }
    }

    /**
     * Each row shows the setting name and its current value; the rows for the two player names
     * show the working names.
     */
    private void paintSettingsMenu(Graphics aGraphics, int aWidth) {
        int y = 60;
        String s = "";
        for (int i = 0; i < MenuStrings.settingNames.length; i++) {
            if (i == 0) {
                s = MenuStrings.settingNames[i] + ": " + player1Name;
            } else if (i == 1) {
                s = MenuStrings.settingNames[i] + ": " + player2Name;
            } else {
                // The value text is found by the row and its current option index, so
                // gameOptionValues must have a row for each setting index.
                s = MenuStrings.settingNames[i] + ": " + MenuStrings.gameOptionValues[i][playerSettings[i]];
            }
            int x = (aWidth - Game.fontNormal.stringWidth(s)) >> 1;
            if (i == playerCursor) {
                Game.fontNormal.drawString(aGraphics, s, x + 1, y + 1);
                Game.fontNormal.drawString(aGraphics, s, x, y);
            } else {
                Game.fontDisabled.drawString(aGraphics, s, x, y);
            }
            y += Game.fontNormal.lineHeight + 2;
        }
        if (dialogMode == 0) {
            drawRight(aGraphics, MenuStrings.cancelLabel, Game.fontNormal);
            drawLeft(aGraphics, MenuStrings.saveLabel, Game.fontNormal);
        }
    }

    /**
     * Scorer menu entries with the same hide rules that handleScorerMenuKey uses to skip the
     * cursor past hidden entries.
     */
    private void paintScorerMenu(Graphics aGraphics, int aWidth) {
        int y = 75;
        String s = null;
        for (int i = 0; i < MenuStrings.scorerMenuItems.length; i++) {
            s = MenuStrings.scorerMenuItems[i];
            int x = (aWidth - Game.fontNormal.stringWidth(s)) >> 1;
            // Item 1 appears only while scorer input is enabled.
            if (i == 1 && !app.scorer.inputEnabled) continue;
            // Item 2 appears only after at least one dart has been thrown by either player in the
            // match.
            if (i == 2 && (app.player2MatchStats.dartsThrown == 0 && app.player1MatchStats.dartsThrown == 0)) continue;
            if (i == scorerMenuCursor) {
                Game.fontNormal.drawString(aGraphics, s, x + 1, y + 1);
                Game.fontNormal.drawString(aGraphics, s, x, y);
                y += Game.fontNormal.lineHeight + 2;
            } else {
                Game.fontDisabled.drawString(aGraphics, s, x, y);
                y += Game.fontNormal.lineHeight + 2;
            }
        }
        if (dialogMode == 0) {
            drawLeft(aGraphics, MenuStrings.selectLabel, Game.fontNormal);
            drawRight(aGraphics, MenuStrings.backLabel, Game.fontNormal);
        }
    }

    /**
     * Rows 0 and 1 show the scorer names, and row 4 shows the name of the player chosen by
     * scorerSettings[4] instead of an option string.
     */
    private void paintScorerSettings(Graphics aGraphics, int aWidth) {
        int y = 75;
        String s = null;
        for (int i = 0; i < MenuStrings.matchSettingNames.length; i++) {
            if (i == 0) {
                s = MenuStrings.matchSettingNames[i] + ": " + scorerPlayer1Name;
            } else if (i == 1) {
                s = MenuStrings.matchSettingNames[i] + ": " + scorerPlayer2Name;
            } else if (i == 4) {
                if (scorerSettings[i] == 0) {
                    s = MenuStrings.matchSettingNames[i] + ": " + scorerPlayer1Name;
                } else {
                    s = MenuStrings.matchSettingNames[i] + ": " + scorerPlayer2Name;
                }
            } else {
                s = MenuStrings.matchSettingNames[i] + ": " + MenuStrings.matchOptionValues[i][scorerSettings[i]];
            }
            int x = (aWidth - Game.fontNormal.stringWidth(s)) >> 1;
            if (i == scorerCursor) {
                Game.fontNormal.drawString(aGraphics, s, x + 1, y + 1);
                Game.fontNormal.drawString(aGraphics, s, x, y);
            } else {
                Game.fontDisabled.drawString(aGraphics, s, x, y);
            }
            y += Game.fontNormal.lineHeight + 2;
        }
        if (dialogMode == 0) {
            drawLeft(aGraphics, MenuStrings.saveLabel, Game.fontNormal);
            drawRight(aGraphics, MenuStrings.cancelLabel, Game.fontNormal);
        }
    }

    /**
     * While a dialog is open every key goes to the dialog; during the closing animation keys
     * already reach the screen underneath.
     */
    public final void onAction(int aKeyCode, int aAction, int aSoftKey) {
        if (dialogMode == OPENING) {
            handleDialogKey(aAction, aSoftKey);
        } else {
            if (state == mainState) {
                handleMainKey(aAction, aSoftKey);
            } else if (state == helpState) {
                handleHelpKey(aAction, aSoftKey);
            } else if (state == settingsState) {
                handleSettingsKey(aAction, aSoftKey);
            } else if (state == scorerMenuState) {
                handleScorerMenuKey(aAction, aSoftKey);
            } else if (state == scorerSettingsState) {
                handleScorerSettingsKey(aAction, aSoftKey);
            } else if (state == scorerHelpState) {
                handleScorerHelpKey(aAction, aSoftKey);
            }
        }
    }

	/**
	 * Left soft key and FIRE both select; the right soft key asks to exit.
	 */
	private void handleMainKey(int aAction, int aSoftKey) {
		// soft key 1 is the left soft key, 2 the right soft key
		if (aSoftKey == 1) {
			selectCurrent();
		} else if (aSoftKey == 2) {
			showDialog(EXIT_DIALOG, 170, 120);
		} else if (aAction == Canvas.UP) {
			// Up and down jump over hidden entries: from 2 up to 0 when item 1 is hidden, and from
			// 6 up to 4 when item 5 is hidden; the down branch mirrors this.
			if (mainCursor == 2 && !app.isGameStarted()) {
				mainCursor = 0;
			} else if (mainCursor == 6 && !Game.gmgUrlEnabled) {
				mainCursor = 4;
			} else {
				// Other moves wrap around the full item list.
				mainCursor = mainCursor == 0 ? MenuStrings.mainMenuItems.length - 1 : mainCursor - 1;
			}
		} else if (aAction == Canvas.DOWN) {
			if (mainCursor == 0 && !app.isGameStarted()) {
				mainCursor = 2;
			} else if (mainCursor == 4 && !Game.gmgUrlEnabled) {
				mainCursor = 6;
			} else {
				mainCursor = mainCursor == MenuStrings.mainMenuItems.length - 1 ? 0 : mainCursor + 1;
			}
		} else if (aAction == Canvas.FIRE) {
			selectCurrent();
		}
	}

	/**
	 * Moves between help topics with wrap-around; selecting opens the help dialog for the
	 * highlighted topic.
	 */
	private void handleHelpKey(int aAction, int aSoftKey) {
		if (aSoftKey == 1) {
			selectCurrent();
		} else if (aSoftKey == 2) {
			state = mainState;
		} else if (aAction == Canvas.UP) {
			helpPage = helpPage == 0 ? MenuStrings.helpTopics.length - 1 : helpPage - 1;
		} else if (aAction == Canvas.DOWN) {
			helpPage = helpPage == MenuStrings.helpTopics.length - 1 ? 0 : helpPage + 1;
		} else if (aAction == Canvas.FIRE) {
			selectCurrent();
		}
	}

	/**
	 * Right soft key dismisses, left soft key confirms, and on a help dialog up and down start
	 * scrolling.
	 */
	private void handleDialogKey(int aAction, int aSoftKey) {
		if (aSoftKey == 2) {
			// With instant dialogs the dialog is cleared at once; otherwise a five-tick shrink
			// starts from frame 0.
			if (Game.instantDialogs) {
				dialogMode = 0;
			} else {
				dialogMode = CLOSING;
				dialogAnimFrame = 0;
				dialogAnimLength = 5;
			}
			// Declining the reset-game prompt returns to the scorer menu.
			if (dialogType == RESET_GAME_DIALOG) {
				state = scorerMenuState;
			} else if (dialogType == RESET_STATS_DIALOG) {
				showDialog(TOTAL_STATS_DIALOG, 170, 190);
			}
		} else if (aSoftKey == 1) {
			// Confirm actions clear the dialog immediately, with no shrink animation, before
			// acting.
			if (dialogType == NEW_GAME_DIALOG) {
				dialogMode = 0;
				app.startNewGame();
			} else if (dialogType == EXIT_DIALOG) {
				dialogMode = 0;
				app.exitApp();
			} else if (dialogType == SAVE_SETTINGS_DIALOG) {
				// Commits the settings into Game, writes them to storage, restarts the game, then
				// returns to the main menu. applyPlayerSettings must run first because
				// savePlayerSettings writes Game.player1Name and Game.player2Name.
				dialogMode = 0;
				applyPlayerSettings();
				savePlayerSettings();
				app.restartGame();
				state = mainState;
			} else if (dialogType == SAVE_SCORER_DIALOG) {
				dialogMode = 0;
				applyScorerSettings();
				saveScorerSettings();
				app.restartMatch();
				state = scorerMenuState;
			} else if (dialogType == RESET_GAME_DIALOG) {
				dialogMode = 0;
				app.resetGame();
			} else if (dialogType == TOTAL_STATS_DIALOG) {
				showDialog(RESET_STATS_DIALOG, 170, 120);
			} else if (dialogType == RESET_STATS_DIALOG) {
				app.player1TotalStats.reset();
				app.player2TotalStats.reset();
				app.restartMatch();
				showDialog(TOTAL_STATS_DIALOG, 170, 190);
			}
		} else if (dialogType == HELP_DIALOG) {
			if (aAction == Canvas.UP) {
				helpScrollDirection = -1;
			} else if (aAction == Canvas.DOWN) {
				helpScrollDirection = 1;
			}
		}
	}

	/**
	 * Up and down move between rows with wrap-around, left and right cycle the option of the
	 * current row, and FIRE edits a name or advances the option.
	 */
	private void handleSettingsKey(int aAction, int aSoftKey) {
		if (aSoftKey == 1) {
			// Only changes to slots 2 to 5 need the confirmation, because saving them restarts the
			// game. Name and slot 6 changes are committed and saved without a prompt.
			if (playerSettingsChanged()) {
				showDialog(SAVE_SETTINGS_DIALOG, 170, 140);
			} else {
				state = mainState;
				applyPlayerSettings();
				savePlayerSettings();
			}
		} else if (aSoftKey == 2 || aSoftKey == 3) {
			state = mainState;
		} else if (aAction == Canvas.UP) {
			if (playerCursor == 0) {
				playerCursor = MenuStrings.settingNames.length - 1;
			} else {
				playerCursor--;
			}
		} else if (aAction == Canvas.DOWN) {
			if (playerCursor == MenuStrings.settingNames.length - 1) {
				playerCursor = 0;
			} else {
				playerCursor++;
			}
		} else if (aAction == Canvas.LEFT) {
			if (playerSettings[playerCursor] == 0) {
				playerSettings[playerCursor] = (MenuStrings.gameOptionValues[playerCursor].length - 1);
			} else {
				playerSettings[playerCursor]--;
			}
		} else if (aAction == Canvas.RIGHT) {
			if (playerSettings[playerCursor] == (MenuStrings.gameOptionValues[playerCursor].length - 1)) {
				playerSettings[playerCursor] = 0;
			} else {
				playerSettings[playerCursor]++;
			}
		} else if (aAction == Canvas.FIRE) {
			// The name rows open the shared text box, filled with the current working name; the
			// result arrives in commandAction.
			if (playerCursor == 0) {
				nameBox.setString(player1Name);
				app.display.setCurrent(nameBox);
			} else if (playerCursor == 1) {
				nameBox.setString(player2Name);
				app.display.setCurrent(nameBox);
			} else if (playerSettings[playerCursor] == (MenuStrings.gameOptionValues[playerCursor].length - 1)) {
				playerSettings[playerCursor] = 0;
			} else {
				playerSettings[playerCursor]++;
			}
		}
	}

	/**
	 * The two flags repeat the hide rules of paintScorerMenu: item 1 needs input enabled, and item
	 * 2 needs at least one dart thrown.
	 */
	private void handleScorerMenuKey(int aAction, int aSoftKey) {
		boolean resetEnabled = app.player2MatchStats.dartsThrown != 0 || app.player1MatchStats.dartsThrown != 0;
		boolean totalsEnabled = app.scorer.inputEnabled;
		if (aSoftKey == 1) {
			selectCurrent();
		} else if (aSoftKey == 2) {
			state = mainState;
		} else if (aAction == Canvas.UP) {
			// Moving up from 2 lands on 0 when item 1 is hidden; otherwise the cursor moves up
			// one, wrapping from 0 to the last item.
			scorerMenuCursor = (scorerMenuCursor == 2 && !totalsEnabled) ? 0 : (scorerMenuCursor == 0 ? MenuStrings.scorerMenuItems.length - 1 : scorerMenuCursor - 1);
			// If that lands on a hidden item 2, the cursor steps to 1, and on to 0 if 1 is hidden
			// too. For example, from 3 with no darts thrown and input enabled, the cursor ends on
			// 1.
			if (scorerMenuCursor == 2 && !resetEnabled) {
				scorerMenuCursor--;
				if (scorerMenuCursor == 1 && !totalsEnabled) scorerMenuCursor = 0;
			}
		} else if (aAction == Canvas.DOWN) {
			// Moving down mirrors this: from 0 with item 1 hidden the cursor goes to 2, and a
			// hidden item 2 is skipped to 3.
			scorerMenuCursor = (scorerMenuCursor == 0 && !totalsEnabled) ? 2 : (scorerMenuCursor == MenuStrings.scorerMenuItems.length - 1 ? 0 : scorerMenuCursor + 1);
			if (scorerMenuCursor == 2 && !resetEnabled) scorerMenuCursor++;
		} else if (aAction == Canvas.FIRE) {
			selectCurrent();
		}
	}

	/**
	 * Works like handleSettingsKey, but rows 0 and 1 are names only, so left and right leave them
	 * unchanged, and cancel returns to the scorer menu.
	 */
	private void handleScorerSettingsKey(int aAction, int aSoftKey) {
		if (aSoftKey == 1) {
			// A prompt appears only when start score, legs or starting player changed, because
			// saving those restarts the match.
			if (scorerSettingsChanged()) {
				showDialog(SAVE_SCORER_DIALOG, 170, 140);
			} else {
				state = scorerMenuState;
				applyScorerSettings();
				saveScorerSettings();
			}
		} else if (aSoftKey == 2 || aSoftKey == 3) {
			state = scorerMenuState;
		} else if (aAction == Canvas.UP) {
			if (scorerCursor == 0) {
				scorerCursor = MenuStrings.matchSettingNames.length - 1;
			} else {
				scorerCursor--;
			}
		} else if (aAction == Canvas.DOWN) {
			if (scorerCursor == MenuStrings.matchSettingNames.length - 1) {
				scorerCursor = 0;
			} else {
				scorerCursor++;
			}
		} else if (aAction == Canvas.LEFT) {
			if (scorerCursor > 1) {
                if (scorerSettings[scorerCursor] == 0) {
                    scorerSettings[scorerCursor] = (MenuStrings.matchOptionValues[scorerCursor].length - 1);
                } else {
                    scorerSettings[scorerCursor]--;
                }
			}
		} else if (aAction == Canvas.RIGHT) {
			if (scorerCursor > 1) {
                if (scorerSettings[scorerCursor] == (MenuStrings.matchOptionValues[scorerCursor].length - 1)) {
                    scorerSettings[scorerCursor] = 0;
                } else {
                    scorerSettings[scorerCursor]++;
                }
			}
		} else if (aAction == Canvas.FIRE) {
			// FIRE edits a name on rows 0 and 1, and advances the option with wrap-around on other
			// rows.
			if (scorerCursor == 0) {
				nameBox.setString(scorerPlayer1Name);
				app.display.setCurrent(nameBox);
			} else if (scorerCursor == 1) {
				nameBox.setString(scorerPlayer2Name);
				app.display.setCurrent(nameBox);
			} else {
                if (scorerSettings[scorerCursor] == (MenuStrings.matchOptionValues[scorerCursor].length - 1)) {
                    scorerSettings[scorerCursor] = 0;
                } else {
                    scorerSettings[scorerCursor]++;
                }
			}
		}
	}

	/**
	 * Same topic navigation as handleHelpKey, but backing out returns to the scorer menu.
	 */
	private void handleScorerHelpKey(int aAction, int aSoftKey) {
		if (aSoftKey == 1) {
			selectCurrent();
		} else if (aSoftKey == 2) {
			state = scorerMenuState;
		} else if (aAction == Canvas.UP) {
			scorerHelpPage = scorerHelpPage == 0 ? MenuStrings.scorerHelpTopics.length - 1 : scorerHelpPage - 1;
		} else if (aAction == Canvas.DOWN) {
			scorerHelpPage = scorerHelpPage == MenuStrings.scorerHelpTopics.length - 1 ? 0 : scorerHelpPage + 1;
		} else if (aAction == Canvas.FIRE) {
			selectCurrent();
		}
	}

    /**
     * Handles the name box: OK stores the filtered name for the row under the cursor, Cancel keeps
     * the old name, and both return the display to this canvas.
     */
    public final void commandAction(Command c, Displayable d) {
        if (d == nameBox) {
            if (c != cancelCommand) {
                // Commands other than OK and Cancel return early, leaving the text box on screen.
                if (c != okCommand) return;
                if (state == scorerSettingsState) {
                    if (scorerCursor == 0) {
                        // A name that is empty after filtering and trimming falls back to the
                        // default player label.
                        scorerPlayer1Name = sanitizeName(nameBox.getString()).trim();
                        if (scorerPlayer1Name.length() == 0) scorerPlayer1Name = "Player 1";
                    } else if (scorerCursor == 1) {
                        scorerPlayer2Name = sanitizeName(nameBox.getString()).trim();
                        if (scorerPlayer2Name.length() == 0) scorerPlayer2Name = "Player 2";
                    }
                } else if (state == settingsState) {
                    if (playerCursor == 0) {
                        player1Name = sanitizeName(nameBox.getString()).trim();
                        if (player1Name.length() == 0) player1Name = "Player 1";
                    } else if (playerCursor == 1) {
                        player2Name = sanitizeName(nameBox.getString()).trim();
                        if (player2Name.length() == 0) player2Name = "Player 2";
                    }
                }
            }
            // Leaving the text box; the canvas becomes current again whether the name was saved or
            // not.
            app.display.setCurrent(this);
        }
    }

    /**
     * Keeps only ASCII letters, digits, space and the characters . ! ( ) ' -, dropping all others;
     * for example "Al_ice#1" becomes "Alice1".
     */
    private static String sanitizeName(String aText) {
        StringBuffer f = new StringBuffer();
        for (int i = 0; i < aText.length(); i++) {
            char ch = 0;
            if ((((ch = aText.charAt(i)) >= 'A') && (ch <= 'Z')) || (((ch = aText.charAt(i)) >= 'a') && (ch <= 'z')) || (((ch = aText.charAt(i)) >= '0') && (ch <= '9')) || ch == ' ' || ch == '.' || ch == '!' || ch == '(' || ch == ')' || ch == '\'' || ch == '-') f.append((char)ch);
        }
        return f.toString();
    }

    /**
     * Stops help scrolling when the key is released; otherwise the help text keeps scrolling until
     * it reaches an end.
     */
    public final void onBackReleased() {
        helpScrollDirection = 0;
    }

	/**
	 * Carries out the action of the highlighted entry on the current screen; help screens instead
	 * load the topic text and open the help dialog.
	 */
	private void selectCurrent() {
		if (state == mainState) {
			switch (mainCursor) {
				case 0:
					// A running game is replaced only after confirmation; with no game running, a
					// new one starts at once.
					if (app.isGameStarted()) {
						showDialog(NEW_GAME_DIALOG, 170, 120);
					} else {
						app.startNewGame();
					}
					break;
				case 1:
					if (app.isGameStarted()) app.resumeGame();
					break;
				case 2:
					state = scorerMenuState;
					break;
				case 3:
					// Entering settings reloads the working values from the saved copies, so edits
					// left unsaved earlier are discarded.
					playerCursor = 0;
					for (int i = 0; i < playerSettings.length; i++) {
						playerSettings[i] = savedPlayerSettings[i];
					}
					player1Name = savedPlayer1Name;
					player2Name = savedPlayer2Name;
					state = settingsState;
					break;
				case 4:
					helpPage = 0;
					state = helpState;
					break;
				case 5:
					// If the request returns true, the app exits unless Game.ignoreExitRequest is
					// set; any exception shows the connection error dialog instead.
					try {
                        if (app.platformRequest(Game.gmgUrl)) {
							if (!Game.ignoreExitRequest) app.exitApp();
						}
					} catch (Exception ex) {
						showDialog(CONNECTION_ERROR_DIALOG, 170, 120);
					}
					break;
				case 6:
					showDialog(ABOUT_DIALOG, 170, 120);
					break;
				case 7:
					app.exitApp();
					break;
			}
		} else if (state == helpState) {
			// Loads the topic's text file by page number and wraps it to 172 pixels (helpWidth -
			// 30), then resets scrolling before the dialog opens.
			String t = readResource("/help/help" + helpPage + ".txt");
			helpLines = Game.fontThin.wrapText(t + "\n", helpWidth - 30);
			helpScroll = 0;
			helpScrollDirection = 0;
			showDialog(HELP_DIALOG, helpWidth, helpHeight);
		} else if (state == scorerHelpState) {
			String t = readResource("/help/scorer/help" + scorerHelpPage + ".txt");
			helpLines = Game.fontThin.wrapText(t + "\n", helpWidth - 30);
			helpScroll = 0;
			helpScrollDirection = 0;
			showDialog(HELP_DIALOG, helpWidth, helpHeight);
		} else if (state == scorerMenuState) {
			// Actions of the scorer menu entries, indexed as in MenuStrings.scorerMenuItems.
			switch (scorerMenuCursor) {
				case 0:
					// Resetting asks first only while scorer input is enabled; otherwise it resets
					// straight away.
					if (app.scorer.inputEnabled) {
						showDialog(RESET_GAME_DIALOG, 170, 120);
					} else {
						app.resetGame();
					}
					break;
				case 1:
					app.resetSession();
					break;
				case 2:
					showDialog(GAME_STATS_DIALOG, 170, 190);
					break;
				case 3:
					showDialog(TOTAL_STATS_DIALOG, 170, 190);
					break;
				// Entering scorer settings reloads the working values from the saved copies, in
				// the same way as case 3 of the main menu.
				case 4:
					scorerCursor = 0;
					for (int i = 0; i < scorerSettings.length; i++) {
						scorerSettings[i] = savedScorerSettings[i];
					}
					scorerPlayer1Name = savedScorerPlayer1Name;
					scorerPlayer2Name = savedScorerPlayer2Name;
					state = scorerSettingsState;
					break;
				case 5:
					scorerHelpPage = 0;
					state = scorerHelpState;
					break;
			}
		}
	}

    /**
     * Checks only slots 2 to 5; differences in names or in slot 6 do not count as a change here.
     */
    private boolean playerSettingsChanged() {
		return playerSettings[2] != savedPlayerSettings[2] || playerSettings[3] != savedPlayerSettings[3] || playerSettings[4] != savedPlayerSettings[4] || playerSettings[5] != savedPlayerSettings[5];
    }

    /**
     * Checks only slots 2 to 4, the slots that affect the match.
     */
    private boolean scorerSettingsChanged() {
        return scorerSettings[2] != savedScorerSettings[2] || scorerSettings[3] != savedScorerSettings[3] || scorerSettings[4] != savedScorerSettings[4];
    }

    /**
     * Turns the option indices into game values through gameOptionNumbers, pushes names and sound
     * settings into Game, then makes the working values the saved ones, so playerSettingsChanged
     * returns false afterwards.
     */
    private void applyPlayerSettings() {
        Game.gameMode = MenuStrings.gameOptionNumbers[2][playerSettings[2]];
        Game.legsPerGame = MenuStrings.gameOptionNumbers[3][playerSettings[3]];
        Game.playerMode = MenuStrings.gameOptionNumbers[4][playerSettings[4]];
        Game.difficulty = MenuStrings.gameOptionNumbers[5][playerSettings[5]];
        Game.player1Name = player1Name;
        Game.player2Name = player2Name;
        Game.playerNames[0] = player1Name;
        Game.playerNames[1] = player2Name;
        // A two-option sound row is an on/off toggle where index 0 means sound on; any other
        // length is treated as a list of volume levels.
        if (MenuStrings.gameOptionValues[6].length == 2) {
			Game.sfxEnabled = (playerSettings[6] == 0);
        } else {
            Game.defaultVolume = MenuStrings.gameOptionNumbers[6][playerSettings[6]];
            Game.setSoundMode(Game.defaultVolume);
        }
        for (int i = 0; i < playerSettings.length; i++) {
            savedPlayerSettings[i] = playerSettings[i];
        }
        savedPlayer1Name = player1Name;
        savedPlayer2Name = player2Name;
    }

    /**
     * Commits the working scorer settings as saved, then passes the names, start score, starting
     * player and legs per match to the scorer.
     */
    private void applyScorerSettings() {
        for (int i = 0; i < scorerSettings.length; i++) {
            savedScorerSettings[i] = scorerSettings[i];
        }
        savedScorerPlayer1Name = scorerPlayer1Name;
        savedScorerPlayer2Name = scorerPlayer2Name;
        app.scorer.setPlayerNames(scorerPlayer1Name, scorerPlayer2Name);
        app.scorer.startScore = MenuStrings.matchOptionNumbers[2][scorerSettings[2]];
        app.scorer.startingPlayer = MenuStrings.matchOptionNumbers[4][scorerSettings[4]];
        app.scorer.legsPerMatch = MenuStrings.matchOptionNumbers[3][scorerSettings[3]];
    }

    /**
     * Each record holds one int per settings slot (7 for the game, 5 for the scorer), followed by
     * two UTF names, in the order written by the save routines.
     */
    private void loadSettings() {
        try {
            if (RecordStoreUtil.recordStoreExists("darts_settings")) {
                // Loaded values fill both the working and saved arrays; the saved names are
                // updated later by the apply calls.
                DataInputStream d = new DataInputStream(new ByteArrayInputStream(RecordStoreUtil.loadRecord("darts_settings")));
                for (int i = 0; i < playerSettings.length; i++) {
                    playerSettings[i] = d.readInt();
                    savedPlayerSettings[i] = playerSettings[i];
                }
                player1Name = d.readUTF();
                player2Name = d.readUTF();
            }
            if (RecordStoreUtil.recordStoreExists("scorer_settings")) {
                DataInputStream d = new DataInputStream(new ByteArrayInputStream(RecordStoreUtil.loadRecord("scorer_settings")));
                for (int i = 0; i < scorerSettings.length; i++) {
                    scorerSettings[i] = d.readInt();
                    savedScorerSettings[i] = scorerSettings[i];
                }
                scorerPlayer1Name = d.readUTF();
                scorerPlayer2Name = d.readUTF();
            }
            // Runs even when neither record exists, so Game and the scorer receive the defaults.
            // An exception while reading skips both calls and keeps the values read so far.
            applyPlayerSettings();
            applyScorerSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the game settings record in the layout that loadSettings reads; any failure is only
     * printed.
     */
    private void savePlayerSettings() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(bytes);
            for (int i = 0; i < playerSettings.length; i++) {
                d.writeInt(playerSettings[i]);
            }
            // The names are taken from Game, not from the working fields, so applyPlayerSettings
            // must have run first for new names to be stored.
            d.writeUTF(Game.player1Name);
            d.writeUTF(Game.player2Name);
            RecordStoreUtil.saveRecord(bytes.toByteArray(), "darts_settings");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the scorer settings record from the working values in the layout that loadSettings
     * reads.
     */
    private void saveScorerSettings() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(bytes);
            for (int i = 0; i < scorerSettings.length; i++) {
                d.writeInt(scorerSettings[i]);
            }
            d.writeUTF(scorerPlayer1Name);
            d.writeUTF(scorerPlayer2Name);
            RecordStoreUtil.saveRecord(bytes.toByteArray(), "scorer_settings");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the resource content as a string, each byte read becoming one char; an absent
     * resource or a read error gives whatever was read so far, possibly empty.
     */
    private String readResource(String aFileName) {
        if (aFileName == null) return "";
        StringBuffer f = new StringBuffer();
        try {
            InputStream in = null;
            if ((in = getClass().getResourceAsStream(aFileName)) != null) {
                int ch = 0;
                while ((ch = in.read()) != -1) f.append((char)ch);
                in.close();
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        return f.toString();
    }

    /**
     * Sets the cursor only on the main or scorer menu; on other screens the call does nothing, and
     * the value is not range-checked.
     */
    public final void setCursor(int aCursor) {
        if (state == mainState) {
            mainCursor = aCursor;
        } else if (state == scorerMenuState) {
            scorerMenuCursor = aCursor;
        }
    }
}
