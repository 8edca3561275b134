/*
 * Runs a full-screen canvas loop that every 50 ms clears to the background, lets each live slot of
 * a fixed projectile pool update and draw itself, draws four characters on top, then flushes the
 * buffer. The level grid, lookup tables, pool and images are static and public, so projectile code
 * and tests share them directly. Digit keys 0 to 7 fill free pool slots through spawnProjectile,
 * while the loop runs on the thread GameMidlet starts.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class Game extends GameCanvas implements Runnable
{
	// The level: 0 block, 4 and 5 mirrors, 8 filter, 10 prism, 16 T-splitter, 24 redirector,
	// 30 open; the beam starts in column 0 of row 1 heading right.
	public static byte[] tileTypes = 
	{
		30, 30, 30, 30, 30, 30, 30, 30, 30, 30,
		30, 30, 10, 30,  5, 30, 30, 30, 30, 30,
		30, 30, 30, 30, 30, 30, 30, 30, 30, 30,
		30, 30, 30, 30,  8, 30, 30, 30, 30, 30,
		30, 30, 30, 30, 30, 30, 30, 30, 30, 30,
		30, 30, 30, 30, 16, 30, 24, 30, 30, 30,
		30, 30, 30, 30, 30, 30, 30, 30, 30, 30,
		30, 30, 30, 30, 30, 30,  0, 30, 30, 30,
		30, 30,  4, 30, 30, 30, 30, 30, 30, 30,
		30, 30, 30, 30, 30, 30, 30, 30, 30, 30,
	};
	// 0 ends a beam that enters the cell.
	public static byte[] tileFlags = 
	{
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
		1, 0, 1, 1, 1, 1, 1, 1, 1, 1,
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
		1, 1, 1, 1, 1, 1, 0, 1, 1, 1,
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
	};
	/**
	 * Grid cell and direction index, not pixels and degrees; only the kind-0 spawn in keyPressed
	 * uses them.
	 */
	private static final int SOURCE_COLUMN = 0, SOURCE_ROW = 1, SOURCE_DIRECTION = 0;

	// [dir] for tile 4 ('/'), [4 + dir] for tile 5 ('\').
	public static final int[] mirrorDirections = {3, 2, 1, 0, 2, 3, 0, 1};
	// per dir: the beam's own dir and variant, then dir and variant of each spawned beam.
	public static final int[][] splitDirections = 
	{
		{0, 1, 3, 2, 2, 3},
		{1, 1, 2, 2, 3, 3},
		{2, 1, 0, 2, 1, 3},
		{3, 1, 1, 2, 0, 3},
	};
	public static final int[] colors = {0xFFFFFF, 0xFF4040, 0x40FF40, 0x4040FF};
	public static final int[] deflectedVariant = {0, 1, 2, 3};
	public static final int[] overlayOffsets = {-16};
	// The screen is cleared to this colour, and sparks fade toward it.
	public static final int BACKGROUND = 0x060321;
	public static int offsetX = 0, offsetY = 0;
	public static boolean explosionDone;

	/**
	 * The pool never grows; slots are reused through their alive flag, so a spawn with no free
	 * slot is dropped.
	 */
	public static final Projectile[] projectiles = new Projectile[64];
	// Blank placeholder art.
	public static final Image[] effects = new Image[37], sprites = new Image[61];

	/**
	 * Every slot is built once here, so pool entries are never null, and the first 37 indices also
	 * get an 8x8 effect image.
	 */
	static
	{
		for (int i = 0; i < projectiles.length; i++)
		{
			projectiles[i] = new Projectile ();
		}
		for (int i = 0; i < sprites.length; i++)
		{
			sprites[i] = Image.createImage (16, 16);
			if (i < effects.length)
			{
				effects[i] = Image.createImage (8, 8);
			}
		}
	}

	private final SpriteAnimation[] characters = new SpriteAnimation[4];

	public Game ()
	{
		// Passing false keeps key events delivered to keyPressed.
		super (false);
		setFullScreenMode (true);
		for (int i = 0; i < characters.length; i++)
		{
			characters[i] = new SpriteAnimation ();
			characters[i].spriteSet = i;
			characters[i].posX = 30 + i * 60;
			characters[i].posY = 304;
			characters[i].setAnimation (i);
		}
	}

	/**
	 * Scans for dead slots and fills up to p_count of them, advancing direction and variant after
	 * each spawn, e.g. count 3, direction 0, step 1 gives directions 0, 1 and 2. Kind 0 is placed
	 * on the grid with its variant, other kinds launch with only a direction. If fewer slots are
	 * free, fewer are spawned.
	 */
	public static final void spawnProjectile (int p_kind, int p_count, int p_x, int p_y, int p_direction, int p_directionStep, int p_variant, int p_variantStep)
	{
		for (int i = 0; i < projectiles.length && p_count > 0; i++)
		{
			if (!projectiles[i].alive)
			{
				if (p_kind == 0)
				{
					projectiles[i].spawnOnGrid (p_kind, p_x, p_y, p_direction, p_variant);
				}
				else
				{
					projectiles[i].launch (p_kind, p_x, p_y, p_direction);
				}
				p_direction += p_directionStep;
				p_variant += p_variantStep;
				p_count--;
			}
		}
	}

	// colors [p_colour] mixed toward the RGB p_target by p_step / p_steps.
	public static final int blendColor (int p_colour, int p_target, int p_step, int p_steps)
	{
		int result = 0;
		for (int shift = 0; shift < 24; shift += 8)
		{
			int from = colors[p_colour] >> shift & 255;
			// Shift binds looser than + and *, so each channel is blended, then moved back into
			// place. Example: colors[1] toward BACKGROUND at 15 of 30 gives red 255 + (6 - 255) *
			// 15 / 30 = 131. p_step must stay within 0..p_steps to keep each channel in 0..255.
			result |= from + ((p_target >> shift & 255) - from) * p_step / p_steps << shift;
		}
		return result;
	}

	public static final void drawFrame (Graphics g, Image[] p_images, int p_index, int p_x, int p_y, int p_offsetY, int p_indexOffset)
	{
		// Anchor 3 is HCENTER | VCENTER, so p_x, p_y is the image centre.
		g.drawImage (p_images[p_index + p_indexOffset], p_x, p_y + p_offsetY, 3);
	}

	public final void run ()
	{
		Graphics g = getGraphics ();
		while (true)
		{
			g.setColor (BACKGROUND);
			g.fillRect (0, 0, getWidth (), getHeight ());
			// Projectiles are drawn before characters, so characters cover them.
			for (int i = 0; i < projectiles.length; i++)
			{
				if (projectiles[i].alive)
				{
					projectiles[i].updateAndDraw (g);
				}
			}
			for (int i = 0; i < characters.length; i++)
			{
				characters[i].draw (g);
			}
			flushGraphics ();
			try
			{
				Thread.sleep (50);
			}
			catch (InterruptedException e)
			{
				// An interrupt is the only way out of the loop.
				return;
			}
		}
	}

	protected final void keyPressed (int p_keyCode)
	{
		// Subtracting KEY_NUM0 maps digit keys to kinds; any other key lands outside 0..7 and is
		// ignored.
		int kind = p_keyCode - KEY_NUM0;
		if (kind == 0)
		{
			spawnProjectile (0, 1, SOURCE_COLUMN, SOURCE_ROW, SOURCE_DIRECTION, 0, 0, 0);
		}
		else if (kind >= 1 && kind <= 7)
		{
			// 1 to 5 from the middle of the board, 6 and 7 from the top heading down.
			spawnProjectile (kind, 1, 120, kind < 6 ? 160 : 0, kind < 6 ? 90 : 270, 0, 0, 0);
		}
	}
}
