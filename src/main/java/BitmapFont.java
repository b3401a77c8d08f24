import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A font drawn from a strip of glyph images, path + ".png". The file path + ".dat"
 * holds the first character, the number of glyphs, the line height and the width
 * of each glyph, one byte each; the glyphs stand side by side in the strip.
 */
public class BitmapFont {

    public int lineHeight = 0;

    private Image glyphs;
    private int firstChar = 0;
    private int[] offsets = new int[1]; // x of each glyph in the strip, then its end

    public BitmapFont(String path) {
        try {
            glyphs = Image.createImage(path + ".png");
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path + ".dat"));
            firstChar = in.read();
            offsets = new int[in.read() + 1];
            lineHeight = in.read();

            for (int i = 1; i < offsets.length; i++) {
                offsets[i] = offsets[i - 1] + in.read();
            }

            in.close();
        } catch (Exception e) {
            System.out.println("WARNING: Unable to load font " + path);
        }
    }

    public void release() {
        glyphs = null;
    }

    public void drawString(Graphics g, String text, int x, int y) {
        for (int i = 0; i < text.length(); i++) {
            int glyph = text.charAt(i) - firstChar;

            if (glyph >= 0 && glyph < offsets.length - 1) {
                int width = offsets[glyph + 1] - offsets[glyph];
                g.drawRegion(glyphs, offsets[glyph], 0, width, lineHeight, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
                x += width;
            }
        }
    }

    // draws the text centred across the given width
    public void drawAligned(Graphics g, String text, int width, int y) {
        drawString(g, text, (width - stringWidth(text)) >> 1, y);
    }

    public int stringWidth(String text) {
        int width = 0;

        for (int i = 0; i < text.length(); i++) {
            int glyph = text.charAt(i) - firstChar;

            if (glyph >= 0 && glyph < offsets.length - 1) {
                width += offsets[glyph + 1] - offsets[glyph];
            }
        }

        return width;
    }

    /**
     * Breaks the text into lines at each "\n", and between words where a line
     * would be wider than the given width. Empty lines are kept.
     */
    public String[] wrapText(String text, int width) {
        Vector lines = new Vector();
        String[] paragraphs = split("\n", text);

        for (int p = 0; p < paragraphs.length; p++) {
            String[] words = split(" ", paragraphs[p]);
            String line = words[0];

            for (int w = 1; w < words.length; w++) {
                if (stringWidth(line + " " + words[w]) > width) {
                    lines.addElement(line);
                    line = words[w];
                } else {
                    line = line + " " + words[w];
                }
            }

            lines.addElement(line);
        }

        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    // the pieces of the text between the separators, empty pieces included
    public static String[] split(String separator, String text) {
        Vector pieces = new Vector();
        int start = 0;
        int end;

        while ((end = text.indexOf(separator, start)) != -1) {
            pieces.addElement(text.substring(start, end));
            start = end + separator.length();
        }

        pieces.addElement(text.substring(start));

        String[] result = new String[pieces.size()];
        pieces.copyInto(result);
        return result;
    }
}
