import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The game's one screen. The player stands in the middle with enemies around it, and the loop runs
 * on its own thread at about 20 ticks a second. No art exists, so every image is a blank
 * placeholder made at start.
 */
public class GameScreen extends Canvas implements Runnable, CommandListener {

	public static int[] savedStats = {0, 1, 0};	// score, level, kills
	public static ScriptLoader scriptLoader = new ScriptLoader();
	public static int[] flags = {1};	// flags[0] is the sound setting
	public static int screenState;	// 11 while the game is played
	public static Actor player;
	public static Image[] rainImages = new Image[2];
	public static Image mapBuffer;
	public static int[] effectWidths = {0, 0, 4, 6, 0, 8, 4};

	public Vector sprites = new Vector();
	public Vector effects = new Vector();
	ParticleEffect weather = new ParticleEffect(20);
	SoundPlayer music, hit;
	PageDownloader downloader;
	String uploadStatus = "";
	boolean running;
	GameMidlet midlet;

	Command soundCommand = new Command("Sound", Command.SCREEN, 1);
	Command submitCommand = new Command("Submit", Command.SCREEN, 2);
	Command exitCommand = new Command("Exit", Command.EXIT, 3);

	public GameScreen(GameMidlet midlet) {
		this.midlet = midlet;
		Engine.screenWidth = getWidth();
		Engine.screenHeight = getHeight();

		// ParticleEffect.paint indexes four rotation blocks of frames for each kind from 2 to 7.
		int[] frameCounts = {8, 12, 2, 16, 8, 8};
		Image blank = Image.createImage(4, 4);
		for(int k = 0; k < 6; k++) {
			ParticleEffect.frameCache[k] = new Image[frameCounts[k]];
			for(int f = 0; f < frameCounts[k]; f++)
				ParticleEffect.frameCache[k][f] = blank;
		}
		rainImages[0] = Image.createImage(1, 4);
		rainImages[1] = Image.createImage(1, 6);
		mapBuffer = Image.createImage(Engine.screenWidth, Engine.screenHeight);
		Graphics g = mapBuffer.getGraphics();
		g.setColor(0x305020);
		g.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight);

		player = new Actor(1, Engine.screenWidth / 2, Engine.screenHeight / 2 + 10, 100, 0, 2);
		player.strength = 45;
		player.hitChance = 90;
		sprites.addElement(player);
		// Shots leave from the feet, so the enemies left and right stand a little lower.
		addEnemy(0, -50, 3);
		addEnemy(0, 60, 2);
		addEnemy(-60, 14, 6);
		addEnemy(60, 14, 7);
		addEnemy(30, 36, 5);	// inside the 40 pixel orbit of kind 5

		music = new SoundPlayer("/music.mid", SoundPlayer.MIME_MIDI);
		hit = new SoundPlayer("/hit.wav", SoundPlayer.MIME_WAV);

		addCommand(soundCommand);
		addCommand(submitCommand);
		addCommand(exitCommand);
		setCommandListener(this);
	}

	void addEnemy(int offX, int offY, int attackType) {
		Actor a = new Actor(0, player.posX + offX, player.posY + offY, 30, 20, attackType);
		a.reward = 50;
		sprites.addElement(a);
	}

	public void start() {
		screenState = 11;
		running = true;
		music.play(true);
		new Thread(this).start();
	}

	public void run() {
		while(running) {
			synchronized(this) {
				for(int i = 0; i < effects.size(); i++) {
					ParticleEffect e = (ParticleEffect)effects.elementAt(i);
					e.update();
					if(e.finished)
						effects.removeElementAt(i--);
				}
				weather.step();
			}
			repaint();
			try {
				Thread.sleep(50);
			} catch(InterruptedException e) {}
		}
	}

	protected synchronized void paint(Graphics g) {
		g.drawImage(mapBuffer, 0, 0, Engine.anchor);

		for(int i = 0; i < sprites.size(); i++) {
			Actor a = (Actor)sprites.elementAt(i);
			g.setColor(a.team == 1 ? 0x4060FF : 0xE03020);
			g.fillRect(a.posX - a.width / 2, a.posY - a.height, a.width, a.height);
			if(a.team != 1) {
				g.setColor(0xFFFFFF);
				g.drawString("" + a.hp, a.posX, a.posY - a.height, Graphics.BOTTOM | Graphics.HCENTER);
			}
		}

		for(int i = 0; i < effects.size(); i++) {
			ParticleEffect e = (ParticleEffect)effects.elementAt(i);
			e.paintEffect(g, 0, 0);
			e.paint(g, 0, 0);
		}

		// Rain while enemies stand, sparkles once all are down.
		weather.paintSparkles(g, sprites.size() > 1 ? 2 : ParticleEffect.KIND_SPARKLE);

		g.setColor(0xFFFF00);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.drawString("HP " + player.hp + " Score " + savedStats[0] + " Lv " + player.level + " " + uploadStatus, 0, 0, Engine.anchor);
		if(screenState != 11)
			g.drawString("GAME OVER", Engine.screenWidth / 2, Engine.screenHeight / 2, Graphics.BASELINE | Graphics.HCENTER);
	}

	protected synchronized void keyPressed(int keyCode) {
		if(screenState != 11) return;

		if(keyCode >= KEY_NUM2 && keyCode <= KEY_NUM7) {
			player.attackType = keyCode - KEY_NUM0;
			return;
		}
		switch(getGameAction(keyCode)) {
			case DOWN:
				step(1, 0, 4);
				break;
			case LEFT:
				step(2, -4, 0);
				break;
			case UP:
				step(3, 0, -4);
				break;
			case RIGHT:
				step(4, 4, 0);
				break;
			case FIRE:
				effects.addElement(new ParticleEffect(ParticleEffect.KIND_NONE, player, this, 0, 0));
				hit.play(false);
				break;
		}
	}

	void step(int direction, int dx, int dy) {
		player.direction = (byte)direction;
		player.posX += dx;
		player.posY += dy;
	}

	public void commandAction(Command c, Displayable d) {
		if(c == soundCommand) {
			flags[0] = 1 - flags[0];
			if(flags[0] == 0)
				music.stop();
			else
				music.play(true);
		} else if(c == submitCommand) {
			downloader = new PageDownloader();
			downloader.startDownload();
		} else if(c == exitCommand) {
			midlet.destroyApp(true);
			midlet.notifyDestroyed();
		}
	}

	/**
	 * Shows the upload's state on the status line.
	 */
	public void handleState(int status, int prog) {
		if(status == PageDownloader.STATE_DONE)
			uploadStatus = new String(downloader.data).trim();
		else if(status == PageDownloader.STATE_FAILED)
			uploadStatus = "Upload failed";
		else
			uploadStatus = "Upload " + prog + "%";
		repaint();
	}

	/**
	 * A kind's damage, raised by the player's level.
	 */
	public int calcEnhancedValue(int kind) {
		return kind + player.level;
	}

	/**
	 * A killed enemy's reward goes to the score, and the player's level rises with the score. The
	 * enemy leaves the screen in a burst of kind -1.
	 */
	public void grantReward(Actor a, int reward) {
		savedStats[0] += reward;
		player.level = 1 + savedStats[0] / 10;
		savedStats[1] = player.level;
		savedStats[2]++;
		sprites.removeElement(a);
		a.attackType = -1;
		effects.addElement(new ParticleEffect(ParticleEffect.KIND_NONE, a, this, a.posX, a.posY));
	}

	public void checkPlayerDeath() {
		if(player.hp <= 0 && screenState == 11) {
			screenState = 0;
			music.stop();
		}
	}

	public boolean isOnScreen(Actor a) {
		return a.posX >= 0 && a.posX < Engine.screenWidth && a.posY >= 0 && a.posY < Engine.screenHeight;
	}

	public void drawImage(Graphics g, Image img, int x, int y) {
		g.drawImage(img, x, y, Engine.anchor);
	}

	/**
	 * Draws cycles copies side by side of the left w pixels of img. The map is one screen, so
	 * camera-relative is screen position.
	 */
	public void drawCameraRelative(Graphics g, Image img, Object region, int x, int y, int w, int cycles, int anchor) {
		for(int c = 0; c < cycles; c++)
			g.drawRegion(img, 0, 0, w, img.getHeight(), Sprite.TRANS_NONE, x + c * w, y, anchor);
	}
}
