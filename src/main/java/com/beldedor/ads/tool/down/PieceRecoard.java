/*
 * Keeps the resume record of a ranged download: the source URL, the total length, the bytes
 * received so far, and a start and end offset for each piece, held in a SparseArray keyed by piece
 * index. The constructor loads the record at localPath plus ".tmp" when it belongs to the same
 * URL, and rightRd tells whether it did; otherwise pieces are added with allocPiece. onDownByte
 * advances a piece as bytes arrive, savePieceRecoard writes the state back, and isSuccess checks
 * completion.
 */
package com.beldedor.ads.tool.down;

import android.util.SparseArray;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 对本地下载缓存的记录
 * 
 * 存储本地下载相关信息
 */

public class PieceRecoard {
	private SparseArray<ActivitPiece> spActivePieces;
	private String localTempRdPath;// 本地临时文件
	private long contentLength;
	private long receivedCount = 0; // 当前的接收到的下载片区的总和大小
	private String srcUrl;
	protected boolean rightRd;/** 读取到的临时数据是否正确可用 */

	public PieceRecoard(String srcIp, String localPath) {
		this.srcUrl = srcIp;
		this.localTempRdPath = localPath + ".tmp";
		rightRd = readPieceRecorad(srcIp);
	}

	int getPieceCount() {
		return spActivePieces == null ? 0 : spActivePieces.size();
	}

	ActivitPiece getPieceAt(int index) {
		return spActivePieces == null ? null : spActivePieces.get(index);
	}

	public long getReceivedSize() {
		return receivedCount;
	}

	long getContentLength() {
		return contentLength;
	}

	void setContentLength(long totalSize) {
		this.contentLength = totalSize;
	}

	/**
	 * Synchronized so concurrent piece writers keep receivedCount consistent; the piece map must
	 * already exist, from allocPiece or a successful read, before this is called.
	 */
	synchronized void onDownByte(long sz, int index) {
		ActivitPiece piece = spActivePieces.get(index);// 片个体更新
		if (piece != null) upDateSize(piece, sz);
	}

	boolean isSuccess() {

		// True only when some bytes arrived and they equal the total, e.g. 1000 of 1000; a record
		// with both at 0 is not a success.
		return receivedCount > 0 && receivedCount == contentLength ? true : false;
	}

	void upDateSize(ActivitPiece piece, long sz) {
		// startPos moves forward as bytes arrive, so it marks where that piece resumes: a piece
		// from 0 to 499 that has received 100 bytes is saved as 100 to 499.
		piece.startPos += sz;
		receivedCount += sz;
	}

	boolean savePieceRecoard() {
		File tmpFile;
		DataOutputStream dops = null;
		FileOutputStream fops = null;
		try {
			tmpFile = new File(this.localTempRdPath);
			if (tmpFile.getParentFile().exists() == false)// 创建父级目录
			tmpFile.getParentFile().mkdirs();
			dops = new DataOutputStream(fops = new FileOutputStream(tmpFile));

			// Layout: URL, piece count, received bytes, total length, then a start/end pair per
			// piece, read back in this same order by readPieceRecorad; pieces are looked up by
			// keys 0 to count-1.
			int pieceNum = spActivePieces.size();
			dops.writeUTF(this.srcUrl);
			dops.writeInt(pieceNum);
			dops.writeLong(this.receivedCount);
			dops.writeLong(this.contentLength);
			ActivitPiece piece;
			for (int i = 0; i < pieceNum; i++) {
				piece = spActivePieces.get(i);
				dops.writeLong(piece.startPos);
				dops.writeLong(piece.endPos);
			}
			dops.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (dops != null) try {
				dops.close();
			} catch (Exception e) {
			}
			if (fops != null) try {
				fops.close();
			} catch (Exception e) {
			}
		}
		return true;
	}

	boolean readPieceRecorad(String srcIp) {
		File tmpFile;
		FileInputStream fps = null;
		DataInputStream dids = null;
		ActivitPiece piece;
		try {
			rightRd = false;
			tmpFile = new File(this.localTempRdPath);
			if (!tmpFile.exists()) return false;
			dids = new DataInputStream(fps = new FileInputStream(tmpFile));
			this.srcUrl = dids.readUTF();
			// A record for another URL is not loaded; srcUrl takes the requested value and the old
			// file is left in place.
			if (srcIp.equals(this.srcUrl) == false) {
				this.srcUrl = srcIp;
				return false;
			}
			int pieceNum = dids.readInt();
			this.receivedCount = dids.readLong();
			this.contentLength = dids.readLong();
			if (spActivePieces != null) spActivePieces.clear();
			spActivePieces = new SparseArray<ActivitPiece>();
			for (int i = 0; i < pieceNum; i++) {
				piece = new ActivitPiece();
				piece.startPos = dids.readLong();
				piece.endPos = dids.readLong();
				piece.pieceindex = i;
				spActivePieces.append(i, piece);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// A truncated or corrupt record is deleted, and what was read from it dropped, so the
			// next attempt starts afresh.
			receivedCount = 0;
			contentLength = 0;
			spActivePieces = null;
			delRecoardFile();
			return false;
		} finally {
			if (dids != null) try {
				dids.close();
			} catch (Exception e) {
			}
			if (fps != null) try {
				fps.close();
			} catch (Exception e) {
			}
		}
	}

	void allocPiece(long start, long end, int index) {
		if (spActivePieces == null) spActivePieces = new SparseArray<ActivitPiece>();
		ActivitPiece piece = new ActivitPiece();
		piece.startPos = start;
		piece.endPos = end;
		piece.pieceindex = index;
		spActivePieces.append(index, piece);
	}

	public void delRecoardFile() {
		try {
			File tmpFlie = new File(this.localTempRdPath);
			if (tmpFlie.exists()) tmpFlie.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
