/*
 * Paints a centred logo on black, and after 50 update calls ends the splash and loads the sound
 * question into the text screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends InputScreen {
	private Image logo = Assets.load("/logo.png");
	private int framesLeft = 50;

	public final void paint(Graphics g) {
		 int w = DisplayInfo.canvas.getWidth(), h = DisplayInfo.canvas.getHeight();
		 g.setColor(0);
		 g.fillRect(0, 0, w, h);
		 // Shift binds looser than minus, so each coordinate is half the leftover space, which
		 // centres the logo.
		 g.drawImage(logo, w - logo.getWidth() >> 1, h - logo.getHeight() >> 1, 0);
	}

	public final void update() {
		framesLeft--;
		if (framesLeft == 0) {
			DisplayInfo.finishSplash();
			DisplayInfo.textScreen.load(Texts.soundQuestion);
		}
	}
}
