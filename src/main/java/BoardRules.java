import java.io.DataInputStream;
import java.io.InputStream;

/**
 * The Xiangqi board and its rules: a 16x16 board of which files 3..11 and ranks 3..12 are played,
 * Black at the top. A piece is its side tag (8 Red, 16 Black) plus its type: 1 king, 2 advisor,
 * 3 bishop, 4 knight, 5 rook, 6 cannon, 7 pawn. A move is source + (target << 8).
 */
public final class BoardRules {
	/** The start positions: the usual one, then Red without its left knight, both knights, nine pieces. */
	public static final String[] levels = {
			"rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RNBAKABNR w",
			"rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/R1BAKABNR w",
			"rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/R1BAKAB1R w",
			"rnbakabnr/9/1c5c1/p1p1p1p1p/9/9/9/1C5C1/9/RN2K2NR w" };

	/**
	 * The fixed seed and the draw order in the static block give the same key tables on every run.
	 * The locks in book.dat match hashLock only while both stay unchanged.
	 */
	public static Rc4Random random = new Rc4Random(new byte[] { 0 });

	/** Hash keys and locks by piece (cells value & 15 for Red, & 7 for Black) and square; then the side. */
	private static int[][] keys = new int[16][256], locks = new int[16][256];
	private static int sideKey, sideLock;

	private static final int[] ORTHOGONAL = { -16, -1, 1, 16 }, DIAGONAL = { -17, -15, 15, 17 };

	/** Sort key parts of a capture: the victim's worth and the attacker's, by type. */
	private static final int[] VICTIM = { 0, 50, 10, 10, 30, 40, 30, 20 }, ATTACKER = { 0, 5, 1, 1, 3, 4, 3, 2 };

	private static int[] bookLocks, bookMoves;

	static {
		// Row 0 is never drawn. Piece & 15 gives Red 9..15 and Black 1..7, so the two sides share
		// the table without overlap.
		for (int pc = 1; pc < 16; pc++) {
			for (int sq = 0; sq < 256; sq++) {
				keys[pc][sq] = random.nextInt();
				locks[pc][sq] = random.nextInt();
			}
		}
		sideKey = random.nextInt();
		sideLock = random.nextInt();
	}

	public byte[] cells = new byte[256];
	public int sideToMove, ply, moveCount, hashIndex, hashLock;

	/** Material and position of each side, kept up to date by every change. */
	private int[] material = new int[2];

	/** The moves since the last markIrreversible(): the move, the piece it took, whether it checks, the hash lock before it. */
	private int[] moveStack = new int[256], takenStack = new int[256], lockStack = new int[256];
	private boolean[] checkStack = new boolean[256];

	public static int colOf(int sq) {
		return sq & 15;
	}

	public static int rowOf(int sq) {
		return sq >> 4;
	}

	public static int indexAt(int col, int row) {
		return col + (row << 4);
	}

	/**
	 * The three-square margin keeps knight and bishop targets inside 0..255 without bounds checks:
	 * the farthest is row 14, col 13, index 237.
	 */
	public static boolean isPlayable(int sq) {
		return colOf(sq) >= 3 && colOf(sq) <= 11 && rowOf(sq) >= 3 && rowOf(sq) <= 12;
	}

	private static boolean inPalace(int sq) {
		// Palace: files 6..8, on rows 3..5 for Black or rows 10..12 for Red.
		return colOf(sq) >= 6 && colOf(sq) <= 8 && (rowOf(sq) <= 5 && rowOf(sq) >= 3 || rowOf(sq) >= 10 && rowOf(sq) <= 12);
	}

	/**
	 * 254 is col 14 plus row 15, so (c, r) maps to (14 - c, 15 - r). For example, 51 at (3,3) maps
	 * to 203 at (11,12).
	 */
	public static int mirror(int sq) {
		return 254 - sq;
	}

	public static int sourceOf(int mv) {
		return mv & 255;
	}

	public static int targetOf(int mv) {
		return mv >> 8;
	}

	public static int moveOf(int src, int dst) {
		return src + (dst << 8);
	}

	/**
	 * 8 for Red (side 0), 16 for Black (side 1).
	 */
	public static int mask(int side) {
		return 8 << side;
	}

	/**
	 * Bit 0x80 means row 8 or more. Red's half is rows 8..12 and Black's is rows 3..7.
	 */
	public static boolean isOnSide(int sq, int side) {
		return (sq & 0x80) != (side << 7);
	}

	/** The worth of a piece on a square, from its own side. */
	private static int value(int pc, int sq) {
		int side = pc >> 4;
		// r counts rows from the piece's own back rank, and c is the distance from the centre
		// file. For example, a Red pawn on row 7 at centre has r 5 and c 0, worth 20 + 8 + 0 = 28.
		int r = side == 0 ? 12 - rowOf(sq) : rowOf(sq) - 3;
		int c = Math.abs(colOf(sq) - 7);
		switch (pc & 7) {
		case 2:
		case 3:
			return 20;
		case 4:
			return 88 + Math.min(r, 6) * 3 - (c == 4 ? 10 : 0);
		case 5:
			return 200 + Math.min(r, 5) * 2;
		case 6:
			return 96 + (c == 0 ? 6 : 0);
		case 7:
			return r < 5 ? 10 : 20 + 2 * (4 - c) + (r == 9 ? -10 : (r - 5) * 3);
		default:
			return 0;
		}
	}

	/**
	 * Rows and files start at 3, and a digit skips that many empty files. Upper case is Red (+8)
	 * and lower case is Black (+16). A space must be followed by the side letter.
	 */
	public final void setup(String fen) {
		reset();
		int row = 3, col = 3;
		for (int i = 0; i < fen.length(); i++) {
			char ch = fen.charAt(i);
			if (ch == ' ') {
				if (fen.charAt(i + 1) == 'b') {
					flip();
				}
				break;
			} else if (ch == '/') {
				row++;
				col = 3;
			} else if (ch >= '1' && ch <= '9') {
				col += ch - '0';
			} else {
				int type = "kabnrcp".indexOf(Character.toLowerCase(ch)) + 1;
				place(indexAt(col++, row), type + (Character.isUpperCase(ch) ? 8 : 16));
			}
		}
		// History restarts here, so no repeat is ever counted across a new setup.
		markIrreversible();
	}

	public final void reset() {
		for (int i = 0; i < 256; i++) {
			cells[i] = 0;
		}
		// ply and moveCount are left as they are.
		sideToMove = hashIndex = hashLock = material[0] = material[1] = 0;
	}

	/** Puts a piece on an empty square, or with a negative piece takes it away. */
	public final void place(int sq, int piece) {
		// Both hashes are XORed, so a removal cancels its placement exactly. A negative piece must
		// be the one standing on sq, or material goes wrong.
		int pc = piece < 0 ? -piece : piece;
		cells[sq] = (byte) (piece < 0 ? 0 : piece);
		hashIndex ^= keys[pc & 15][sq];
		hashLock ^= locks[pc & 15][sq];
		material[pc >> 4] += piece < 0 ? -value(pc, sq) : value(pc, sq);
	}

	public final void flip() {
		sideToMove = 1 - sideToMove;
		hashIndex ^= sideKey;
		hashLock ^= sideLock;
	}

	public final void markIrreversible() {
		// moveStack 0 stops the walk in countRepeats. checkStack[0] lets inCheck answer before any
		// move.
		moveCount = 0;
		moveStack[0] = 0;
		checkStack[0] = checked(sideToMove);
	}

	/** Appends the moves of the piece on sq, only its captures when capturesOnly; returns the new count. */
	private int pieceMoves(int sq, int[] moves, int n, boolean capturesOnly) {
		// Moves here ignore the mover's own king safety; makeMove rejects those.
		int pc = cells[sq], side = sideToMove, own = mask(side), dst, i;
		switch (pc & 7) {
		case 1:
		case 2:
			for (i = 0; i < 4; i++) {
				dst = sq + ((pc & 7) == 1 ? ORTHOGONAL[i] : DIAGONAL[i]);
				if (inPalace(dst)) {
					n = add(sq, dst, own, moves, n, capturesOnly);
				}
			}
			break;
		case 3:
			for (i = 0; i < 4; i++) {
				dst = sq + 2 * DIAGONAL[i];
				// A bishop never crosses the river, and its eye square must be empty.
				if (isOnSide(dst, side) && cells[sq + DIAGONAL[i]] == 0) {
					n = add(sq, dst, own, moves, n, capturesOnly);
				}
			}
			break;
		case 4:
			for (i = 0; i < 4; i++) {
				int leg = sq + ORTHOGONAL[i];
				if (cells[leg] == 0) {
					int across = ORTHOGONAL[i] == 1 || ORTHOGONAL[i] == -1 ? 16 : 1;
					// The leg beside the knight must be empty. For example, with the leg north (sq
					// - 16) the targets are sq - 33 and sq - 31.
					n = add(sq, leg + ORTHOGONAL[i] - across, own, moves, n, capturesOnly);
					n = add(sq, leg + ORTHOGONAL[i] + across, own, moves, n, capturesOnly);
				}
			}
			break;
		case 5:
		case 6:
			for (i = 0; i < 4; i++) {
				boolean screened = false;
				for (dst = sq + ORTHOGONAL[i]; isPlayable(dst); dst += ORTHOGONAL[i]) {
					if (cells[dst] == 0) {
						if (!screened) {
							n = add(sq, dst, own, moves, n, capturesOnly);
						}
					} else {
						// A rook stops at the first piece. A cannon slides only until its screen,
						// then may take the first piece beyond it.
						if ((pc & 7) == 5 || screened) {
							n = add(sq, dst, own, moves, n, capturesOnly);
							break;
						}
						screened = true;
					}
				}
			}
			break;
		case 7:
			n = add(sq, sq + (side == 0 ? -16 : 16), own, moves, n, capturesOnly);
			// A pawn moves sideways only after crossing the river.
			if (!isOnSide(sq, side)) {
				n = add(sq, sq - 1, own, moves, n, capturesOnly);
				n = add(sq, sq + 1, own, moves, n, capturesOnly);
			}
			break;
		}
		return n;
	}

	private int add(int src, int dst, int own, int[] moves, int n, boolean capturesOnly) {
		// The target must be playable and must not hold an own piece. Captures-only additionally
		// needs a piece on it.
		if (isPlayable(dst) && (cells[dst] & own) == 0 && (!capturesOnly || cells[dst] != 0)) {
			moves[n++] = moveOf(src, dst);
		}
		return n;
	}

	public final int generateMoves(int[] moves) {
		int n = 0;
		for (int sq = 0; sq < 256; sq++) {
			if ((cells[sq] & mask(sideToMove)) != 0) {
				n = pieceMoves(sq, moves, n, false);
			}
		}
		return n;
	}

	public final int generateCaptures(int[] moves, int[] sortKeys) {
		int n = 0;
		for (int sq = 0; sq < 256; sq++) {
			if ((cells[sq] & mask(sideToMove)) != 0) {
				int first = n;
				n = pieceMoves(sq, moves, n, true);
				for (int i = first; i < n; i++) {
					// Victim worth minus attacker worth. For example, a pawn taking a rook gives
					// 40 - 2 = 38, and a rook taking a pawn gives 20 - 4 = 16.
					sortKeys[i] = VICTIM[cells[targetOf(moves[i])] & 7] - ATTACKER[cells[sq] & 7];
				}
			}
		}
		return n;
	}

	public final boolean isLegal(int mv) {
		int src = sourceOf(mv);
		if ((cells[src] & mask(sideToMove)) == 0) {
			return false;
		}
		// Twenty holds all moves of one piece; a rook has at most 17. Moves that expose the own
		// king still count as legal here.
		int[] moves = new int[20];
		for (int i = pieceMoves(src, moves, 0, false) - 1; i >= 0; i--) {
			if (moves[i] == mv) {
				return true;
			}
		}
		return false;
	}

	/** Whether the king of the side is attacked, or faces the other king on an open file. */
	private boolean checked(int side) {
		int king = 0, opp = mask(1 - side);
		// 0xA6 is (6,10) and 0x36 is (6,3), the palace corners. Adding 14 at file 8 wraps to file
		// 6 of the next row. With no king found it returns false.
		for (int sq = side == 0 ? 0xA6 : 0x36; king == 0 && inPalace(sq); sq += colOf(sq) == 8 ? 14 : 1) {
			if (cells[sq] == mask(side) + 1) {
				king = sq;
			}
		}
		if (king == 0) {
			return false;
		}
		if (cells[king + (side == 0 ? -16 : 16)] == opp + 7 || cells[king - 1] == opp + 7 || cells[king + 1] == opp + 7) {
			return true;
		}
		for (int i = 0; i < 4; i++) {
			int leg = king + DIAGONAL[i];
			if (cells[leg] == 0) {
				// The leg is diagonal to the king. For example, with -17, r is -16 and c is -1, so
				// the knight squares checked are king - 33 and king - 18.
				int r = DIAGONAL[i] > 0 ? 16 : -16, c = DIAGONAL[i] - r;
				if (cells[leg + r] == opp + 4 || cells[leg + c] == opp + 4) {
					return true;
				}
			}
			int sq = king + ORTHOGONAL[i];
			while (isPlayable(sq) && cells[sq] == 0) {
				sq += ORTHOGONAL[i];
			}
			if (isPlayable(sq)) {
				// The first piece on the line checks if it is a rook, or the other king on an open
				// file.
				if (cells[sq] == opp + 5 || cells[sq] == opp + 1) {
					return true;
				}
				for (sq += ORTHOGONAL[i]; isPlayable(sq); sq += ORTHOGONAL[i]) {
					if (cells[sq] != 0) {
						if (cells[sq] == opp + 6) {
							return true;
						}
						break;
					}
				}
			}
		}
		return false;
	}

	public final boolean makeMove(int mv) {
		int src = sourceOf(mv), dst = targetOf(mv), pc = cells[src], taken = cells[dst];
		int lock = hashLock;
		// The taken piece is removed first, so that place(dst, pc) puts the mover on an empty
		// square.
		if (taken != 0) {
			place(dst, -taken);
		}
		place(src, -pc);
		place(dst, pc);
		if (checked(sideToMove)) {
			// Undone in reverse order, which leaves cells, material and both hashes as they were.
			place(dst, -pc);
			place(src, pc);
			if (taken != 0) {
				place(dst, taken);
			}
			return false;
		}
		flip();
		moveCount++;
		moveStack[moveCount] = mv;
		takenStack[moveCount] = taken;
		// After flip() this records whether the move just made gives check.
		checkStack[moveCount] = checked(sideToMove);
		// The lock before the move, which countRepeats compares against.
		lockStack[moveCount] = lock;
		ply++;
		return true;
	}

	public final void unmakeMove() {
		// The piece is read from dst, so this must follow the matching makeMove.
		int mv = moveStack[moveCount], src = sourceOf(mv), dst = targetOf(mv), pc = cells[dst];
		place(dst, -pc);
		place(src, pc);
		if (takenStack[moveCount] != 0) {
			place(dst, takenStack[moveCount]);
		}
		flip();
		moveCount--;
		ply--;
	}

	public final void makeNullMove() {
		// A zero move makes countRepeats stop here, so repeats never span a null move.
		moveStack[++moveCount] = 0;
		checkStack[moveCount] = false;
		flip();
		ply++;
	}

	public final void unmakeNullMove() {
		flip();
		moveCount--;
		ply--;
	}

	public final boolean canNullMove() {
		return material[sideToMove] > 200;
	}

	public final boolean nullMoveSafe() {
		return material[sideToMove] > 400;
	}

	public final boolean inCheck() {
		return checkStack[moveCount];
	}

	public final boolean isOver() {
		// Returns true when no move passes makeMove, which covers both mate and stalemate.
		int[] moves = new int[128];
		for (int i = generateMoves(moves) - 1; i >= 0; i--) {
			if (makeMove(moves[i])) {
				unmakeMove();
				return false;
			}
		}
		return true;
	}

	public final int historyIndex(int mv) {
		// Piece & 15 times 256 plus target, so the result is in 0..4095.
		return ((cells[sourceOf(mv)] & 15) << 8) + targetOf(mv);
	}

	public final int evaluate() {
		return material[sideToMove] - material[1 - sideToMove] + 3;
	}

	public final int terminalScore() {
		// A loss nearer the root scores lower. For example, at ply 3 the score is -9997.
		return ply - 10000;
	}

	public final int drawValue() {
		// At even ply it is the root side's turn. Either way, the root side sees a draw as -20.
		return (ply & 1) == 0 ? -20 : 20;
	}

	/**
	 * Returns 0, or when this position stood here n times before since the last capture: 1, +2 when the
	 * side to move has given check with each of its moves since, +4 when the other side has.
	 */
	public final int countRepeats(int n) {
		boolean own = false, ownChecks = true, otherChecks = true;
		// The walk starts at the move of the side not to move. Every second move, lockStack holds
		// a position with the same side to move as now.
		for (int i = moveCount; moveStack[i] != 0 && takenStack[i] == 0; i--) {
			if (own) {
				ownChecks &= checkStack[i];
				if (lockStack[i] == hashLock && --n == 0) {
					return 1 + (ownChecks ? 2 : 0) + (otherChecks ? 4 : 0);
				}
			} else {
				otherChecks &= checkStack[i];
			}
			own = !own;
		}
		return 0;
	}

	public final int repetitionScore(int flags) {
		// A perpetual checker loses: with flag 2 the score is ply - 9900, and with flag 4 it is
		// 9900 - ply. When both sides check, the two cancel to 0 and a draw is scored.
		int score = ((flags & 2) == 0 ? 0 : ply - 9900) + ((flags & 4) == 0 ? 0 : 9900 - ply);
		return score == 0 ? drawValue() : score;
	}

	/** A move of the opening book (book.dat: locks and moves) for this position, or 0. */
	public final int bookMove() {
		try {
			if (bookLocks == null) {
				InputStream in = getClass().getResourceAsStream("/book.dat");
				DataInputStream data = new DataInputStream(in);
				// book.dat holds a short count, then for each entry an int lock and an unsigned
				// short move.
				int size = data.readShort();
				bookLocks = new int[size];
				bookMoves = new int[size];
				for (int i = 0; i < size; i++) {
					bookLocks[i] = data.readInt();
					bookMoves[i] = data.readUnsignedShort();
				}
				data.close();
			}
		} catch (Exception e) {
			return 0;
		}
		int[] found = new int[bookLocks.length];
		int n = 0;
		for (int i = 0; i < bookLocks.length; i++) {
			// A book move is still checked, in case a lock matches a different position.
			if (bookLocks[i] == hashLock && isLegal(bookMoves[i])) {
				found[n++] = bookMoves[i];
			}
		}
		// The mask keeps the modulus non-negative.
		return n == 0 ? 0 : found[(random.nextInt() & 0x7FFFFFFF) % n];
	}
}
