package com.telderix.nhl.livewallpaper;

import android.content.Context;
import android.graphics.Bitmap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

/**
 * Draws the background set filling the screen and, in front of it, the logo set turned by the
 * gyroscope and touch angles and, while spinning, by a growing angle about the chosen axes.
 */
public class WallpaperRenderer implements GLWallpaperService.Renderer {

	public interface ReadyListener {
		void onReady();
	}

	private GyroscopeValueHolder holder;
	private ReadyListener readyListener;
	private GL10 gl;

	private FadingSet logos;
	private FadingSet bgs;

	private boolean spinning;
	private boolean xAxis;
	private boolean yAxis;
	private boolean zAxis;
	private float spinAngle = 0;

	private float ratio = 1;

	public WallpaperRenderer(Context context, GyroscopeValueHolder holder) {
		this.holder = holder;
	}

	public void setReadyListener(ReadyListener readyListener) {
		this.readyListener = readyListener;
	}

	/**
	 * Deletes the set's textures with this renderer's GL and empties it.
	 */
	public void recycle(FadingSet set) {
		set.recycle(gl);
	}

	/**
	 * A background fills the screen; a logo keeps its proportions, its longer side spanning the
	 * shorter side of the screen less a margin.
	 */
	public Square createSquare(Bitmap bitmap, boolean logo) {
		if (!logo) {
			return new Square(bitmap, 1, 1);
		}
		float width = bitmap.getWidth();
		float height = bitmap.getHeight();
		float longer = Math.max(width, height);
		return new Square(bitmap, width / longer, height / longer);
	}

	public void setLogos(FadingSet logos) {
		this.logos = logos;
	}

	public void setBgs(FadingSet bgs) {
		this.bgs = bgs;
	}

	public void setSpinning(boolean spinning) {
		this.spinning = spinning;
	}

	public void setAxis(boolean x, boolean y, boolean z) {
		xAxis = x;
		yAxis = y;
		zAxis = z;
	}

	/**
	 * Lets a lone logo fade in and out too.
	 */
	public void setFade(boolean fade) {
		logos.setSingleFade(fade);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		this.gl = gl;
		gl.glClearColor(0, 0, 0, 1);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		if (readyListener != null) {
			readyListener.onReady();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		ratio = (float) width / height;
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(-ratio, ratio, -1, 1, -10, 10);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		if (bgs != null) {
			gl.glLoadIdentity();
			gl.glScalef(ratio, 1, 1);
			bgs.render(gl);
		}
		// Read once a frame: each call moves the angles on.
		float[] values = holder.getValues();
		if (logos != null) {
			gl.glLoadIdentity();
			gl.glRotatef(values[0], 1, 0, 0);
			gl.glRotatef(values[1], 0, 1, 0);
			gl.glRotatef(values[2], 0, 0, 1);
			if (spinning) {
				spinAngle++;
				if (xAxis)
					gl.glRotatef(spinAngle, 1, 0, 0);
				if (yAxis)
					gl.glRotatef(spinAngle, 0, 1, 0);
				if (zAxis)
					gl.glRotatef(spinAngle, 0, 0, 1);
			}
			float size = 0.8f * Math.min(ratio, 1);
			gl.glScalef(size, size, 1);
			logos.render(gl);
		}
	}
}
