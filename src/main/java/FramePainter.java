/*
 * Draws a bevelled rectangular frame whose inside is tiled with an image or filled white.
 * drawAnchoredFrame turns a Graphics anchor point into the frame's top-left corner and hands it to
 * drawFrameAt, which paints the interior first and then draws the border lines and corner pixels
 * over it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FramePainter
{
	public static void drawAnchoredFrame(Graphics g, int anchorX, int anchorY, int frameWidth, int frameHeight, int anchor, Image frameImage)
	{  
		// Anchor flags move the point to the top-left: with VCENTER, an anchorY of 100 and a
		// height of 40 give a top of 80; BOTTOM subtracts the full height, and any other vertical
		// flag leaves it unchanged.
		if ((anchor & Graphics.VCENTER) == Graphics.VCENTER)
			anchorY -= frameHeight >> 1;
		else
		    if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM)
			anchorY -= frameHeight;
		
		// Horizontal flags work the same way, HCENTER taking half the width and RIGHT all of it.
		if ((anchor & Graphics.HCENTER) == Graphics.HCENTER)
			anchorX -= frameWidth >> 1;
		else
		    if ((anchor & Graphics.RIGHT) == Graphics.RIGHT)
			anchorX -= frameWidth;
		drawFrameAt(g, anchorX, anchorY, frameWidth, frameHeight, frameImage);
	}

	// Tiles the image inside a bevelled border, or fills white when there is no image
	private static void drawFrameAt(Graphics g, int anchorX, int anchorY, int frameWidth, int frameHeight, Image frameImage)
	{  
		if (frameImage != null)
		{
			// The caller's clip is saved so it can be restored after tiling, which is clipped to
			// the interior 2 pixels in from each edge; otherwise partial tiles would spill over
			// the border and later drawing would stay clipped.
			int clipX = g.getClipX(); int clipY = g.getClipY();
			int clipW = g.getClipWidth(); int clipH = g.getClipHeight();
			g.clipRect(anchorX+2, anchorY+2, frameWidth-4, frameHeight-4);
			int imgW = frameImage.getWidth(); int imgH = frameImage.getHeight();
			// Tiles start at the interior's top-left and step by the image size until past the far
			// edge, e.g. a 96-pixel interior with 32-pixel tiles draws at offsets 0, 32 and 64.
			for (int y=anchorY+2; y<anchorY+frameHeight-2; y+=imgH) 
			    for (int x=anchorX+2; x<anchorX+frameWidth-2; x+=imgW) 
				g.drawImage(frameImage, x, y, Graphics.TOP|Graphics.LEFT);
			g.setClip(clipX, clipY, clipW, clipH);
		}
		else
		{
			g.setColor(0xFFFFFF);
			g.fillRect(anchorX+2, anchorY+2, frameWidth-4, frameHeight-4);
		}
		
		// Draw normal border
		g.setColor(0x000000);
		//TL-Tr ; TL-BL
		g.drawLine(anchorX+2, anchorY, anchorX+ frameWidth-4, anchorY);
		g.drawLine(anchorX, anchorY+2, anchorX, anchorY+frameHeight-4);
		//  Br-BL ; Br-Tr
		g.drawLine(anchorX+frameWidth-1, anchorY+3, anchorX+frameWidth-1, anchorY+frameHeight-3);
		g.drawLine(anchorX+frameWidth-2, anchorY+3, anchorX+frameWidth-2, anchorY+frameHeight-3);
		g.drawLine(anchorX+3, anchorY+frameHeight-2, anchorX+frameWidth-3, anchorY+frameHeight-2);
		g.drawLine(anchorX+3, anchorY+frameHeight-1, anchorX+frameWidth-3, anchorY+frameHeight-1);
		
		// Draw inverted border
		g.setColor(0xD9D9D9);
		g.drawLine(anchorX+2, anchorY+1, anchorX+frameWidth-4, anchorY+1);	// Top (thin)
		g.drawLine(anchorX+1, anchorY+2, anchorX+1, anchorY+frameHeight-4);
		
		g.setColor(0x777777);
		g.drawLine(anchorX+frameWidth-3, anchorY+2, anchorX+frameWidth-3, anchorY+frameHeight-4);	// Right (thick)
		g.drawLine(anchorX+3, anchorY+frameHeight-3, anchorX+frameWidth-4, anchorY+frameHeight-3);	// Bottom (thick)
		
		// Fill holes in border
		// TL
		g.setColor(0x000000);
		g.drawLine(anchorX+1, anchorY+1, anchorX+2, anchorY+1);
		g.drawLine(anchorX+1, anchorY+1, anchorX+1, anchorY+2);
		g.setColor(0xD9D9D9);
		g.drawLine(anchorX+2, anchorY+2, anchorX+2, anchorY+2);
		
		// TR
		g.setColor(0x000000);
		g.drawLine(anchorX+frameWidth-4, anchorY+1, anchorX+frameWidth-3, anchorY+1);
		g.drawLine(anchorX+frameWidth-3, anchorY+2, anchorX+frameWidth-2, anchorY+2);
	  	g.setColor(0xD9D9D9);
		g.drawLine(anchorX+frameWidth-4, anchorY+2, anchorX+frameWidth-4, anchorY+2);
		
	// BR
		g.setColor(0x000000);
	 	g.fillRect(anchorX+frameWidth-4, anchorY+frameHeight-4, 3, 3);
	 	g.setColor(0x777777);
	 	g.fillRect(anchorX+frameWidth-4, anchorY+frameHeight-4, 1, 1);
	 	
	// BL
	  	g.setColor(0x000000);
	 	g.drawLine(anchorX+1, anchorY+frameHeight-4, anchorX+1, anchorY+frameHeight-3);
	 	g.drawLine(anchorX+2, anchorY+frameHeight-3, anchorX+2, anchorY+frameHeight-2);
	  	g.setColor(0xD9D9D9);
		g.drawLine(anchorX+2, anchorY+frameHeight-4, anchorX+2, anchorY+frameHeight-4);
	}
}
