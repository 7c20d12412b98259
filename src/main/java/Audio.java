/*
 * Plays the WAV resource /snd/<n>.wav at the current volume, first closing any sound SoundPlayer
 * still holds; any failure is silently ignored.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class Audio {
	/** 0 (silent) .. 5. */
	public static int volume;

	public static void play(int n) {
		if (volume == 0)
			return;
		SoundPlayer.stopSound();
		try {
			Player p = Manager.createPlayer(Audio.class.getResourceAsStream("/snd/" + n + ".wav"), "audio/x-wav");
			p.realize();
			((VolumeControl) p.getControl("VolumeControl")).setLevel(volume * 20);
			p.start();
			SoundPlayer.player = p;
		} catch (Throwable e) {
			// no sound device
		}
	}
}
