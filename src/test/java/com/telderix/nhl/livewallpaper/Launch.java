/*
 * Boots the settings activity through Robolectric and idles the main looper so pending posts
 * settle. It then renders the decor view into an ARGB bitmap and writes it as PNG. Next it creates
 * the wallpaper service and drives its engine through the create, surface-created, surface-changed
 * and visible callbacks a host would send. Finally it lets the looper run a second of frames, and
 * log output goes to stdout.
 */
package com.telderix.nhl.livewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as the device does: the settings screen as the launcher starts it, saved as
 * target/settings.png, then the wallpaper as the wallpaper host starts it, drawing for a second.
 * Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		ShadowLog.stream = System.out;

		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// Ends any running drawable transitions so the snapshot shows their final states, not a
		// mid-animation frame.
		root.jumpDrawablesToCurrentState();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		FileOutputStream out = new FileOutputStream("target/settings.png");
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Settings screen saved as target/settings.png");

		GLLiveWallpaper service = Robolectric.buildService(GLLiveWallpaper.class).create().get();
		GLLiveWallpaper.OpenGLEngine engine = (GLLiveWallpaper.OpenGLEngine) service
				.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		// A 480 by 800 portrait surface, which the renderer turns into an aspect ratio of 480 /
		// 800 = 0.6.
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 480, 800);
		engine.onVisibilityChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("Wallpaper drew for a second");
	}
}
