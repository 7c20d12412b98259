/**
 * A plain record of five public fields, with score held in a short and depth and type in bytes.
 */
public final class TTEntry {
	public int lock, move;
	public short score;
	public byte depth, type;
}
