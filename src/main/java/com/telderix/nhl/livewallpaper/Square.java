package com.telderix.nhl.livewallpaper;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured quad of the given half width and half height, centred on the origin. The bitmap is
 * uploaded as a texture on the GL thread the first time the square is drawn.
 */
public class Square {

	private FloatBuffer vertices;
	private FloatBuffer textureCoords;
	private Bitmap bitmap;
	private int[] texturePointer = new int[1];

	public Square(Bitmap bitmap, float halfWidth, float halfHeight) {
		this.bitmap = bitmap;
		vertices = toBuffer(new float[] { -halfWidth, -halfHeight, 0, halfWidth, -halfHeight, 0,
				-halfWidth, halfHeight, 0, halfWidth, halfHeight, 0 });
		// The bitmap's first row is its top, so the top vertices take t = 0.
		textureCoords = toBuffer(new float[] { 0, 1, 1, 1, 0, 0, 1, 0 });
	}

	private static FloatBuffer toBuffer(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}

	public int getTexturePointer() {
		return texturePointer[0];
	}

	/**
	 * Draws in the colour last set on gl, which the texture is modulated by.
	 */
	public void draw(GL10 gl) {
		if (bitmap != null) {
			loadTexture(gl);
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texturePointer[0]);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	private void loadTexture(GL10 gl) {
		gl.glGenTextures(1, texturePointer, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texturePointer[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		Bitmap pixels = bitmap.copy(Bitmap.Config.ARGB_8888, false);
		ByteBuffer buffer = ByteBuffer.allocateDirect(pixels.getRowBytes() * pixels.getHeight());
		pixels.copyPixelsToBuffer(buffer);
		buffer.position(0);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, pixels.getWidth(), pixels.getHeight(),
				0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
		pixels.recycle();
		bitmap.recycle();
		bitmap = null;
	}
}
