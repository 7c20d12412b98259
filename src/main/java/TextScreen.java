import javax.microedition.lcdui.Graphics;

public final class TextScreen extends InputScreen {
	private TextFont font = Assets.font;

	private byte[] data;

	private String selectedAction;

	private int cellSize, centerY, centerX;

	public TextScreen() {
		this.cellSize = font.lineHeight();
		this.centerY = DisplayInfo.height - 4 * this.cellSize >> 1;
		this.centerX = DisplayInfo.width >> 1;
		leftSoftKey = Texts.yesLabel;
		rightSoftKey = Texts.noLabel;
	}

	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, DisplayInfo.width, DisplayInfo.height);

		font.drawText(this.data, this.centerX, this.centerY, 2, g);
		
		g.setColor(0xC08100);
		
	}

	public final void update() {
		if (keys[6])
			handleSoftKey(true);
		if (keys[7])
			handleSoftKey(false);
		clearKeys();
	}

	private void handleSoftKey(boolean redirect) {
		if (this.selectedAction == Texts.soundQuestion) {
			if (redirect) {
				if (Audio.volume == 0) {
					Audio.volume = 3;
				}
			} else {
				Audio.volume = 0;
			}
			DisplayInfo.menuScreen.show();
		} else if (this.selectedAction == Texts.exitQuestion) {
			if (redirect) {
				CMidlet.quit();
			} else {
				DisplayInfo.menuScreen.show();
			}
		}
	}

	public final void load(String menuAction) {
		this.selectedAction = menuAction;
		this.data = Assets.font.encode(menuAction);
		show();
	}
}
