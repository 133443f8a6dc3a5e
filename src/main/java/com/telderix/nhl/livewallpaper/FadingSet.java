/*
 * Draws one textured square from a list on each render call, cross-fading through the list in
 * order. A fade value starts at the constructor offset and rises by speed every frame. The colour
 * ramps up to full strength as fade reaches 1, falls back to zero as it reaches 2, and then the
 * next square is chosen. All list access is synchronized on the list itself.
 */
package com.telderix.nhl.livewallpaper;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class FadingSet {

	private List<Square> bitmaps;
	private int index = 0;
	private float fade = 0;
	private float speed = 0.005f;
	private final String TAG = "FadingSet";
	private boolean doFade;
	private boolean singleFade;

	private int frames = 0;
	private long start = 0;
	private float rotateY = 0;

	public FadingSet(float offset) {
		this(offset, false);
	}

	public FadingSet(float offset, boolean doFade) {

		this.fade += offset;
		this.doFade = doFade;

		bitmaps = new ArrayList<Square>();

	}
	
	public void render(GL10 gl) {
		frames++;
		if (start + 1000L < SystemClock.elapsedRealtime()) {
			start = SystemClock.elapsedRealtime();
			frames = 0;
		}
		synchronized (bitmaps) {
			if (bitmaps.size() > index) {
				Square team = bitmaps.get(index);
				if (team != null) {
					if (doFade && (singleFade || bitmaps.size() > 1)) {

						// With speed 0.005 a full cycle from 0 to 2 takes 400 renders; an offset
						// of 1 starts the first square at full colour on its way down.
						fade += speed;
						if (fade > 2) {
							index = getNextIndex();
							fade = 0;
						}
						if (fade <= 1) {
							gl.glColor4f(fade, fade, fade, fade);
						} else {
							gl.glColor4f(2 - fade, 2 - fade, 2 - fade,
									2 - fade);
						}
					} else {
						gl.glColor4f(1, 1, 1, 1);
					}
					team.draw(gl);
				} else {
					Log.v(TAG, "team is null - " + index + " - "
							+ bitmaps.size());
				}
			} else {
				// An index past the end of the list restarts at the first square; with an empty
				// list this branch runs every frame and nothing is drawn.
				index = 0;
			}
		}
	}

	public void setSingleFade(boolean singleFade) {
		this.singleFade = singleFade;
	}

	public void addBitmap(Square s) {
		synchronized (bitmaps) {
			bitmaps.add(s);
		}
	}
	/**
	 * Deletes each square's GL texture before clearing the list, so it needs the GL context
	 * current; the index resets so the next square added is shown first.
	 */
	public void recycle(GL10 gl) {
		synchronized (bitmaps) {
			for (Square bitmap : bitmaps) {
				gl.glDeleteTextures(1, new int[] { bitmap.getTexturePointer() },
						0);
			}
			bitmaps.clear();
		}
		index = 0;
	}

	/**
	 * Only reached from render when the list holds more than index entries, so the modulo never
	 * divides by zero.
	 */
	private int getNextIndex() {
		int i = 0;
		synchronized (bitmaps) {
			i = (index + 1) % bitmaps.size();
		}
		return i;
	}
}
