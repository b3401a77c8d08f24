import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Simple splash screen, shows a single image for a set amount of time, then
 * calls showMainMenu() on the registered game.
 */
public final class SplashScreen extends BaseCanvas
{
	private Darts game;
	private Image splashImage;
	private long startTime = -1;
	/**
	 * The splash stays up for 4000 ms unless a key or tap ends it first.
	 */
	private long displayMillis = 4000;
	private boolean finished = false;

	public SplashScreen(Darts game)
	{
		this.game = game;
	}

	/**
	 * Loads the splash image. After the splash has finished, call releaseSplash()
	 * to let the garbage collector take it off the heap.
	 */
	public final void loadSplash()
	{
		splashImage = loadImage("/splash.png");
	}

	/**
	 * Let the garbage collector take the splash image off the heap.
	 */
	public final void releaseSplash()
	{
		splashImage = null;
		System.gc();
	}

	public final void onUpdate(int millis)
	{
		// Starts the timer on the first update if onShown has not already set it.
		if (startTime <= 0)
		{
			startTime = System.currentTimeMillis();
			finished = false;
		}

		// finished makes showMainMenu run once per showing.
		if (!finished && (System.currentTimeMillis() - startTime) > displayMillis)
		{
			finished = true;
			game.showMainMenu();
		}
	}

	public final void onShown()
	{
		// Each time the canvas is shown, the full 4 seconds restart.
		startTime = System.currentTimeMillis();
		finished = false;
	}

	public final void paintContent(Graphics g, int width, int height)
	{
		g.setColor(0x000000); // Aa-RRGGBB
		g.fillRect(0, 0, width, height);
		Font font;

		if (splashImage != null)
		{
			// - binds tighter than >>, so this is (width - imageWidth) / 2, which centres the
			// image.
			g.drawImage(splashImage, width - splashImage.getWidth() >> 1, 0, Graphics.TOP | Graphics.LEFT);
			if (Game.fontNormal != null)
			{
				// The text sits two line heights above the bottom edge.
				Game.fontNormal.drawString(g, "Northwind Studio", (width - Game.fontNormal.stringWidth("Northwind Studio")) >> 1, height - (Game.fontNormal.lineHeight << 1));
			}
		}
		else
		{
			font = Font.getDefaultFont();
			g.setColor(0xFFFFFF);
			// Both positions parse as (a - b) >> 1, which centres the text.
			g.drawString("Loading ...", width - font.stringWidth("Loading ...") >> 1, height - font.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void onBackReleased()
	{
	}

	public final void onAction(int keyCode, int action, int softKey)
	{
		// Setting finished stops the timer from calling showMainMenu a second time.
		finished = true;
		game.showMainMenu();
	}

	public final void onPointerTap(int x, int y)
	{
		finished = true;
		game.showMainMenu();
	}
}
