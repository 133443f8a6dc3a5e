/*
 * Stand-in for the GLWallpaperService library, which no registry serves. It drives the renderer
 * as the library does, on the main thread: surface created and changed, then about 60 frames a
 * second while visible. There is no GPU or EGL here, so the renderer gets a GL10 that draws
 * nothing and only hands out texture names.
 */
package net.rbgrn.android.glwallpaperservice;

import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLWallpaperService extends WallpaperService {

	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);

		void onSurfaceChanged(GL10 gl, int width, int height);

		void onDrawFrame(GL10 gl);
	}

	@Override
	public Engine onCreateEngine() {
		return new GLEngine();
	}

	public class GLEngine extends Engine {

		private static final long FRAME_MILLIS = 1000 / 60;

		private final Handler handler = new Handler();
		private GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
				new Class<?>[] { GL10.class }, new InvocationHandler() {
					private int textures = 0;

					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("glGenTextures")) {
							int[] names = (int[]) args[1];
							for (int i = 0; i < (Integer) args[0]; i++) {
								names[(Integer) args[2] + i] = ++textures;
							}
						}
						Class<?> type = method.getReturnType();
						return type == boolean.class ? Boolean.FALSE
								: type == int.class ? Integer.valueOf(0) : null;
					}
				});
		private Renderer renderer;

		private final Runnable frame = new Runnable() {
			public void run() {
				renderer.onDrawFrame(gl);
				handler.postDelayed(this, FRAME_MILLIS);
			}
		};

		public void setRenderer(Renderer renderer) {
			this.renderer = renderer;
		}

		public void onResume() {
			handler.removeCallbacks(frame);
			handler.post(frame);
		}

		public void onPause() {
			handler.removeCallbacks(frame);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible) {
				onResume();
			} else {
				onPause();
			}
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			renderer.onSurfaceCreated(gl, null);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			renderer.onSurfaceChanged(gl, width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			handler.removeCallbacks(frame);
			super.onSurfaceDestroyed(holder);
		}
	}
}
