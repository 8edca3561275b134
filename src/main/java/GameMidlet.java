/*
 * Shows the game canvas and starts its loop thread on the first startApp only, so a resume never
 * starts a second loop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet 
{
	private Game game;

	protected final void startApp ()
	{
		if (game == null)
		{
			game = new Game ();
			Display.getDisplay (this).setCurrent (game);
			new Thread (game).start ();
		}
	}

	protected final void pauseApp ()
	{
	}

	protected final void destroyApp (boolean p_unconditional)
	{
	}
}
