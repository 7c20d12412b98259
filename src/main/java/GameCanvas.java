/*
 * Runs the frame loop on whichever thread DisplayInfo.thread names, and stops once it names
 * another. Key and pointer callbacks gather input into fields under the canvas lock. Each frame
 * copies that input into InputScreen's statics, updates the current screen and paints it into an
 * off-screen buffer. It then shows the buffer with the title, hint and soft-key labels drawn over
 * it, and sleeps 50 ms.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	private static final Font LABEL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/** Screens paint here; it keeps what they drew before. */
	private Image buffer;
	private Graphics bufferGraphics;
	/** Input gathered between frames: key bits, and a tap. */
	int pressed, tapX, tapY;
	boolean tap;

	public GameCanvas(DisplayInfo info, CMidlet midlet) {
		// Full-screen mode is set before the size is read, so the buffer covers the whole display.
		setFullScreenMode(true);
		DisplayInfo.canvas = this;
		DisplayInfo.width = getWidth();
		DisplayInfo.height = getHeight();
		buffer = Image.createImage(DisplayInfo.width, DisplayInfo.height);
		bufferGraphics = buffer.getGraphics();
	}

	public void run() {
		while (DisplayInfo.thread == Thread.currentThread()) {
			// keyPressed and pointerPressed are synchronized on this canvas too, so no press can
			// land between copying pressed and clearing it.
			synchronized (this) {
				for (int i = 0; i < 8; i++)
					InputScreen.keys[i] = (pressed >> i & 1) != 0;
				pressed = 0;
				if (tap) {
					InputScreen.action = 1;
					InputScreen.pointerX = tapX;
					InputScreen.pointerY = tapY;
					tap = false;
				}
			}
			DisplayInfo.current.update();
			// Keys act for one frame only. A handled pointer (2) is kept so poll() can turn it
			// into 3 on release, while 1 and 3 drop to 0.
			InputScreen.clearKeys();
			if (InputScreen.action != 2)
				InputScreen.action = 0;
			DisplayInfo.current.paint(bufferGraphics);
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	protected void paint(Graphics g) {
		InputScreen s = DisplayInfo.current;
		int w = DisplayInfo.width, h = DisplayInfo.height - 1;
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.setFont(LABEL);
		g.setColor(0xC08100);
		if (s.title != null)
			g.drawString(s.title, w / 2, 2, Graphics.TOP | Graphics.HCENTER);
		if (s.hint != null)
			g.drawString(s.hint, w / 2, h, Graphics.BOTTOM | Graphics.HCENTER);
		if (s.leftSoftKey != null)
			g.drawString(s.leftSoftKey, 2, h, Graphics.BOTTOM | Graphics.LEFT);
		if (s.rightSoftKey != null)
			g.drawString(s.rightSoftKey, w - 2, h, Graphics.BOTTOM | Graphics.RIGHT);
	}

	protected synchronized void keyPressed(int k) {
		// the soft keys, the digits 2 8 4 6 5, else the game actions UP DOWN LEFT RIGHT FIRE
		int i = k == -6 ? 6 : k == -7 ? 7 : "28465".indexOf(k);
		if (i < 0)
			i = "\1\6\2\5\10".indexOf(getGameAction(k));
		if (i >= 0)
			pressed |= 1 << i;
	}

	protected synchronized void pointerPressed(int x, int y) {
		InputScreen s = DisplayInfo.current;
		InputScreen.held = true;
		// a tap on a soft-key label acts as that key
		boolean bottom = y > DisplayInfo.height - LABEL.getHeight() - 4;
		if (bottom && x < DisplayInfo.width / 3 && s.leftSoftKey != null)
			pressed |= 64;
		else if (bottom && x > DisplayInfo.width * 2 / 3 && s.rightSoftKey != null)
			pressed |= 128;
		else {
			tap = true;
			tapX = x;
			tapY = y;
		}
	}

	protected void pointerReleased(int x, int y) {
		InputScreen.held = false;
	}
}
