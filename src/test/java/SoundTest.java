/*
 * Checks that the Sound command switches flags[0] and starts or stops the music, that stopping
 * rewinds, and that play calls are ignored while sound is off.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * The game's music player, with the sound setting switched by the Sound command.
 */
public class SoundTest {

	/**
	 * Player state changes happen asynchronously, so this polls for up to 5 seconds.
	 */
	static void await(Player player, int state) throws InterruptedException {
		for(int i = 0; i < 50 && player.getState() != state; i++)
			Thread.sleep(100);
	}

	@Test
	public void musicPlaysOnlyWithSoundOnAndStopRewinds() throws Exception {
		GameScreen screen = GameTest.game();
		Player player = screen.music.player;
		assertEquals(1, GameScreen.flags[0]);
		screen.music.play(true);
		await(player, Player.STARTED);
		assertEquals(Player.STARTED, player.getState());
		Thread.sleep(300);
		assertTrue(player.getMediaTime() > 0);

		screen.commandAction(screen.soundCommand, screen);	// off
		assertEquals(0, GameScreen.flags[0]);
		assertTrue(player.getState() != Player.STARTED);
		// Stopping rewinds the media time to 0.
		assertEquals(0, player.getMediaTime());
		// With sound off, play must not start the player.
		screen.music.play(true);
		Thread.sleep(300);
		assertTrue(player.getState() != Player.STARTED);

		screen.commandAction(screen.soundCommand, screen);	// on again
		await(player, Player.STARTED);
		assertEquals(Player.STARTED, player.getState());
	}
}
