package com.ralrorix.wandamovie.view;

/**
 * Callback for GIF decoding: reports whether parsing succeeded and which frame index it reached.
 */
public interface GifAction {
	public void parseOk(boolean parseStatus, int frameIndex);
}
