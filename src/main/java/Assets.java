/*
 * Builds the shared fonts and the marker image in init(), which must run before they are read, and
 * keeps one byte array per named record store as its record 1.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class Assets {
	public static TextFont font, messageFont, timerFont;
	public static Image marker;

	public static void init() {
		font = new TextFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), true);
		messageFont = new TextFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), true);
		timerFont = new TextFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL), false);
		marker = load("/img/marker.png");
	}

	public static Image load(String path) {
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			throw new RuntimeException(path);
		}
	}

	public static byte[] loadRecord(String name) {
		try {
			// With create false a missing store throws, so null comes back both for a store never
			// saved and for any other failure.
			RecordStore rs = RecordStore.openRecordStore(name, false);
			byte[] data = rs.getRecord(1);
			rs.closeRecordStore();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	public static void saveRecord(byte[] data, String name) {
		try {
			RecordStore rs = RecordStore.openRecordStore(name, true);
			// The first record added to a new store gets id 1, so every later save overwrites it.
			if (rs.getNumRecords() == 0)
				rs.addRecord(data, 0, data.length);
			else
				rs.setRecord(1, data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}
}
