/*
 * Shared helpers for grid stepping, random numbers and degree-based fixed-point trigonometry.
 */
import java.util.Random;

public final class Util 
{
	// (dx, dy) per direction: 0 right, 1 left, 2 down, 3 up; y grows downward.
	public static final int[] directionOffsets = {1, 0, -1, 0, 0, 1, 0, -1};

	private static final Random random = new Random ();

	public static final int random (int p_range)
	{
		return random.nextInt (p_range);
	}

	public static final int normalizeAngle (int p_degrees)
	{
		// The second modulo lifts negative results into 0..359, e.g. -90 gives 270.
		return (p_degrees % 360 + 360) % 360;
	}

	// fixed-point with 8 fractional bits.
	public static final int sin (int p_degrees)
	{
		// Adding 0.5 before floor rounds to nearest: 90 degrees gives 256, 30 gives 128.
		return (int) Math.floor (Math.sin (Math.toRadians (p_degrees)) * 256 + 0.5);
	}

	public static final int cos (int p_degrees)
	{
		// Cosine is sine shifted by a quarter turn.
		return sin (p_degrees + 90);
	}
}
