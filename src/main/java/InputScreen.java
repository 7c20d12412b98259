import javax.microedition.lcdui.Graphics;

public abstract class InputScreen {
	/** 0 up, 1 down, 2 left, 3 right, 4 fire, 6 left soft key, 7 right soft key. */
	public static boolean[] keys = new boolean[8];
	/** Pointer: 1 pressed, 2 handled (set by the screen), 3 released, then 0. */
	public static int action, pointerX, pointerY;
	static boolean held;
	public String title, hint, leftSoftKey, rightSoftKey;

	public static void poll() {
		if (action == 2 && !held)
			action = 3;
	}

	public static void clearKeys() {
		for (int i = 0; i < 8; i++)
			keys[i] = false;
	}

	public void show() {
		DisplayInfo.current.onPause();
		DisplayInfo.current = this;
	}

	public void onPause() {
		clearKeys();
	}

	public abstract void paint(Graphics g);

	public abstract void update();
}
