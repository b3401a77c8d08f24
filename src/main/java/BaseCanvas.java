import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Abstract base for full-screen canvases. Its final key, pointer, show/hide and paint handlers
 * turn platform events into the overridable on* events.
 */
public abstract class BaseCanvas extends Canvas
{
	public static boolean invertSoftKeys = false;
	public static boolean soundOn = false;
	public static boolean paused = false;

	// Common key codes - less left/right & clear, do not have a definatively identifiable label besides by their code
	public final static int[] leftSoftKeys = {-6, -21, -202, 21};
	public final static int[] rightSoftKeys = {-7, -22, -203, 22};
	public final static int[] menuKeys = {-11};
	public final static int[] clearKeys = {-8, -204};
	
	public boolean painted = false;
	public boolean visible = false;
	/**
	 * Screen size is static, so it is shared by every canvas. Each new canvas overwrites it, and
	 * paint can enlarge it.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	public BaseCanvas()
	{
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
	}

	// Final to manage events across canvas
	public final void showNotify()
	{
		// onShown fires only on a change from hidden to shown, while onHidden fires on every hide.
		if (!visible)
			onShown(); // Only when not already visible
		
		visible = true;
	}

	public final void hideNotify()
	{
		visible = false;
		onHidden();
	}

    public final void paint(Graphics g)
    {
	// Workaround to height of canvas being set immediately after creation
	if (getHeight() > screenHeight)
	{
		// The size is refreshed only when the height has grown, so a later smaller height keeps
		// the old size.
		screenWidth = getWidth();
		screenHeight = getHeight();
	}
	paintContent(g, screenWidth, screenHeight);
	painted = true;
    } 

	// Event, called when the canvas is shown.
	public void onShown()
	{
	}

	// Event, called when the canvas loses the screen to something else like a phone
	// call.
	public void onHidden()
	{
	}

	public abstract void paintContent(Graphics g, int width, int height);

	public void onUpdate(int elapsedMillis)
	{
	}

	public void onAction(int keyCode, int action, int softKey)
	{
	}

	public void onBackReleased()
	{
	}

	// Pointer pressed above the soft key area
	public void onPointerTap(int x, int y)
	{
	}

	public final void pointerPressed(int x, int y)
	{
	// 0== main screen, action pressed, 1=softkeyleft, 2=softkey right
	    if ( y > screenHeight - 20) {
		// Taps below screenHeight - 20 count as soft keys: left half gives 1 and right half gives
		// 2. x = 0 fails the first test and counts as right.
		if ( x > 0 && x < (screenWidth >> 1) )
		    onAction(0,0,1); // LH tapped
		else
		    onAction(0,0,2); // RH tapped
	    } else
		{
			onPointerTap(x,y);
		}
	}

	public final void pointerReleased(int x, int y)
	{
	// 0== main screen, action pressed, 1=softkeyleft, 2=softkey right
	    if ( y > screenHeight - 20) {
		if ( x > 0 && x < (screenWidth >> 1) )
	    	{
			// LH Tapped
	    	}
		else	
	    	{
			// RH Tapped
	    	}
	    	// Every release in the bottom strip calls onBackReleased, whichever side was tapped.
	    	onBackReleased();
	} 
	}

	/*
	 * Key input events. Number keys are mapped to directions and fire, other keys
	 * are checked against the soft, menu and clear key codes.
	 */

	public final void keyPressed(int key)
	{
		handleKey(key, true);
	}

	public final void keyReleased(int key)
	{
		handleKey(key, false);
	}

	private final void handleKey(int key, boolean pressed)
	{
		int gameAction = 0;
		int softKey = 0;

		try
		{
			// If getGameAction throws for this code, gameAction stays 0.
			gameAction = getGameAction(key);
		}
		catch (Exception e)
		{
			// No game action for this key
		}

		// Fixed game actions for the number keys, whatever the platform reports
		switch (key)
		{
			case KEY_NUM2:
				gameAction = UP;
				break;
			case KEY_NUM8:
				gameAction = DOWN;
				break;
			case KEY_NUM4:
				gameAction = LEFT;
				break;
			case KEY_NUM6:
				gameAction = RIGHT;
				break;
			case KEY_NUM5:
				gameAction = FIRE;
				break;
		}

		// Direction actions skip soft-key matching, so softKey stays 0 for them.
		if (gameAction == UP || gameAction == DOWN || gameAction == LEFT || gameAction == RIGHT)
		{

		}
		else
		{
			// Left soft key
			for (int i = 0; i < leftSoftKeys.length; i++)
				if (key == leftSoftKeys[i])
				{
					// invertSoftKeys swaps the reported soft keys: left gives 2 and right gives 1.
					softKey = invertSoftKeys ? 2 : 1;
				}

			// Right soft key
			for (int i = 0; i < rightSoftKeys.length; i++)
				if (key == rightSoftKeys[i])
				{
					softKey = invertSoftKeys ? 1 : 2;
				}

			// Menu key
			for (int i = 0; i < menuKeys.length; i++)
				if (key == menuKeys[i])
				{
					softKey = 3;
				}

			// Clear key
			for (int i = 0; i < clearKeys.length; i++)
				if (key == clearKeys[i])
				{
					softKey = 4;
				}

		}
		// A release never passes the key, so releasing any key calls onBackReleased.
		if (pressed)
			onAction(key, gameAction, softKey);
		else
			onBackReleased();
	}

	/**
	 * Returns null when the image cannot be created, and callers must check for it.
	 */
	public static final Image loadImage(String path)
	{
		try
		{
			return Image.createImage(path);
		}
		catch (Exception ex)
		{
			System.out.println("WARNING: Unable to load image: " + path);
			return null;
		}
	}

	public static final void drawLeft(Graphics g, String text, BitmapFont font)
	{
		// Draws 3 pixels in from the left edge and 1 pixel above the bottom.
		font.drawString(g, text, 3, screenHeight - font.lineHeight - 1);
	}

	public static final void drawRight(Graphics g, String text, BitmapFont font)
	{
		font.drawString(g, text, screenWidth - 3 - font.stringWidth(text), screenHeight - font.lineHeight - 1);
	}
}
