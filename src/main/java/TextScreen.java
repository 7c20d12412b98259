/*
 * Yes/no prompt: load stores the question, encodes it with the font and shows the screen; update
 * maps the two soft keys to answers. The sound question sets volume to 3 if muted or mutes it; the
 * exit question quits or returns to the menu.
 */
import javax.microedition.lcdui.Graphics;

public final class TextScreen extends InputScreen {
	private TextFont font = Assets.font;

	private byte[] data;

	private String question;

	private int lineHeight, top, centerX;

	public TextScreen() {
		this.lineHeight = font.lineHeight();
		// Centres four lines vertically: height 320 with line height 20 gives 120.
		this.top = DisplayInfo.height - 4 * this.lineHeight >> 1;
		this.centerX = DisplayInfo.width >> 1;
		leftSoftKey = Texts.yesLabel;
		rightSoftKey = Texts.noLabel;
	}

	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, DisplayInfo.width, DisplayInfo.height);

		font.drawText(this.data, this.centerX, this.top, 2, g);
		
		g.setColor(0xC08100);
		
	}

	public final void update() {
		if (keys[6])
			handleSoftKey(true);
		if (keys[7])
			handleSoftKey(false);
		clearKeys();
	}

	private void handleSoftKey(boolean yes) {
		// Compares references, so only those exact Texts strings get an answer.
		if (this.question == Texts.soundQuestion) {
			if (yes) {
				if (Audio.volume == 0) {
					Audio.volume = 3;
				}
			} else {
				Audio.volume = 0;
			}
			DisplayInfo.menuScreen.show();
		} else if (this.question == Texts.exitQuestion) {
			if (yes) {
				CMidlet.quit();
			} else {
				DisplayInfo.menuScreen.show();
			}
		}
	}

	public final void load(String question) {
		this.question = question;
		this.data = Assets.font.encode(question);
		show();
	}
}
