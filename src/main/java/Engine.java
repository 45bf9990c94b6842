import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * What the game's parts share: one random source, the screen size set from the canvas at start,
 * and the anchor that every image is drawn with.
 */
public class Engine {
	public static Random rand = new Random();
	public static int screenWidth, screenHeight;
	public static final int anchor = Graphics.TOP | Graphics.LEFT;
}
