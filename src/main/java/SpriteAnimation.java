/*
 * Plays a looping sprite animation at a fixed position, with an optional effect overlay.
 * setAnimation picks the frame table, and draw, called once per frame, renders the animation and
 * advances it.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteAnimation 
{
	public int posX, posY, spriteSet, overlay;
	public int frame, frameTime, frameIndex, overlayFrame;
	public int kind;

	// pairs of (frame, duration) per animation kind
	public static final byte[][] FRAMES = 
	{
		new byte[] {22,10,23,10,24,10,23,10},
		new byte[] {27,10,28,10,29,10,30,10},
		new byte[] {25,2,26,2},
	};
	
	public final void draw (Graphics g)
	{
		Game.drawFrame (g, Game.sprites, frame + 9 * spriteSet, posX, posY, 0, 0);
		// Each frame stays on screen for its duration plus one call, then the index wraps.
		if (--frameTime < 0)
		{
			frameIndex ++;
			if (frameIndex >= FRAMES[kind].length >> 1)
			{
				frameIndex = 0;
			}
			frame = FRAMES[kind][frameIndex << 1];
			frameTime = FRAMES[kind][(frameIndex << 1) + 1];
		}
		if (overlay > 0)
		{
			Game.drawFrame (g, Game.effects, 2, posX, posY, Game.overlayOffsets[overlayFrame], overlay == 1 ? spriteSet : overlay - 2);
		}
	}
	
	public final void setAnimation (int p_kind)
	{
		kind = overlay = p_kind;
		frameIndex = 0;
		// Kinds above 2 reuse table 2, but overlay keeps the raw kind.
		if (kind > 2) kind = 2;
		frame = FRAMES[kind][0];
		frameTime = FRAMES[kind][1];
	}
}
