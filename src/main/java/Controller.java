import java.util.Vector;

/** Takes moves back: a copy of the record after each computer reply. */
public final class Controller {
	private BoardCanvas board;
	private Vector copies = new Vector();

	public Controller(BoardCanvas board) {
		this.board = board;
	}

	public void reset() {
		copies.removeAllElements();
	}

	/**
	 * The 512 bytes are copied, so later changes to the record leave this copy intact.
	 */
	public void save(byte[] record, int col, int row) {
		byte[] copy = new byte[512];
		System.arraycopy(record, 0, copy, 0, 512);
		copies.addElement(copy);
	}

	/**
	 * The last copy is the current position. Dropping it and restoring the one before takes back
	 * the player's move together with the reply.
	 */
	public void undo(byte[] record) {
		if (canUndo()) {
			copies.removeElementAt(copies.size() - 1);
			System.arraycopy(copies.lastElement(), 0, record, 0, 512);
			record[0] = 1; // restart() restores it
		}
	}

	public void begin() {
		board.restart();
	}

	public void update() {
		board.leftSoftKey = Texts.menu;
		board.rightSoftKey = canUndo() && board.getState() == 1 ? Texts.undo : null;
	}

	/** When the player is Black, the first copy is the start before the computer's first move. */
	private boolean canUndo() {
		return copies.size() > (CMidlet.instance.flipped ? 2 : 1);
	}
}
