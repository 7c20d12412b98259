/*
 * Draws the nine-item main or pause menu, rebuilding every label from the current settings on each
 * paint. Keys and taps move the selection or change settings held in CMidlet, Audio and Texts.
 * Item 0 is hidden unless a game is live (board state 1 or 2) or saveData[0] marks a saved one.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends InputScreen {
	/** Frames during which keys are ignored. */
	public int timeout;
	private CMidlet midlet = CMidlet.instance;
	private BoardCanvas board = new BoardCanvas(midlet);
	/** The selected item, the first one shown (1 without Continue), the y of the first one. */
	private int item, first, top;
	/** Side for the next new game. */
	private boolean side = midlet.flipped;
	private String[] lines = new String[9];

	public void show(String title, int item) {
		this.title = title;
		this.item = item;
		show();
	}

	public void refresh() {
		String[] w = Texts.words;
		int s = board.getState(), v = Audio.volume;
		boolean live = s == 1 || s == 2;
		first = live || midlet.saveData[0] == 1 ? 0 : 1;
		item = Math.max(item, first);
		title = live ? Texts.pause : Texts.title;
		// values[i] goes with label w[12 + i], and a null shows the label alone. For example,
		// thinkTime 2 gives '8' + " s", so "Think time: 8 s".
		String[] values = { null, null, w[26 + midlet.difficulty], "148".charAt(midlet.thinkTime) + w[25],
				w[side ? 24 : 23], v == 0 ? w[21] : "" + v, w[CMidlet.vibrateEnabled ? 22 : 21],
				Texts.language == 0 ? "English" : "Русский", null };
		for (int i = 0; i < 9; i++)
			lines[i] = values[i] == null ? w[12 + i] : w[12 + i] + ": " + values[i];
	}

	public void paint(Graphics g) {
		refresh();
		TextFont f = Assets.font;
		// Centres the shown rows. With height 320, line height 20 and first 0, top is (320 - 180)
		// >> 1 = 70.
		int h = f.lineHeight(), y = top = DisplayInfo.height - (9 - first) * h >> 1;
		g.setColor(0);
		g.fillRect(0, 0, DisplayInfo.width, DisplayInfo.height);
		for (int i = first; i < 9; i++, y += h) {
			if (i == item) {
				g.setColor(0x603000);
				g.fillRect(0, y, DisplayInfo.width, h);
			}
			f.draw(lines[i], DisplayInfo.width / 2, y, i == item ? 0xFFE000 : 0xFFFFFF, g);
		}
	}

	public void update() {
		if (timeout > 0) {
			timeout--;
			return;
		}
		poll();
		if (action == 1) {
			action = 2;
			// A tap selects the row under it and acts as fire. With top 70 and line height 20,
			// pointerY 115 gives row 2 + first.
			int i = (pointerY - top) / Assets.font.lineHeight() + first;
			if (pointerY >= top && i < 9) {
				item = i;
				keys[4] = true;
			}
		}
		if (keys[0] && item > first)
			item--;
		if (keys[1] && item < 8)
			item++;
		boolean fire = keys[4];
		// Only fire, right or left go on from here, so up or down alone just move the selection.
		int d = fire || keys[3] ? 1 : keys[2] ? -1 : 0;
		if (d == 0)
			return;
		switch (item) {
		case 0:
			if (fire) {
				int s = board.getState();
				if (s != 1 && s != 2)
					board.restart();
				board.show();
			}
			break;
		case 1:
			if (fire) {
				if (board.getState() == 2) {
					BoardCanvas.requestSkip();
					// Polls every 20 ms until the board leaves state 2 before the record is reset.
					while (board.getState() == 2)
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
						}
					BoardCanvas.skipThinking = false; // if the reply came first
				}
				midlet.saveData[0] = 0;
				midlet.flipped = side;
				board.restart();
				board.show();
			}
			break;
		case 2:
			// Adding 4 keeps the sum non-negative when d is -1, so difficulty wraps from 0 to 3;
			// think time and volume wrap the same way.
			midlet.difficulty = (midlet.difficulty + d + 4) % 4;
			break;
		case 3:
			midlet.thinkTime = (midlet.thinkTime + d + 3) % 3;
			break;
		case 4:
			side = !side;
			// With no live or saved game the side applies at once; otherwise only when New game is
			// chosen.
			if (first == 1)
				midlet.flipped = side;
			break;
		case 5:
			Audio.volume = (Audio.volume + d + 6) % 6;
			Audio.play(0);
			break;
		case 6:
			CMidlet.vibrateEnabled = !CMidlet.vibrateEnabled;
			break;
		case 7:
			Texts.language ^= 1;
			Texts.load();
			DisplayInfo.textScreen.leftSoftKey = Texts.yesLabel;
			DisplayInfo.textScreen.rightSoftKey = Texts.noLabel;
			board.title = Texts.title;
			board.hint = Texts.hint;
			break;
		case 8:
			if (fire)
				DisplayInfo.textScreen.load(Texts.exitQuestion);
		}
	}
}
