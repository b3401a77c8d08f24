/*
 * Holds settings and shared resources for the whole process in static fields, with helpers that
 * load and free them. Fonts and images are loaded into these fields, and unloadImages clears the
 * images. readAppProperties overrides the link and exit settings from application descriptor
 * attributes. The sound helpers create one SoundPlayer on first need and route play, cache and
 * volume requests through it. Other classes read these fields directly; TurnHistory, for example,
 * reads gameMode and legsPerGame when it starts a match.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Game {

    public static boolean singleMeshImage = true;
    public static boolean instantDialogs = true;
    /**
     * Overridden by the Sprite-GMG-URL attribute. Any value other than disable turns the link on
     * and replaces gmgUrl.
     */
    public static boolean gmgUrlEnabled = false;
    public static String gmgUrl = "http://www.moregames.example";
    public static String gmgLabel = "Play More Games";
    /**
     * Set only by an attribute value of exactly true or false, ignoring case and surrounding
     * spaces. Any other value leaves it unchanged.
     */
    public static boolean ignoreExitRequest = false;

    public static BitmapFont fontNormal;
    public static BitmapFont fontDisabled;
    public static BitmapFont fontThin;


    public static Image menuBackground;
    public static Image meshAlphaImage;
    public static Image scrollerImage;
    public static boolean sfxEnabled = true;

    // for sound
    public static int defaultVolume = 100;

    /**
     * Created on first need by the play, cache or setSoundMode paths and reused after that.
     */
    public static SoundPlayer soundPlayer = null;
    public static String soundExtension = "amr";
    public static String soundMimeType = "audio/amr";
    /**
     * Joined with the name and the extension, so playSound with the name hit plays
     * /sounds/hit.amr.
     */
    public static String soundPath = "/sounds/";

    public static boolean musicEnabled = true;

    public static String pixelFolder = "/8bit";

    public static int difficulty = 1;

    /**
     * TurnHistory reads this to pick the starting score. There, 666 and 667 are the clock modes.
     */
    public static int gameMode = 501;
    public static int playerMode = 0;
    /**
     * TurnHistory copies this when a match starts, and a side must win more than half of it to
     * take the match.
     */
    public static int legsPerGame = 5;

    public static String player1Name = "Player 1";
    public static String player2Name = "Player 2";
    /**
     * Built from the two name strings when the class loads. Later assignments to player1Name or
     * player2Name do not change this array.
     */
    public static String[] playerNames = new String[] { player1Name, player2Name };


    public static void loadFonts() {
        fontNormal = new BitmapFont("/fonts/komik_12pt");
        fontThin = new BitmapFont("/fonts/komik_thin_black_11pt");
    }

    /**
     * fontDisabled is created here rather than in loadFonts, so it follows the image lifecycle and
     * unloadImages releases it.
     */
    public static void loadImages() {
        fontDisabled = new BitmapFont("/fonts/komik_disabled_12pt");
        menuBackground = BaseCanvas.loadImage("/menubg.png");
        scrollerImage = BaseCanvas.loadImage("/scroller.png");
        BaseCanvas.loadImage("/scroll.png");
        meshAlphaImage = BaseCanvas.loadImage("/mesh_alpha4.png");
    }

    /**
     * Drops the references so the garbage collector can reclaim them. The fonts created by
     * loadFonts are kept.
     */
    public static void unloadImages() {
        menuBackground = null;
        if (fontDisabled != null) {
            fontDisabled.release();
        }

        fontDisabled = null;
        scrollerImage = null;
        meshAlphaImage = null;
        System.gc();
    }

    /**
     * This method reads supported properties from the JAD file. You can add more
     * as you need to. The JAD tags are prepended with "Sprite-" to avoid conflict
     * with standard or other custom tags.
     *
     * @param midlet the MIDlet whose application properties are read
     */
    public static void readAppProperties(MIDlet midlet) {
        // An exception keeps the settings already applied, and the rest stay at their previous
        // values.
        try {
            String value;

            // reads the custom tag named Sprite-GMG-URL
            if ((value = midlet.getAppProperty("Sprite-GMG-URL")) != null) {
                // The value is trimmed before the comparison, so disable with surrounding spaces
                // still turns the link off. The stored URL is the trimmed value.
                if ((value = value.trim()).equals("disable")) {
                    gmgUrlEnabled = false;
                } else {
                    gmgUrlEnabled = true;
                    gmgUrl = value;
                }
            }

            // reads the custom tag named Sprite-GMG-IgnoreExitRequest
            if ((value = midlet.getAppProperty("Sprite-GMG-IgnoreExitRequest")) != null) {
                value = value.toLowerCase().trim();

                if (value.equals("true")) {
                    ignoreExitRequest = true;
                } else if (value.equals("false")) {
                    ignoreExitRequest = false;
                }
            }

            // reads the custom tag named Sprite-GMG-Label
            if ((value = midlet.getAppProperty("Sprite-GMG-Label")) != null) {
                gmgLabel = value.trim();
            }

            // reads the custom tag named Sprite-SelectCommandOnLists
            value = midlet.getAppProperty("Sprite-SelectCommandOnLists");

        }
        catch (Exception ex) {}
    }

    /**
     * Reads contents of a given text resource file and returns the lines.
     *
     * @param resource Resource to read
     * @return String[] representing the lines of the text resource.
     */
    public static String[] readLines(String resource) {
        // Each byte read becomes one char, with no character decoding.
        StringBuffer data = new StringBuffer();

        try {
            // A missing resource gives a null stream and nothing is appended. A read failure keeps
            // whatever was read before it.
            InputStream in = resource.getClass().getResourceAsStream(resource);

            if (in != null) {
                int c = 0;

                while ((c = in.read()) != -1) {
                    data.append((char)c);
                }

                in.close();
            }
        } catch (Exception e) {
            System.out.println("WARNING: Unable to load " + resource);
        }

        return BitmapFont.split("\n", data.toString());
    }

    public static void playSound(String name) {
        playSoundFile(name + "." + soundExtension, soundMimeType, 1);
    }

    private static void playSoundFile(String path, String mimeType, int repeat) {
        // Both flags must be on. setSoundMode changes only sfxEnabled, so musicEnabled false also
        // silences effects.
        if (!sfxEnabled || !musicEnabled) {
            return;
        }

        try {
            if (soundPlayer == null) {
                soundPlayer = new SoundPlayer();
            }

            System.out.println("Playing " + soundPath + path + " (" + mimeType + ")");
            soundPlayer.play(soundPath + path, mimeType, repeat);
        } catch (Exception e) {
            System.out.println("Unable to play " + path);
        }
    }

    public static void cacheSound(String name) {
        cacheSoundFile(name + "." + soundExtension, soundMimeType, 1);
    }

    private static void cacheSoundFile(String path, String mimeType, int repeat) {
        if (!sfxEnabled || !musicEnabled) {
            return;
        }

        try {
            if (soundPlayer == null) {
                soundPlayer = new SoundPlayer();
            }
            soundPlayer.cache(soundPath + path, mimeType, repeat);
        } catch (Exception e) {
            System.out.println("Unable to cache " + path);
        }
    }

    /**
     * Mode 0 turns sound off. Any other value turns it on and is passed to setVolume, so one
     * number acts as both switch and volume; for example, 60 enables sound at volume 60.
     */
    public static void setSoundMode(int mode) {
        if (mode == 0) {
            sfxEnabled = false;
            if (soundPlayer == null) {
                soundPlayer = new SoundPlayer();
            }
            // The player is created even when disabling, so its enabled flag holds the setting for
            // later calls.
            soundPlayer.enabled = false;
        }
        else {
            sfxEnabled = true;
            if (soundPlayer == null) {
                soundPlayer = new SoundPlayer();
            }
            soundPlayer.enabled = true;
            soundPlayer.setVolume(mode);
        }
    }

}
