/*
 * run calls readGif, which reads the header and the screen's size and colors and then loops over
 * blocks. An image descriptor (0x2C) paints one frame, a graphic-control extension (0x21 0xF9)
 * sets the delay, disposal and transparent index for the next image, other extensions are skipped,
 * and the trailer (0x3B) ends the loop. The frames share one canvas that lasts from frame to
 * frame. Every byte comes through read, which turns the end of the stream into an IOException.
 */
package com.ralrorix.wandamovie.view;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a GIF (87a or 89a) on its own thread into a chain of frames, each the whole picture as
 * it stands after that frame. The action hears of each frame (parseOk(true, index)) and of the
 * end: parseOk(true, -1), or parseOk(false, -1) if the data is no GIF or breaks off.
 */
public class GifDecoder extends Thread {

	/**
	 * Codes are at most 12 bits wide, so the LZW dictionary has at most 4096 entries.
	 */
	private static final int MAX_CODES = 4096;

	private final InputStream mIn;
	private final GifAction mAction;

	private int mWidth;
	private int mHeight;
	private int[] mGlobalTable;
	private int mBackground;
	/**
	 * The whole screen's ARGB pixels. Each image paints over what earlier frames left.
	 */
	private int[] mCanvas;

	private int mDelay;
	private int mDispose;
	/**
	 * Set by a graphic-control block and reset after each image. -1 means no transparent index.
	 */
	private int mTransparent = -1;

	/**
	 * A singly linked chain through nextFrame. mLast is kept only for appending.
	 */
	private GifFrame mFirst;
	private GifFrame mLast;
	private int mFrameCount;

	public GifDecoder(InputStream in, GifAction action) {
		mIn = new BufferedInputStream(in);
		mAction = action;
	}

	public GifFrame getFirstFrame() {
		return mFirst;
	}

	public int getFrameCount() {
		return mFrameCount;
	}

	@Override
	public void run() {
		boolean ok;
		try {
			ok = readGif();
		} catch (IOException e) {
			ok = false;
		}
		// This reports success only if the trailer was reached and at least one frame was added.
		mAction.parseOk(ok && mFrameCount > 0, -1);
	}

	private boolean readGif() throws IOException {
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			id.append((char) read());
		}
		// Only the "GIF" prefix is checked; the version bytes are ignored.
		if (!id.toString().startsWith("GIF")) {
			return false;
		}
		mWidth = readShort();
		mHeight = readShort();
		int packed = read();
		int backgroundIndex = read();
		read(); // pixel aspect ratio
		if ((packed & 0x80) != 0) {
			// The table size is 2 << n; for example, low bits 7 give 256 entries and 0 gives 2.
			mGlobalTable = readColorTable(2 << (packed & 7));
			mBackground = mGlobalTable[backgroundIndex];
		}
		// The canvas starts all zero (transparent), and pixels that are never painted stay that
		// way.
		mCanvas = new int[mWidth * mHeight];
		while (true) {
			switch (read()) {
			case 0x2C:
				readImage();
				break;
			case 0x21:
				if (read() == 0xF9) {
					readGraphicControl();
				} else {
					skipBlocks();
				}
				break;
			case 0x3B:
				return true;
			default:
				return false;
			}
		}
	}

	private void readGraphicControl() throws IOException {
		read(); // block size
		int packed = read();
		mDispose = (packed >> 2) & 7;
		// The delay is stored in hundredths of a second, so a 5 becomes 50 ms.
		mDelay = readShort() * 10;
		int index = read();
		mTransparent = (packed & 1) != 0 ? index : -1;
		read(); // terminator
	}

	private void readImage() throws IOException {
		int left = readShort();
		int top = readShort();
		int width = readShort();
		int height = readShort();
		int packed = read();
		boolean interlaced = (packed & 0x40) != 0;
		// A local table applies to this image only. Otherwise the global table is used.
		int[] table = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : mGlobalTable;
		if (table == null) {
			throw new IOException("no color table");
		}
		byte[] pixels = decodePixels(width * height);

		// A snapshot of the canvas, which disposal 3 restores after this frame.
		int[] before = mCanvas.clone();
		int pass = 0;
		int step = interlaced ? 8 : 1;
		int line = 0;
		for (int row = 0; row < height; row++) {
			int y = row;
			if (interlaced) {
				if (line >= height) {
					pass++;
					// Interlaced rows arrive in four passes. For a height of 10, the rows come as
					// 0, 8, then 4, then 2, 6, then 1, 3, 5, 7, 9.
					line = pass == 1 ? 4 : pass == 2 ? 2 : 1;
					step = pass == 1 ? 8 : pass == 2 ? 4 : 2;
				}
				y = line;
				line += step;
			}
			if (top + y >= mHeight) {
				continue;
			}
			for (int x = 0; x < width && left + x < mWidth; x++) {
				int index = pixels[row * width + x] & 0xff;
				// Transparent indexes, and indexes past the table, leave the canvas pixel as it
				// was.
				if (index != mTransparent && index < table.length) {
					mCanvas[(top + y) * mWidth + left + x] = table[index];
				}
			}
		}
		addFrame(Bitmap.createBitmap(mCanvas, mWidth, mHeight, Bitmap.Config.ARGB_8888));

		// What the next frame starts from: 2 clears this frame's area, 3 restores what was before.
		if (mDispose == 2) {
			for (int y = top; y < Math.min(top + height, mHeight); y++) {
				for (int x = left; x < Math.min(left + width, mWidth); x++) {
					mCanvas[y * mWidth + x] = mTransparent >= 0 ? 0 : mBackground;
				}
			}
		} else if (mDispose == 3) {
			mCanvas = before;
		}
		// The control values apply only to the image they come before.
		mTransparent = -1;
		mDispose = 0;
		mDelay = 0;
	}

	private void addFrame(Bitmap image) {
		// A missing or zero delay plays as 100 ms.
		GifFrame frame = new GifFrame(image, mDelay > 0 ? mDelay : 100);
		if (mFirst == null) {
			mFirst = frame;
		} else {
			mLast.nextFrame = frame;
		}
		mLast = frame;
		mAction.parseOk(true, mFrameCount++);
	}

	/**
	 * The LZW-coded color indexes of one image, in the order they are stored.
	 */
	private byte[] decodePixels(int count) throws IOException {
		int minCodeSize = read();
		// For example, with minCodeSize 8 the clear code is 256, end is 257, the first new code is
		// 258, and codes start 9 bits wide.
		int clear = 1 << minCodeSize;
		int end = clear + 1;
		short[] prefix = new short[MAX_CODES];
		byte[] suffix = new byte[MAX_CODES];
		byte[] stack = new byte[MAX_CODES + 1];
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}
		byte[] pixels = new byte[count];
		int codeSize = minCodeSize + 1;
		int next = clear + 2;
		int old = -1;
		int first = 0;
		int bits = 0;
		int datum = 0;
		int n = 0;
		byte[] block = new byte[256];
		int blockSize = 0;
		int blockPos = 0;
		while (n < count) {
			while (bits < codeSize) {
				if (blockPos == blockSize) {
					blockSize = readBlock(block);
					blockPos = 0;
					// A zero-length sub-block ends the data early. Pixels not yet decoded stay
					// index 0.
					if (blockSize == 0) {
						return pixels;
					}
				}
				// Codes are packed starting from the low bits of each byte.
				datum |= (block[blockPos++] & 0xff) << bits;
				bits += 8;
			}
			int code = datum & ((1 << codeSize) - 1);
			datum >>= codeSize;
			bits -= codeSize;
			if (code == clear) {
				codeSize = minCodeSize + 1;
				next = clear + 2;
				old = -1;
				continue;
			}
			if (code == end) {
				break;
			}
			if (old == -1) {
				pixels[n++] = suffix[code];
				old = code;
				first = code;
				continue;
			}
			int in = code;
			int top = 0;
			// The code is not in the dictionary yet. Its string is old's string followed by old's
			// first byte.
			if (code >= next) {
				stack[top++] = (byte) first;
				code = old;
			}
			// Walking the prefix chain yields the string backwards, so it is stacked and then
			// popped.
			while (code >= clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xff;
			stack[top++] = (byte) first;
			while (top > 0 && n < count) {
				pixels[n++] = stack[--top];
			}
			// Each new entry is old's string plus the current first byte. The width grows at each
			// power of two up to 12 bits, and once 4096 entries exist no more are added until a
			// clear code.
			if (next < MAX_CODES) {
				prefix[next] = (short) old;
				suffix[next] = (byte) first;
				next++;
				if (next == 1 << codeSize && codeSize < 12) {
					codeSize++;
				}
			}
			old = in;
		}
		// This skips the rest of the image's sub-blocks so the next read lands on the next block.
		skipBlocks();
		return pixels;
	}

	private int[] readColorTable(int size) throws IOException {
		int[] table = new int[size];
		for (int i = 0; i < size; i++) {
			// Operands are read left to right, giving red, green and blue, with full alpha.
			table[i] = 0xff000000 | read() << 16 | read() << 8 | read();
		}
		return table;
	}

	private int readBlock(byte[] block) throws IOException {
		int size = read();
		for (int i = 0; i < size; i++) {
			block[i] = (byte) read();
		}
		return size;
	}

	private void skipBlocks() throws IOException {
		byte[] block = new byte[256];
		while (readBlock(block) > 0) {
		}
	}

	private int readShort() throws IOException {
		// The value is little-endian.
		return read() | read() << 8;
	}

	private int read() throws IOException {
		int b = mIn.read();
		if (b < 0) {
			throw new IOException("GIF data breaks off");
		}
		return b;
	}
}
