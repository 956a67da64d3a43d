package com.beldedor.ads.tool.down;

/**片区信息 */
 public class ActivitPiece {
	public int pieceindex;// 片区的索引
	/**
	 * startPos advances as bytes arrive, so endPos minus startPos is what remains of this piece.
	 */
	public long startPos;// 当前分区的起始位置
	public long endPos;// 分区的结束位置
}
