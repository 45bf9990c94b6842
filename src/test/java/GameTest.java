/*
 * Drives the game the way GameMidlet starts it in a headless emulator, launched once per JVM and
 * shared by every test through static fields. game() starts or reuses the screen, ready() resets
 * the state tests change, and fire() picks a kind and a direction before firing. Tests advance
 * shots by calling update directly while holding the screen's lock.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.app.Headless;

/**
 * The game as GameMidlet starts it in the emulator. Each test holds the screen's lock, so the
 * running loop waits while it plays.
 */
public class GameTest {

	/**
	 * Launches the MIDlet only while GameMidlet.screen is null. It then polls up to 100 times at
	 * 100 ms for the loop to run, and can return a null or stopped screen once that time runs out.
	 */
	static GameScreen game() throws Exception {
		if(GameMidlet.screen == null)
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMidlet"});
		for(int i = 0; i < 100 && (GameMidlet.screen == null || !GameMidlet.screen.running); i++)
			Thread.sleep(100);
		return GameMidlet.screen;
	}

	/**
	 * Every test shares one screen, so this restores play state, full hp and a hit chance of 100.
	 * It also clears the effects, so lastElement finds only effects made afterwards.
	 */
	static void ready(GameScreen screen) {
		GameScreen.screenState = 11;
		GameScreen.player.hp = 100;
		GameScreen.player.hitChance = 100;
		screen.effects.removeAllElements();
	}

	/** Fires the player's shot with the game's keys and returns it. */
	static ParticleEffect fire(GameScreen screen, int kindKey, int direction) {
		// A number key sets attackType to keyCode minus KEY_NUM0, so KEY_NUM2 gives kind 2;
		// direction is set directly, since arrow keys would also move the player 4 pixels.
		screen.keyPressed(kindKey);
		GameScreen.player.direction = (byte)direction;
		screen.keyPressed(screen.getKeyCode(Canvas.FIRE));
		return (ParticleEffect)screen.effects.lastElement();
	}

	@Test
	public void startsPlayingWithThePlayerFirstAndTheEnemiesAfter() throws Exception {
		GameScreen screen = game();
		// run() locks the screen each tick, so the loop neither advances nor removes effects while
		// this block holds it.
		synchronized(screen) {
			assertEquals(11, GameScreen.screenState);
			assertSame(GameScreen.player, screen.sprites.elementAt(0));
			assertEquals(1, GameScreen.player.team);
			assertTrue(screen.sprites.size() > 1);
			for(int i = 1; i < screen.sprites.size(); i++)
				assertEquals(0, ((Actor)screen.sprites.elementAt(i)).team);
		}
	}

	@Test
	public void aPlayerShotHurtsTheEnemyAndItFiresBack() throws Exception {
		GameScreen screen = game();
		synchronized(screen) {
			ready(screen);
			// Index 1 is the first enemy added, at offset 0, -50, straight above.
			Actor enemy = (Actor)screen.sprites.elementAt(1);	// above the player
			enemy.hp = 30;
			ParticleEffect shot = fire(screen, Canvas.KEY_NUM2, 3);
			// At level 1 with strength 45 this is (2 + 1) + 4 = 7, taking 30 hp to 23.
			int damage = screen.calcEnhancedValue(2) + GameScreen.player.strength / 10;
			for(int i = 0; i < 20 && enemy.hp == 30; i++)
				shot.update();

			assertEquals(30 - damage, enemy.hp);
			// The player is straight below, so react computes sx 0 and a positive sy and faces
			// down (1).
			assertEquals(1, enemy.direction);
			// Finished shots stay in the list while run() is blocked: the player's shot and the
			// enemy's return shot.
			assertEquals(2, screen.effects.size());
			assertSame(enemy, ((ParticleEffect)screen.effects.lastElement()).gameRef);
		}
	}

	@Test
	public void enemyShotsKillThePlayerAndThenNoHitCounts() throws Exception {
		GameScreen screen = game();
		synchronized(screen) {
			ready(screen);
			// A fixed seed replays the same random sequence on every run.
			Engine.rand.setSeed(7);
			GameScreen.player.hp = 20;
			Actor enemy = (Actor)screen.sprites.elementAt(1);
			enemy.hp = 30;
			for(int shots = 0; shots < 20 && GameScreen.screenState == 11; shots++) {
				enemy.react();
				ParticleEffect e = (ParticleEffect)screen.effects.lastElement();
				for(int i = 0; i < 20; i++)
					e.update();
			}
			assertTrue(GameScreen.screenState != 11);
			assertTrue(GameScreen.player.hp <= 0);
			// Starting at 20 with attack 20, a result of 0 shows damage came in steps of 10.
			assertEquals(0, GameScreen.player.hp % (enemy.attack / 2));

			ParticleEffect shot = new ParticleEffect(ParticleEffect.KIND_NONE, GameScreen.player, screen, 0, 0);
			GameScreen.player.direction = 3;
			for(int i = 0; i < 20; i++)
				shot.update();
			assertEquals(30, enemy.hp);
			// Restores play so later tests do not find the game over.
			ready(screen);
		}
	}

	@Test
	public void aKillRaisesScoreLevelAndKillsAndLeavesABurst() throws Exception {
		GameScreen screen = game();
		synchronized(screen) {
			ready(screen);
			// Index 2 is the enemy at offset 0, 60, which fire's direction 1 (down) points at.
			Actor enemy = (Actor)screen.sprites.elementAt(2);	// below the player
			enemy.hp = 1;
			int score = GameScreen.savedStats[0], kills = GameScreen.savedStats[2];
			ParticleEffect shot = fire(screen, Canvas.KEY_NUM2, 1);
			for(int i = 0; i < 20 && screen.sprites.contains(enemy); i++)
				shot.update();

			assertFalse(screen.sprites.contains(enemy));
			assertEquals(score + enemy.reward, GameScreen.savedStats[0]);
			// For example, a score of 50 gives level 6.
			assertEquals(1 + GameScreen.savedStats[0] / 10, GameScreen.player.level);
			assertEquals(GameScreen.player.level, GameScreen.savedStats[1]);
			assertEquals(kills + 1, GameScreen.savedStats[2]);
			ParticleEffect burst = (ParticleEffect)screen.effects.lastElement();
			assertSame(enemy, burst.gameRef);
			assertEquals(-1, burst.kind);
			assertEquals(10, burst.particles.length);
		}
	}

	@Test
	public void particleCountsFollowKindAndLevel() throws Exception {
		GameScreen screen = game();
		// kind, owner level, particles
		int[][] cases = {{3, 5, 2}, {3, 6, 3}, {3, 15, 3}, {3, 16, 5}, {4, 7, 3}, {4, 8, 6}, {4, 20, 6}, {4, 21, 9}, {7, 1, 16}};
		for(int c = 0; c < cases.length; c++) {
			Actor owner = new Actor(1, 80, 80, 10, 0, cases[c][0]);
			owner.level = cases[c][1];
			assertEquals("kind " + cases[c][0] + " level " + cases[c][1], cases[c][2],
				new ParticleEffect(ParticleEffect.KIND_NONE, owner, screen, 0, 0).particles.length);
		}
	}
}
