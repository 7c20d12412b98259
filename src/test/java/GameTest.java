import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameTest extends Ui {
	static byte[] record() {
		return CMidlet.instance.saveData;
	}

	static BoardCanvas board() {
		return (BoardCanvas) DisplayInfo.current;
	}

	static int cell(int col, int row) {
		// The record's board starts at 0x100, with the same 16x16 indexing as cells.
		return record()[0x100 + BoardRules.indexAt(col + 3, row + 3)];
	}

	/** Pieces of one side (8 Red, 16 Black) that stand where they stood at the start. */
	static int unmoved(int side) {
		BoardRules start = new BoardRules();
		start.setup(BoardRules.levels[0]);
		int n = 0;
		for (int i = 0; i < 256; i++)
			if ((start.cells[i] & side) != 0 && start.cells[i] == record()[0x100 + i])
				n++;
		return n;
	}

	/** New game; the red cannon under the cursor goes to the centre; waits for the reply. */
	static void playCannon() {
		key(FIRE);
		waitFor(() -> DisplayInfo.current instanceof BoardCanvas && board().getState() == 1);
		key(FIRE);
		// Three steps left take the cannon from file 7 to file 4, as moveAndReply checks.
		keys(LEFT, 3);
		key(FIRE);
		// The Undo label appears only after the computer has replied.
		waitFor(() -> board().rightSoftKey != null);
	}

	/** Opens the pause menu and waits until it takes keys. */
	static void pause() {
		press(-6, () -> DisplayInfo.current == DisplayInfo.menuScreen);
		waitFor(() -> DisplayInfo.menuScreen.timeout == 0);
	}

	@Test
	public void moveAndReply() {
		start(-7);
		playCannon();
		assertEquals(14, cell(4, 7));
		assertEquals(0, cell(7, 7));
		assertTrue(unmoved(16) < 16);
	}

	@Test
	public void undo() {
		start(-7);
		playCannon();
		// The right soft key is Undo, and both sides end back at their start squares.
		press(-7, () -> board().rightSoftKey == null && board().getState() == 1);
		assertEquals(16, unmoved(8));
		assertEquals(16, unmoved(16));
	}

	@Test
	public void pauseAndContinue() {
		start(-7);
		playCannon();
		pause();
		assertEquals(Texts.pause, DisplayInfo.menuScreen.title);
		key(FIRE);
		waitFor(() -> DisplayInfo.current instanceof BoardCanvas);
		assertEquals(1, board().getState());
		// Byte 0 equal to 1 flags a saved game for Continue.
		assertEquals(1, record()[0]);
		assertEquals(14, cell(4, 7));
	}

	@Test
	public void continueAfterRestart() {
		start(-7);
		playCannon();
		pause();
		// With Continue shown, Exit is item 8.
		keys(DOWN, 8);
		key(FIRE);
		key(-6);
		waitFor(() -> DisplayInfo.thread == null);
		start(-7);
		key(FIRE);
		// the cannon can step back only where the saved game left it
		tap(4, 7);
		tap(4, 8);
		waitFor(() -> cell(4, 8) == 14 && board().rightSoftKey != null);
	}

	@Test
	public void mateEndsTheGame() {
		start(-7);
		byte[] r = record();
		r[0] = 1;
		r[0x100 + BoardRules.indexAt(7, 3)] = 17; // black king e10
		r[0x100 + BoardRules.indexAt(6, 12)] = 9; // red king d1
		r[0x100 + BoardRules.indexAt(3, 4)] = 13; // red rooks a9, i5
		r[0x100 + BoardRules.indexAt(11, 8)] = 13;
		key(DOWN); // a frame for the menu to see the record and offer Continue
		// The DOWN left the cursor on item 2, so two steps up reach Continue.
		keys(UP, 2);
		key(FIRE);
		waitFor(() -> DisplayInfo.current instanceof BoardCanvas && board().getState() == 1);
		// The rook on i5 goes to rank 10, with the rook on a9 holding rank 9.
		tap(8, 5);
		tap(8, 0);
		waitFor(() -> board().getState() == 3);
		// After the end, the record no longer offers Continue.
		assertEquals(0, record()[0]);
		key(FIRE);
		waitFor(() -> DisplayInfo.current == DisplayInfo.menuScreen);
	}

	@Test
	public void blackSideLetsTheComputerMoveFirst() {
		start(-7);
		// Three steps down reach Side, and right picks Black. With no game to continue this
		// applies at once, and three steps up return to New game.
		keys(DOWN, 3);
		key(RIGHT);
		keys(UP, 3);
		key(FIRE);
		waitFor(() -> record()[0] == 1);
		assertTrue(CMidlet.instance.flipped);
		// The computer, playing Red, has moved first.
		assertNotEquals(16, unmoved(8));
		assertEquals(16, unmoved(16));
	}
}
