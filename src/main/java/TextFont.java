import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A font: text centred on x or starting at x. */
public final class TextFont {
	private Font font;
	private int anchor;

	public TextFont(Font font, boolean centred) {
		this.font = font;
		anchor = Graphics.TOP | (centred ? Graphics.HCENTER : Graphics.LEFT);
	}

	public int lineHeight() {
		return font.getHeight();
	}

	/**
	 * Falls back to the platform's default encoding if UTF-8 is not supported.
	 */
	public byte[] encode(String text) {
		try {
			return text.getBytes("UTF-8");
		} catch (Exception e) {
			return text.getBytes();
		}
	}

	/** Draws the lines of the text from y down, spacing pixels apart. */
	public void drawText(byte[] text, int x, int y, int spacing, Graphics g) {
		String s;
		try {
			s = new String(text, "UTF-8");
		} catch (Exception e) {
			s = new String(text);
		}
		// Using <= draws a final empty line after a trailing newline, and one empty line for empty
		// text.
		for (int i = 0, j; i <= s.length(); i = j + 1, y += lineHeight() + spacing) {
			if ((j = s.indexOf('\n', i)) < 0)
				j = s.length();
			draw(s.substring(i, j), x, y, 0xFFFFFF, g);
		}
	}

	public void draw(String text, int x, int y, int colour, Graphics g) {
		g.setColor(colour);
		g.setFont(font);
		g.drawString(text, x, y, anchor);
	}
}
