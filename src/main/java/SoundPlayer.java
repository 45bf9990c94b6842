/*
 * Wraps one MMAPI Player made from a resource opened through GameScreen.scriptLoader and realized
 * when the object is built. play stores the loop flag and starts a new thread whose run calls
 * startPlayer, so start does not block the caller. stop halts and rewinds, and close releases the
 * player. Playback is skipped while GameScreen.flags[0] is 0.
 */
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class SoundPlayer implements Runnable {
    public Player player;
    public boolean looping = false;
	public boolean firstPlay = true;

    public static final String MIME_WAV = "audio/x-wav", MIME_MIDI = "audio/midi";
    Thread playThread;

    public SoundPlayer(String filename, String fileType) {
        player = createPlayer(filename, fileType);
    }


	/**
	 * Returns null if creation fails; if only realize fails, the created player is returned
	 * unrealized.
	 */
	private Player createPlayer(String filename, String fileType) {

		Player player = null;
		try {
			player = Manager.createPlayer(GameScreen.scriptLoader.openResource(filename), fileType);
			player.realize();
		} catch (MediaException e) {

		} catch (IOException e) {}
        return player;
	}

    private void startPlayer(boolean isLooping) {

		if(GameScreen.flags[0] == 0) return;

		if(player == null) return;

		try {
			// The endless loop count is set only on the first looping play, so a player once set
			// to loop keeps looping even after a later play(false).
			if(isLooping && firstPlay){
				player.setLoopCount(-1);
				firstPlay = false;
			}
			player.start();
        } catch (MediaException e) {}
    }

    public void run() {
        startPlayer(looping);
    }


    public void play(boolean loop) {
        looping = loop;
        playThread = new Thread(this);
        playThread.start();
    }


	public void stop() {
		if(player == null) return;
		try {
            player.stop();
            // Rewinding makes the next start begin from the beginning.
            player.setMediaTime(0);
        } catch (MediaException e) {}
    }

    public void close() {
		if(player == null) return;
        player.deallocate();
        player.close();
    }
}
