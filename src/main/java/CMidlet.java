/*
 * MIDlet entry point: the constructor sets defaults and shows the game canvas, and the first
 * startApp loads the "NeoChess" record and restores settings from bytes 16 to 22, clamping the
 * numeric ones. destroyApp writes the same bytes back and saves them. The static instance lets
 * quit and playSound reach the running MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMidlet extends MIDlet {
	private static DisplayInfo displayInfo;
	static CMidlet instance;
	static boolean vibrateEnabled;
	public boolean soundEnabled;
	public boolean flipped;

	public byte[] saveData;
	public int difficulty, thinkTime;
	/**
	 * Lets a resume after pauseApp skip reloading settings; destroyApp clears it.
	 */
	private boolean started = false;

	public CMidlet() {
		instance = this;
		Assets.init();

		displayInfo = new DisplayInfo();

		Display.getDisplay(this).setCurrent(new GameCanvas(displayInfo, this));

		difficulty = 0;
		thinkTime = 0;
		Audio.volume = 5;
		vibrateEnabled = true;
		soundEnabled = false;

	}

	protected void startApp() {
		DisplayInfo.resume();

		if (this.started) {
			return;
		}

		this.started = true;
		saveData = Assets.loadRecord("NeoChess");
		if (saveData == null) {
			// A zeroed buffer gives every flag false and every numeric setting 0.
			saveData = new byte[512];
		}

		soundEnabled = (saveData[16] != 0);
		// Bytes are signed, so a stored -1 clamps to 0 and a 7 to 3.
		difficulty = Math.min(Math.max(0, saveData[17]), 3);
		thinkTime = Math.min(Math.max(0, saveData[18]), 2);
		Audio.volume = Math.min(Math.max(0, saveData[19]), 5);
		vibrateEnabled = (saveData[20] != 0);
		Texts.language = Math.min(Math.max(0, saveData[21]), 1);
		flipped = saveData[22] != 0;
		Texts.load();
	}

	protected void pauseApp() {
		DisplayInfo.pause();
		notifyPaused();
	}

	protected void destroyApp(boolean unconditional) {
		// Offsets must match the ones startApp reads.
		saveData[16] = (byte) (soundEnabled ? 1 : 0);
		saveData[17] = (byte) difficulty;
		saveData[18] = (byte) thinkTime;
		saveData[19] = (byte) Audio.volume;
		saveData[20] = (byte) (vibrateEnabled ? 1 : 0);
		saveData[21] = (byte) Texts.language;
		saveData[22] = (byte) (flipped ? 1 : 0);
		Assets.saveRecord(saveData, "NeoChess");
		this.started = false;
		DisplayInfo.stop();
		notifyDestroyed();
	}

	public static void quit() {
		instance.destroyApp(false);
	}

	public static void playSound(int sound) {
		Audio.play(sound);
		// Only sounds 6 and 7 also vibrate, for 200 ms, when vibration is on.
		if (sound == 6 || sound == 7) {
			if (vibrateEnabled) {
				Display.getDisplay(instance).vibrate(200);
			}
		}
	}
}
