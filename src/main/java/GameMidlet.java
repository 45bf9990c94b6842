import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: one GameScreen, made current, with its loop running.
 */
public class GameMidlet extends MIDlet {
	public static GameScreen screen;

	public void startApp() {
		if(screen == null) {
			screen = new GameScreen(this);
			screen.start();
		}
		Display.getDisplay(this).setCurrent(screen);
	}

	public void pauseApp() {
		screen.music.stop();
	}

	public void destroyApp(boolean unconditional) {
		screen.running = false;
		screen.music.close();
		screen.hit.close();
	}
}
