/*
 * Paints a full black frame with the white text Loading ... centred, halving the spare width and
 * height by a one-bit right shift.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends BaseCanvas {

    public final void paintContent(Graphics g, int w, int h) {
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        Font font = Font.getDefaultFont();
        g.setColor(0xffffff);
        g.drawString("Loading ...", (w - font.stringWidth("Loading ...")) >> 1, (h - font.getHeight()) >> 1,
                     Graphics.TOP | Graphics.LEFT);
    }
}
