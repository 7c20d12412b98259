/*
 * Checks BoardRules on set positions. It counts perft moves from the start, tests each piece's
 * rules and the refusal of moves that leave the king attacked, and detects mate. It also checks
 * the repetition score of a perpetual check and the four odds set-ups, then runs GameState's
 * search on a mate and on the opening book. sq and mv turn ICCS squares into 16x16 indices, and
 * position() builds each board from the two kings plus the listed pieces.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.microemu.app.Headless;

public class EngineTest {
	private BoardRules board = new BoardRules();

	/** A square in ICCS notation: file a..i from Red's left, rank 0..9 from Red's side. */
	private static int sq(String s) {
		// For example, "e4" gives column 'e' - 'a' + 3 = 7 and row 12 - 4 = 8, so index 7 + 128 =
		// 135.
		return BoardRules.indexAt(s.charAt(0) - 'a' + 3, 12 - (s.charAt(1) - '0'));
	}

	private static int mv(String s) {
		return BoardRules.moveOf(sq(s.substring(0, 2)), sq(s.substring(2)));
	}

	/** An empty board with the two kings, then the pieces given as square and piece pairs. */
	private void position(int side, Object[] pieces) {
		board.reset();
		// 9 is the Red king and 17 the Black king; on files d and e they do not face each other.
		board.place(sq("d0"), 9);
		board.place(sq("e9"), 17);
		for (int i = 0; i < pieces.length; i += 2) {
			board.place(sq((String) pieces[i]), ((Integer) pieces[i + 1]).intValue());
		}
		if (side == 1) {
			board.flip();
		}
		// Makes inCheck and countRepeats start from this position.
		board.markIrreversible();
	}

	/**
	 * makeMove undoes an illegal move itself, so only legal moves are counted and unmade.
	 */
	private long perft(int depth) {
		int[] moves = new int[128];
		long count = 0;
		for (int i = board.generateMoves(moves) - 1; i >= 0; i--) {
			if (board.makeMove(moves[i])) {
				count += depth == 1 ? 1 : perft(depth - 1);
				board.unmakeMove();
			}
		}
		return count;
	}

	@Test
	public void countsTheLegalMovesFromTheStart() {
		board.setup(BoardRules.levels[0]);
		int lock = board.hashLock;
		assertEquals(44, perft(1));
		assertEquals(1920, perft(2));
		assertEquals(79666, perft(3));
		// The whole tree is made and unmade, so an unchanged lock shows place keeps the hash
		// consistent.
		assertEquals(lock, board.hashLock);
	}

	@Test
	public void eachPieceMovesByItsRules() {
		// knight e4 with its leg e5 taken, bishop e2 with its eye f3 taken, cannon b2 with the screen b5
		position(0, new Object[] { "e4", 12, "e5", 15, "e2", 11, "f3", 15, "c4", 11, "e1", 10, "b2", 14, "b5", 23,
				"b7", 20, "c6", 15, "a1", 13, "a3", 15 });
		assertFalse(board.isLegal(mv("e4d6")));
		assertFalse(board.isLegal(mv("e4f6")));
		assertTrue(board.isLegal(mv("e4c5")));
		assertTrue(board.isLegal(mv("e4g3")));
		assertFalse(board.isLegal(mv("e2g4")));
		assertTrue(board.isLegal(mv("e2c0")));
		// e6 lies past the river, where a bishop may not go.
		assertFalse(board.isLegal(mv("c4e6")));
		assertTrue(board.isLegal(mv("c4a2")));
		assertTrue(board.isLegal(mv("e1f2")));
		assertFalse(board.isLegal(mv("e1e2")));
		assertTrue(board.isLegal(mv("d0d1")));
		assertFalse(board.isLegal(mv("d0c0")));
		assertTrue(board.isLegal(mv("b2b7")));
		assertTrue(board.isLegal(mv("b2b4")));
		// Without a screen the cannon cannot take on b5, and past the screen it may only capture.
		assertFalse(board.isLegal(mv("b2b5")));
		assertFalse(board.isLegal(mv("b2b6")));
		assertTrue(board.isLegal(mv("a1a2")));
		// The own pawn on a3 blocks the rook.
		assertFalse(board.isLegal(mv("a1a4")));
		assertTrue(board.isLegal(mv("c6b6")));
		assertTrue(board.isLegal(mv("c6c7")));
		// The pawn on c6 has crossed the river and may step sideways, but never back; the pawn on
		// f3 has not crossed.
		assertFalse(board.isLegal(mv("c6c5")));
		assertTrue(board.isLegal(mv("f3f4")));
		assertFalse(board.isLegal(mv("f3g3")));
		assertFalse(board.isLegal(mv("b5b4")));
	}

	@Test
	public void refusesMovesThatExposeTheKing() {
		// the cannon d4 shields the red king from the rook d8; the e file between the kings is open
		position(0, new Object[] { "d4", 14, "d8", 21 });
		byte[] before = (byte[]) board.cells.clone();
		int lock = board.hashLock;
		assertFalse(board.makeMove(mv("d4a4")));
		assertFalse(board.makeMove(mv("d0e0")));
		assertArrayEquals(before, board.cells);
		assertEquals(lock, board.hashLock);
		assertTrue(board.makeMove(mv("d4d5")));
		assertEquals(1, board.sideToMove);
	}

	@Test
	public void aSideWithoutLegalMovesHasLost() {
		// Black to move: the rook on b9 checks along rank 9 while a8 guards rank 8, so the king
		// has no way out. With ply 0, terminalScore is -10000.
		position(1, new Object[] { "a8", 13, "b9", 13 });
		assertTrue(board.inCheck());
		assertTrue(board.isOver());
		assertTrue(board.terminalScore() <= -9900);
		board.place(sq("b9"), -13);
		assertFalse(board.isOver());
	}

	@Test
	public void perpetualCheckLoses() {
		// The rook checks on a9, the king steps to e8, the rook checks from a8 and the king
		// returns. After move 13 the position after moves 1, 5 and 9 recurs a third time.
		position(0, new Object[] { "a1", 13 });
		String[] cycle = { "a1a9", "e9e8", "a9a8", "e8e9", "a8a9" };
		for (int i = 0; i < 13; i++) {
			assertTrue(board.makeMove(mv(cycle[i == 0 ? 0 : 1 + (i - 1) % 4])));
			assertEquals(i < 12 ? 0 : 5, board.countRepeats(3));
		}
		assertEquals(13, board.moveCount);
		// Flags 5 are 1 + 4: Red, which is not to move, gave check on each of its moves. The score
		// is 9900 - 13 = 9887.
		int score = board.repetitionScore(board.countRepeats(3));
		assertTrue(score > 9800 && score < 9900);
		assertEquals(board.drawValue(), board.repetitionScore(1));
		board.makeNullMove();
		board.unmakeNullMove();
		board.markIrreversible();
		// markIrreversible cuts the history, so no repeat is found.
		assertEquals(0, board.countRepeats(1));
	}

	@Test
	public void setsUpTheOddsPositions() {
		// Level 3 leaves rooks, knights, king and the two cannons: 7.
		int[] redPieces = { 16, 15, 14, 7 };
		for (int level = 0; level < 4; level++) {
			board.setup(BoardRules.levels[level]);
			int red = 0, black = 0;
			for (int i = 0; i < 256; i++) {
				red += (board.cells[i] & 8) >> 3;
				black += (board.cells[i] & 16) >> 4;
			}
			assertEquals(redPieces[level], red);
			assertEquals(16, black);
			assertEquals(level == 1 || level == 2 ? 0 : 12, board.cells[sq("b0")]);
			assertEquals(level == 2 ? 0 : 12, board.cells[sq("h0")]);
			assertEquals(level == 3 ? 0 : 15, board.cells[sq("e3")]);
		}
	}

	@Test
	public void searchPlaysTheMateAndTheBook() {
		// the search reads BoardCanvas.skipThinking, whose class needs the host's fonts and images
		Headless.main(new String[] { "--usesystemclassloader", "CMidlet" });
		GameState engine = new GameState();
		engine.board = board;
		position(0, new Object[] { "a8", 13, "b1", 13 });
		// b1b9 mates: the rook checks along rank 9 while a8 guards rank 8.
		engine.findBestMove(1);
		assertEquals(mv("b1b9"), engine.bestMove);

		board.setup(BoardRules.levels[0]);
		Vector book = new Vector();
		// bookMove picks at random among its entries, so 100 draws collect them; the search's move
		// must be one of them.
		for (int i = 0; i < 100; i++) {
			book.addElement(new Integer(board.bookMove()));
		}
		engine.findBestMove(1);
		assertTrue(book.contains(new Integer(engine.bestMove)));
		assertFalse(book.contains(new Integer(0)));
	}
}
