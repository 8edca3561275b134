/*
 * Checks projectile and character behaviour on an emulated device, resetting the shared static
 * board and pool before each test. Tests step projectiles with frames() and read results from an
 * offscreen 240x320 image through pixel().
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest 
{
	private Image screen;
	private Graphics g;

	@BeforeClass
	public static void startDevice ()
	{
		// Starts a headless emulated device so LCDUI images and graphics work outside a phone.
		org.microemu.app.Headless.main (new String[] {"--rms", "memory"});
	}

	// An open board of flagged cells, an empty pool and a cleared screen.
	@Before
	public void clearBoard ()
	{
		for (int i = 0; i < 100; i++)
		{
			Game.tileTypes[i] = 30;
			Game.tileFlags[i] = 1;
		}
		for (int i = 0; i < Game.projectiles.length; i++)
		{
			Game.projectiles[i].alive = false;
		}
		Game.explosionDone = false;
		screen = Image.createImage (240, 320);
		g = screen.getGraphics ();
		g.setColor (Game.BACKGROUND);
		g.fillRect (0, 0, 240, 320);
	}

	/**
	 * Updates each live slot once per frame; a projectile spawned into a later slot during the
	 * pass is updated in that same frame. Returns only the last frame's count of slots still alive
	 * after their update.
	 */
	private int frames (int p_count)
	{
		int live = 0;
		while (p_count-- > 0)
		{
			live = 0;
			for (int i = 0; i < Game.projectiles.length; i++)
			{
				if (Game.projectiles[i].alive)
				{
					Game.projectiles[i].updateAndDraw (g);
					live += Game.projectiles[i].alive ? 1 : 0;
				}
			}
		}
		return live;
	}

	private int pixel (int p_x, int p_y)
	{
		int[] rgb = new int[1];
		screen.getRGB (rgb, 0, 1, p_x, p_y, 1, 1);
		// Drops the alpha byte so results compare with plain RGB constants.
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void beamTurnsSplitsEndsAndDeflects ()
	{
		// Cell index is row * 10 + column: the beam from (0, 0) heading right meets the mirror in
		// column 2, turns down, hits cell 22 in row 2, and ends on the flag-0 cell 42 in row 4.
		Game.tileTypes[2] = 5;
		Game.tileTypes[22] = 12;
		Game.tileFlags[42] = 0;
		Game.tileTypes[66] = 11;
		Game.spawnProjectile (0, 1, 0, 0, 0, 0, 0, 0);
		Game.spawnProjectile (0, 1, 4, 6, 0, 0, 0, 0);
		Projectile beam = Game.projectiles[0], wrongWay = Game.projectiles[1];
		frames (8);
		assertEquals ("mirror turns right into down", 2, beam.dir);
		assertEquals ("a prism entered the wrong way deflects", 1, wrongWay.state);
		int count = 0;
		while (frames (1) < 3 && ++count < 20);
		int variants = 0;
		for (int i = 0; i < Game.projectiles.length; i++)
		{
			if (Game.projectiles[i].alive)
			{
				variants |= 1 << Game.projectiles[i].variant;
			}
		}
		// 14 is bits 1, 2 and 3 set.
		assertEquals ("a white beam splits into variants 1, 2 and 3", 14, variants);
		count = 0;
		while (beam.alive && ++count < 20)
		{
			frames (1);
		}
		assertFalse (beam.alive);
		assertEquals ("the beam ends in the cell of flag 0", 4, beam.cellY);
		assertEquals (0, beam.state);
	}

	@Test
	public void sparkFadesAndEndsAfterThirtyFrames ()
	{
		for (int i = 0; i < 100; i++)
		{
			Game.tileFlags[i] = 0;
		}
		// With every flag 0 and a block at cell 44, a red variant-1 beam from (3, 4) heading right
		// strikes the block.
		Game.tileTypes[44] = 0;
		Game.spawnProjectile (0, 1, 3, 4, 0, 0, 1, 0);
		Projectile spark = Game.projectiles[0];
		int count = 0;
		while (spark.state == 0 && ++count < 10)
		{
			frames (1);
		}
		int[] red = new int[30];
		for (int i = 1; i < 30; i++)
		{
			frames (1);
			// Positions are shifted right 6 bits to get pixels, and the sample is taken one pixel
			// up and left of the centre.
			red[i] = pixel ((spark.posX >> 6) - 1, (spark.posY >> 6) - 1) >> 16;
			assertTrue ("alive before 30 frames", spark.alive);
		}
		frames (1);
		assertFalse ("gone after 30 frames", spark.alive);
		assertTrue ("flies back from the block", spark.posX >> 6 < 96);
		assertTrue (red[1] > red[15] && red[15] > Game.BACKGROUND >> 16);
		assertEquals (Game.BACKGROUND >> 16, red[29]);

		// The spark of a beam that leaves by the left edge is not ended at once by the flagged cell beside it.
		Game.tileFlags[0] = 1;
		Game.spawnProjectile (0, 1, 0, 0, 1, 0, 0, 0);
		count = 0;
		while (spark.state == 0 && ++count < 10)
		{
			frames (1);
		}
		frames (1);
		assertTrue ("a spark off the left edge lives on", spark.alive);
	}

	@Test
	public void explosionAndDriftingKindsEnd ()
	{
		// Kind 5 lasts exactly 30 frames and sets explosionDone when it ends.
		Game.spawnProjectile (5, 1, 120, 160, 0, 0, 0, 0);
		frames (29);
		assertFalse (Game.explosionDone);
		assertEquals (0, frames (1));
		assertTrue (Game.explosionDone);

		// Kind 6 starts at y 300 heading 270 and must stay at or above y 336 until it dies.
		Game.spawnProjectile (6, 1, 120, 300, 270, 0, 0, 0);
		Projectile drifting = Game.projectiles[0];
		int count = 0;
		while (drifting.alive && ++count < 100)
		{
			assertTrue (drifting.posY >> 6 <= 336);
			frames (1);
		}
		assertTrue (drifting.posY >> 6 > 336);
	}

	@Test
	public void characterCyclesFramesAndDrawsOverlay ()
	{
		SpriteAnimation character = new SpriteAnimation ();
		character.posX = 120;
		character.posY = 160;
		character.setAnimation (0);
		// Each frame index holds for 11 calls, giving 22, 23, 24, 23, 22.
		int[] expected = {22, 23, 24, 23, 22};
		for (int i = 0; i < 45; i++)
		{
			assertEquals (expected[i / 11], character.frame);
			character.draw (g);
		}
		int overlayY = 160 + Game.overlayOffsets[0];
		assertEquals (Game.BACKGROUND, pixel (120, overlayY));
		character.setAnimation (3);
		character.draw (g);
		// Mutable images are created white, so the blank overlay shows as white 16 pixels above
		// the centre.
		assertEquals (0xFFFFFF, pixel (120, overlayY));
	}
}
