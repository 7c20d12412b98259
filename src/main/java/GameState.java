/**
 * Chooses a move for the shared board by alpha-beta search. findBestMove first tries a book move
 * and returns at once when only one legal move exists; otherwise it clears the 4096-slot
 * transposition table, killers and history, then deepens one ply at a time until time runs out, a
 * mate score appears or BoardCanvas.skipThinking is set. searchDepth probes and stores table
 * entries, tries null-move pruning and a zero-width window, and passes depth 0 to quiescence,
 * which searches captures, or every move when in check. board must be set before findBestMove
 * runs.
 */
public final class GameState {
	public BoardRules board;

	/**
	 * Filled in the constructor, so a slot is never null; hashLock decides whether a slot belongs
	 * to the current position.
	 */
	private TTEntry[] entries = new TTEntry[4096];

	private int nodeCount;

	/**
	 * Indexed by historyIndex; a best move gains depth squared, so depth 3 adds 9.
	 */
	public int[] history = new int[4096];

	/**
	 * Two moves per ply, slot 0 the newest; 64 rows match the ply cap of 64.
	 */
	public int[][] killers = new int[64][2];
	
	public int bestMove;

	public GameState() {
		for (int i = 0; i < 4096; i++) {
			this.entries[i] = new TTEntry();
		}
	}

	// Shell sort of the moves by descending sort key
	public static void sortMoves(int[] moves, int[] sortKeys, int startIndex, int endIndex) {
		// Finds the first gap not below endIndex, then sorts with each smaller gap down to 1. For
		// endIndex 30 the scan stops at 40, so passes use 13, 4, 1; for 0 or 1 no pass runs.
		int i = 1;
		while (gaps[i] < endIndex) {
			i++;
		}

		for (i--; i > 0; i--) {
			int step = gaps[i];
			for (int j = step; j < endIndex; j++) {
				int move = moves[j];
				int sortKey = sortKeys[j];
				int x = j - step;
				// Strict comparison moves higher keys forward, giving descending order.
				while ((x >= 0) && (sortKey > sortKeys[x])) {
					moves[x + step] = moves[x];
					sortKeys[x + step] = sortKeys[x];
					x -= step;
				}
				moves[x + step] = move;
				sortKeys[x + step] = sortKey;
			}

		}
	}

	private static int[] gaps = { 0, 1, 4, 13, 40, 121, 364, 1093 };

	private TTEntry entry() {
		return entries[this.board.hashIndex & 0xFFF];
	}

	private void updateHistory(int move, int depth) {
		int k = this.board.historyIndex(move);
		int[] killerSlot = this.killers[this.board.ply];
		history[k] += depth * depth;

		// Leaves the slots unchanged when the move is already the newest killer.
		if (killerSlot[0] != move) {
			killerSlot[1] = killerSlot[0];
			killerSlot[0] = move;
		}
	}

	private int quiescence(int alpha, int beta) {
		this.nodeCount += 1;
		int score;
		if ((score = this.board.terminalScore()) >= beta) {
			return score;
		}
		if ((score = this.board.countRepeats(1)) > 0)
			return this.board.repetitionScore(score);
		// Ply cap, matching the 64 killer rows.
		if (this.board.ply == 64)
			return this.board.evaluate();
		// -10000 marks "nothing scored yet"; if it survives, terminalScore is returned.
		int bestScore = -10000;
		int newAlpha = alpha;
		int[] moves = new int[128];
		int moveCount;
		// In check there is no stand-pat; every move is searched, ordered by history.
		if (this.board.inCheck()) {
			moveCount = this.board.generateMoves(moves);
			int[] sortKeys = new int[128];
			for (int k = 0; k < moveCount; k++) {
				sortKeys[k] = this.history[this.board.historyIndex(moves[k])];
			}
			sortMoves(moves, sortKeys, 0, moveCount);
		} else {
			// The static score acts as a lower bound, failing high at once when it reaches beta.
			if ((score = this.board.evaluate()) > -10000) {
				if (score >= beta) {
					return score;
				}
				bestScore = score;
				newAlpha = Math.max(score, alpha);
			}
			int[] sortKeys = new int[128];
			moveCount = this.board.generateCaptures(moves, sortKeys);
			sortMoves(moves, sortKeys, 0, moveCount);

			// cut the list at the first capture not worth searching
			for (int k = 0; k < moveCount; k++) {
				// Keys are descending, so the list ends at the first key below 10, or below 20
				// when the target square is on the side to move.
				if ((sortKeys[k] < 10)
						|| ((sortKeys[k] < 20) && (BoardRules.isOnSide(BoardRules.targetOf(moves[k]), this.board.sideToMove)))) {
					moveCount = k;
					break;
				}
			}
		}
		for (int j = 0; j < moveCount; j++) {
			if (this.board.makeMove(moves[j])) {
				int score1 = -quiescence(-beta, -newAlpha);
				this.board.unmakeMove();
				if (score1 > bestScore) {
					if (score1 >= beta) {
						return score1;
					}
					bestScore = score1;
					newAlpha = Math.max(score1, newAlpha);
				}
			}
		}
		if (bestScore == -10000) {
			return this.board.terminalScore();
		}

		return bestScore;
	}

	private int searchNoNull(int alpha, int beta, int depth) {
		return searchDepth(alpha, beta, depth, true);
	}

	private int searchNullAllowed(int alpha, int beta, int depth) {
		return searchDepth(alpha, beta, depth, false);
	}

	/**
	 * noNull true forbids a null move here, so null moves are never played twice in a row.
	 */
	private int searchDepth(int alpha, int beta, int depth, boolean noNull) {
		if (depth <= 0) {
			return quiescence(alpha, beta);
		}
		nodeCount++;
		int score;
		if ((score = board.terminalScore()) >= beta) {
			return score;
		}
		if ((score = board.countRepeats(1)) > 0) {
			return board.repetitionScore(score);
		}
		TTEntry entry;
		int hashMove;

		// probe the transposition table
		if ((entry = entry()).lock != board.hashLock) {
			score = -10000;
			hashMove = 0;
		} else {
			hashMove = entry.move;
			int entryScore = entry.score;
			boolean isMateScore = false;
			boolean usable = true;
			// Mate scores carry ply: a stored 9950 read at ply 4 becomes 9946. Scores between 9800
			// and 9900, and the draw value, are ignored.
			if (entryScore > 9800) {
				if (entryScore >= 9900) {
					entryScore -= board.ply;
					isMateScore = true;
				} else {
					usable = false;
				}
			} else if (entryScore < -9800) {
				if (entryScore <= -9900) {
					entryScore += board.ply;
					isMateScore = true;
				} else {
					usable = false;
				}
			} else if (entryScore == board.drawValue()) {
				usable = false;
			}
			// Type 2 is used only at or above beta, type 1 only at or below alpha, type 3 always;
			// mate scores ignore stored depth.
			if (usable && ((entry.depth >= depth) || (isMateScore))) {
				score = entry.type == 2 ? entryScore >= beta ? entryScore :
					-10000 : 
						(entry.type == 1) ? (entryScore <= alpha) ? entryScore : -10000 : entryScore;
			} else {
				score = -10000;
			}
		}
		if (score > -10000) {
			return score;
		}
		
		if (board.ply == 64) {
			return board.evaluate();
		}
		
		// Starts as 1, becomes 3 when alpha rises and 2 on a cutoff, matching the probe.
		int nodeType = 1;
		int bestScore = -10000;
		int newAlphaLocal = alpha;
		int bestMove = 0;
		
		// null-move pruning, confirmed by a verification search where required
		if (!noNull && !board.inCheck() && board.canNullMove()) {
			board.makeNullMove();
			// Depth 5 gives a null-move search of depth 2.
			int rDepth = depth - 2 - 1;
			score = -searchNoNull(-beta, 1 - beta, rDepth);
			board.unmakeNullMove();
			// A fail high counts only if nullMoveSafe holds and a same-depth search without a null
			// move also reaches beta.
			if (score >= beta && board.nullMoveSafe() && searchNoNull(alpha, beta, depth) >= beta) {
				return score;
			}
		}

		int move;
		MoveGenerator moveGen = new MoveGenerator(this, hashMove);
		while((move = moveGen.next()) > 0) {
			if (!board.makeMove(move)) {
				continue;
			}

			int newDepth = depth - 1;
			// A move that gives check keeps full depth.
			if (board.inCheck()) {
				newDepth = depth;
			}

			if (bestScore == -10000) {
				score = -searchNullAllowed(-beta, -newAlphaLocal, newDepth);
			} else {
				// Later moves get a zero-width window and are re-searched only when their score
				// lands inside (alpha, beta).
				score = -searchNullAllowed(-newAlphaLocal - 1, -newAlphaLocal, newDepth);
				if ((score > newAlphaLocal) && (score < beta)) {
					score = -searchNullAllowed(-beta, -newAlphaLocal, newDepth);
				}
			}
			board.unmakeMove();

			if (score > bestScore) {
				bestScore = score;
				if (score >= beta) {
					nodeType = 2;
					bestMove = move;
					break;
				}
				if (score > newAlphaLocal) {
					newAlphaLocal = score;
					nodeType = 3;
					bestMove = move;
				}
			}
		}
		if (bestScore == -10000) {
			return board.terminalScore();
		}
		// store the result in the transposition table
		entry = entry();
		// A slot is replaced only by a search at least as deep.
		if (entry.depth <= depth) {
			entry.type = (byte) nodeType;
			entry.depth = (byte) depth;
			if (bestScore > 9800) {
				if ((bestMove != 0) || (bestScore > 9900)) {
					// Adding ply reverses the probe: 9946 at ply 4 is stored as 9950.
					entry.score = (short) (bestScore + board.ply);
					entry.move = bestMove;
					entry.lock = board.hashLock;
				}
			} else if (bestScore < -9800) {
				if ((bestMove != 0) || (bestScore < -9900)) {
					entry.score = (short) (bestScore - board.ply);
					entry.move = bestMove;
					entry.lock = board.hashLock;
				}
			} else if ((bestScore != board.drawValue()) || (bestMove != 0)) {
				entry.score = (short) bestScore;
				entry.move = bestMove;
				entry.lock = board.hashLock;
			}
		}
		if (bestMove > 0) {
			updateHistory(bestMove, depth);
		}
		return bestScore;
	}

	public final void findBestMove(int level) {
		int moves[];
		int validMovesCount = 0;
		int moveCount;
		int i, score;
		// level counts seconds of thinking; 16 is capped to 8.
		if (level == 16) {
			level = 8;
		}

		this.bestMove = this.board.bookMove();

		if (bestMove > 0)// check if the book has moves available
		{
			board.makeMove(bestMove);
			// The book move is dropped if playing it gives a nonzero countRepeats(3).
			if (board.countRepeats(3) == 0) {
				board.unmakeMove();
				return;
			}
			board.unmakeMove();
		}

		// check first for a single valid move
		moves = new int[128];
		moveCount = this.board.generateMoves(moves);
		// Counts legal moves; with exactly one, bestMove already holds it and no search runs.
		for (i = 0; i < moveCount; i++) {
			if (this.board.makeMove(moves[i])) {
				this.board.unmakeMove();
				this.bestMove = moves[i];
				validMovesCount++;
			}
		}

		if (validMovesCount == 1) {
			return;
		}

		for (i = 0; i < 4096; i++) {
			this.entries[i].type = 0;
			this.entries[i].depth = 0;
			this.entries[i].score = 0;
			this.entries[i].lock = 0;
			this.entries[i].move = 0;
		}
		for (i = 0; i < 64; i++) {
			this.killers[i][1] = 0;
			this.killers[i][0] = 0;
		}
		for (i = 0; i < 4096; i++) {
			this.history[i] = 0;
		}
		this.bestMove = 0;
		

		this.board.ply = 0;

		this.nodeCount = 0;
		
		
		// Time limit. We'll interpret level parameter to be seconds.
		// However we'll adhere by always doing at least one search cycle even
		// if we have already exceeded the time limit.
		long startTime = System.currentTimeMillis();
		
		// iterative deepening
		for (i = 1; i <= 64; i++) {
			int newAlpha = -10000;

			// The previous iteration's best move is tried first.
			MoveGenerator moveGen = new MoveGenerator(this, this.bestMove);
			int moveCandidate = 0;
			while((moveCandidate = moveGen.next()) > 0 && !BoardCanvas.skipThinking) {
				if (!this.board.makeMove(moveCandidate)) {
					continue;
				}

				int newDepth = i - 1;

				if (this.board.inCheck()) {
					newDepth = i;
				}

				if (newAlpha == -10000) {
					score = -searchNoNull(-10000, 10000, newDepth);
				} else {
					score = -searchNullAllowed(-newAlpha - 1, -newAlpha, newDepth);
					if (score > newAlpha) {
						score = -searchNoNull(-10000, -newAlpha, newDepth);
					}
				}
				this.board.unmakeMove();

				if (score > newAlpha) {
					newAlpha = score;
					bestMove = moveCandidate;
					if ((newAlpha > -9800) && (newAlpha < 9800)) {
						// Each term is 0 to 7, so non-mate scores shift by -7 to +7, varying the
						// choice among near-equal moves.
						int rand = (BoardRules.random.nextInt() & 7) - (BoardRules.random.nextInt() & 7);

						if ((newAlpha += rand) == board.drawValue()) {
							newAlpha--;
						}
					}
				}
			}

			updateHistory(bestMove, i);

			// Checked only after a full iteration; level 8 stops once 8000 ms have passed.
			if (BoardCanvas.skipThinking || (newAlpha > 9800) || (newAlpha < -9800) || System.currentTimeMillis() - startTime > level * 1000)
				break;
		}
	}
}
