import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: loads the game behind the loading screen, shows the splash, then
 * the menu, and joins the menu, the dart game and the darts scorer.
 */
public final class Darts extends MIDlet implements Runnable {

    public Display display;
    public DartsScorer scorer;

    // the scorer's figures of the current match, player 1 and player 2
    public MatchStats player1MatchStats = new MatchStats();
    public MatchStats player2MatchStats = new MatchStats();

    // the scorer's totals over all matches, player 1 and player 2
    public MatchStats player1TotalStats = new MatchStats();
    public MatchStats player2TotalStats = new MatchStats();

    private DartsMenu menu;
    private DartGame dartGame;
    private SplashScreen splash;
    private RenderThread renderThread;

    protected void startApp() {
        // Cleared on every start, including the return from a pause.
        BaseCanvas.paused = false;

        // startApp runs again after each pause, so only the first call loads, on its own thread
        // while the render thread shows the loading screen.
        if (display == null) {
            display = Display.getDisplay(this);
            Game.readAppProperties(this);
            display.setCurrent(new LoadingScreen());
            renderThread = new RenderThread(display);
            renderThread.start();
            new Thread(this).start();
        }
    }

    // loads fonts, tables, images and saved data, then shows the splash
    public void run() {
        Game.loadFonts();
        DartBoardLookup.load();
        CheckoutOuts.load();
        Game.loadImages();

        scorer = new DartsScorer(this);
        scorer.bindPlayerStats(player1MatchStats, player2MatchStats);
        scorer.bindTotalStats(player1TotalStats, player2TotalStats);
        scorer.loadImages();
        menu = new DartsMenu(this);
        menu.loadImages();
        scorer.loadScores();

        dartGame = new DartGame(this);
        dartGame.loadImages();
        dartGame.loadGame();

        // Built last, so a set splash means the scorer and the game exist; destroyApp and
        // showMainMenu rely on that.
        splash = new SplashScreen(this);
        splash.loadSplash();
        display.setCurrent(splash);
    }

    protected void pauseApp() {
        BaseCanvas.paused = true;

        // Only a game on screen is paused.
        if (display.getCurrent() == dartGame) {
            dartGame.pause();
        }
    }

    protected void destroyApp(boolean unconditional) {
        // the game and the scorer hold the saved data only once the loading thread has shown the splash
        if (splash != null) {
            dartGame.saveGame();
            scorer.saveScores();
        }
        // Set before the loading thread starts, so it exists whenever startApp has run.
        renderThread.requestStop();
    }

    public void exitApp() {
        // Saves before the MIDlet reports itself destroyed.
        destroyApp(true);
        notifyDestroyed();
    }

    public void showMainMenu() {
        // The field stays set after the release, so a later exit still saves.
        splash.releaseSplash();
        display.setCurrent(menu);
    }

    // back to the menu from the game or the scorer
    public void showMenu() {
        display.setCurrent(menu);
    }

    public boolean isGameStarted() {
        return dartGame.active;
    }

    public void startNewGame() {
        dartGame.startGame();
        display.setCurrent(dartGame);
    }

    public void resumeGame() {
        display.setCurrent(dartGame);
    }

    // settings were saved: the game in progress starts again with them
    public void restartGame() {
        // With no game under way, the next startNewGame takes up the settings.
        if (dartGame.active) {
            dartGame.startGame();
        }
    }

    // a new scorer match
    public void resetGame() {
        scorer.resetMatch();
        display.setCurrent(scorer);
    }

    // back to the scorer's match in progress
    public void resetSession() {
        scorer.resumeMessage();
        display.setCurrent(scorer);
    }

    // ends the scorer's match; New Game starts the next one
    public void restartMatch() {
        scorer.resetMatch();
        // Input stays off until resetGame starts the next match.
        scorer.disableInput();
    }
}
