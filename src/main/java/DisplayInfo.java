/**
 * Holds the canvas, its size and the screen receiving input, starting on a splash screen until
 * finishSplash builds the text and menu screens. resume starts a thread running the canvas only
 * when none is set; pause and stop clear it, and pause also pauses the current screen.
 */
public final class DisplayInfo {
	public static GameCanvas canvas;
	public static int width, height;
	public static InputScreen current;
	public static TextScreen textScreen;
	public static MenuScreen menuScreen;
	/** The frame thread; it runs while it is this one. */
	static Thread thread;

	public DisplayInfo() {
		current = new SplashScreen();
	}

	public static void finishSplash() {
		textScreen = new TextScreen();
		menuScreen = new MenuScreen();
	}

	public static void resume() {
		if (thread == null)
			(thread = new Thread(canvas)).start();
	}

	public static void pause() {
		thread = null;
		current.onPause();
	}

	public static void stop() {
		thread = null;
	}
}
