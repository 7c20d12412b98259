/**
 * Gives the moves of a search node one at a time: the hash move, the killers that are legal here, then
 * all other moves by their history.
 */
public final class MoveGenerator {
	private GameState state;
	private int hashMove, phase, index, count;
	private int[] killers, moves;

	public MoveGenerator(GameState state, int hashMove) {
		this.state = state;
		this.hashMove = hashMove;
		this.killers = state.killers[state.board.ply];
	}

	public final int next() {
		int mv;
		while (phase < 3) {
			mv = phase == 0 ? hashMove : killers[phase - 1];
			phase++;
			if (mv > 0 && (phase == 1 || mv != hashMove && state.board.isLegal(mv))) {
				return mv;
			}
		}
		if (moves == null) {
			moves = new int[128];
			int[] sortKeys = new int[128];
			count = state.board.generateMoves(moves);
			for (int i = 0; i < count; i++) {
				sortKeys[i] = state.history[state.board.historyIndex(moves[i])];
			}
			GameState.sortMoves(moves, sortKeys, 0, count);
		}
		while (index < count) {
			mv = moves[index++];
			if (mv != hashMove && mv != killers[0] && mv != killers[1]) {
				return mv;
			}
		}
		return 0;
	}
}
