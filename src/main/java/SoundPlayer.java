/*
 * Keeps the sound Audio started so the next call can close it first.
 */
import javax.microedition.media.Player;

public final class SoundPlayer {
	static Player player;

	public static void stopSound() {
		if (player != null)
			player.close();
		player = null;
	}
}
