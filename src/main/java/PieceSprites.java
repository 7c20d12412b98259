/*
 * Draws one frame from a single-row strip of equally sized sprites.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PieceSprites {
	private Image sheet;
	private int width, height;

	public PieceSprites(Image sheet, int width, int height) {
		this.sheet = sheet;
		this.width = width;
		this.height = height;
	}

	public void draw(int index, int x, int y, int transform, Graphics g) {
		// The frame index picks only the x offset, so with width 16, index 3 is cut from x 48, y
		// 0.
		g.drawRegion(sheet, index * width, 0, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
