import static org.junit.Assert.assertTrue;

import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import org.junit.After;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/** Runs the MIDlet headless and drives it through its own handlers. */
public abstract class Ui {
	static boolean running;

	/** Starts a new instance, waits for the logo and the sound question, answers it (-6 yes, -7 no). */
	static void start(int answer) {
		// Kept so the wait below only accepts a text screen made by this run, not one left over
		// from an earlier instance.
		Object old = DisplayInfo.textScreen;
		// Once the emulator is up, the MIDlet is restarted in place instead of launching the
		// emulator again.
		if (running)
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		else
			Headless.main(new String[] { "--usesystemclassloader", "CMidlet" });
		running = true;
		waitFor(() -> DisplayInfo.current instanceof SplashScreen);
		waitFor(() -> DisplayInfo.textScreen != old && DisplayInfo.current == DisplayInfo.textScreen);
		key(answer);
		waitFor(() -> DisplayInfo.current == DisplayInfo.menuScreen);
	}

	@After
	public void quit() throws Exception {
		if (DisplayInfo.thread != null)
			CMidlet.quit();
		// Drops saved data so the next test starts fresh.
		RecordStore.deleteRecordStore("NeoChess");
	}

	static void waitFor(BooleanSupplier condition) {
		// Gives up after 3000 polls of 20 ms, about 60 seconds.
		for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++)
			LockSupport.parkNanos(20000000);
		assertTrue("timed out on " + DisplayInfo.current, condition.getAsBoolean());
	}

	/** Presses a key (or a game action, given as 100 + action) and waits until a frame takes it. */
	static void key(int code) {
		GameCanvas c = DisplayInfo.canvas;
		if (code >= 100)
			code = c.getKeyCode(code - 100);
		c.keyPressed(code);
		waitFor(() -> {
			synchronized (c) {
				return c.pressed == 0;
			}
		});
	}

	/** Presses the key until the condition holds: a board that animates a move ignores keys. */
	static void press(int code, BooleanSupplier until) {
		for (int i = 0; i < 100 && !until.getAsBoolean(); i++) {
			key(code);
			LockSupport.parkNanos(150000000);
		}
		waitFor(until);
	}

	static void keys(int code, int times) {
		for (int i = 0; i < times; i++)
			key(code);
	}

	/** Taps the board's square (medium board) and waits until a frame takes it. */
	static void tap(int col, int row) {
		GameCanvas c = DisplayInfo.canvas;
		// Centres a 162×180 board of 18-pixel squares and aims at a square's middle; on a 240-wide
		// screen column 0 gives x = 39 + 9 = 48.
		int x = (DisplayInfo.width - 162) / 2 + col * 18 + 9, y = (DisplayInfo.height - 180) / 2 + row * 18 + 9;
		c.pointerPressed(x, y);
		c.pointerReleased(x, y);
		waitFor(() -> {
			synchronized (c) {
				return !c.tap;
			}
		});
	}

	static final int UP = 100 + Canvas.UP, DOWN = 100 + Canvas.DOWN, LEFT = 100 + Canvas.LEFT, RIGHT = 100 + Canvas.RIGHT,
			FIRE = 100 + Canvas.FIRE;
}
