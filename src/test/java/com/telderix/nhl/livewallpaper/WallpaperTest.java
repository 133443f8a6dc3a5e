/*
 * Runs the wallpaper engine under Robolectric with its GL10 replaced by a dynamic proxy whose
 * handler records each frame. Tests can then assert which textures were drawn, at what alpha, and
 * with which rotations. The proxy is put into GLWallpaperService.GLEngine's gl field by reflection
 * before onCreate, and the main looper is advanced 16 ms per frame. Textures are told apart only
 * by their uploaded sizes. Preferences a test writes reach the running engine through the file the
 * settings screen uses.
 */
package com.telderix.nhl.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	/**
	 * Each image is known only by the width x height of its texture, so these sizes must stay
	 * distinct for the recorded draws to tell them apart.
	 */
	private static final String STARS = "64x64", HAWKS = "64x32", BISON = "32x64";
	private static final String RINK = "16x16", ARENA = "32x32";

	/** One frame's draws as "size alpha" (the bound texture's size, the colour's alpha) and its rotations. */
	static class Frame {
		List<String> draws = new ArrayList<String>();
		List<float[]> rotations = new ArrayList<float[]>();
	}

	/** Records what the renderer draws, frame by frame. */
	static class RecordingGl implements InvocationHandler {
		List<Frame> frames = new ArrayList<Frame>();
		/**
		 * Maps a texture name to the size uploaded while it was bound.
		 */
		Map<Integer, String> sizes = new HashMap<Integer, String>();
		/**
		 * bound is the texture last bound; textures counts the names handed out so far.
		 */
		int bound, textures;
		/**
		 * The alpha of the last colour set, starting at 1 for draws made before any glColor4f.
		 */
		float alpha = 1;

		public Object invoke(Object proxy, Method method, Object[] args) {
			String name = method.getName();
			// Writes the names 1, 2, 3 and so on into the caller's array at the given offset, so
			// each texture gets a distinct nonzero name.
			if (name.equals("glGenTextures")) {
				((int[]) args[1])[(Integer) args[2]] = ++textures;
			} else if (name.equals("glBindTexture")) {
				bound = (Integer) args[1];
			} else if (name.equals("glTexImage2D")) {
				// Arguments 3 and 4 of glTexImage2D are width and height, giving keys such as
				// "64x32".
				sizes.put(bound, args[3] + "x" + args[4]);
			} else if (name.equals("glColor4f")) {
				alpha = (Float) args[3];
			} else if (name.equals("glClear")) {
				// The renderer clears first in every frame, so a new Frame starts there and later
				// rotations and draws go into it.
				frames.add(new Frame());
			} else if (name.equals("glRotatef")) {
				frame().rotations.add(new float[] { (Float) args[0], (Float) args[1],
						(Float) args[2], (Float) args[3] });
			} else if (name.equals("glDrawArrays")) {
				// For example, the 64x32 texture drawn at alpha 0.5 records "64x32 0.5".
				frame().draws.add(sizes.get(bound) + " " + alpha);
			}
			return null;
		}

		Frame frame() {
			return frames.get(frames.size() - 1);
		}

		/** The sizes drawn at index i of each frame, each run of one size given once. */
		List<String> shown(int i) {
			List<String> shown = new ArrayList<String>();
			for (Frame frame : frames) {
				// The background set draws before the logos, so tests read index 1 for the logo; a
				// frame with fewer draws throws here.
				String size = frame.draws.get(i).split(" ")[0];
				// Collapses consecutive repeats, so frames 64x32, 64x32, 32x64, 64x32 give [64x32,
				// 32x64, 64x32].
				if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(size)) {
					shown.add(size);
				}
			}
			return shown;
		}

		/** The angle turned about the given axis (0 x, 1 y, 2 z) by rotation r of the last frame. */
		float angle(int r, int axis) {
			float[] rotation = frame().rotations.get(r);
			// Rotations use unit axes only, so axis a counts when component a + 1 is 1. For
			// example, {10, 0, 1, 0} gives angle(r, 1) = 10 and angle(r, 0) = 0.
			return rotation[axis + 1] == 1 ? rotation[0] : 0;
		}
	}

	private final RecordingGl gl = new RecordingGl();

	static SharedPreferences preferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(
				SettingActivity.PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/** Starts the wallpaper as the host does and makes it visible; the first frame is drawn. */
	GLLiveWallpaper.OpenGLEngine startWallpaper() throws Exception {
		GLLiveWallpaper service = Robolectric.buildService(GLLiveWallpaper.class).create().get();
		GLLiveWallpaper.OpenGLEngine engine = (GLLiveWallpaper.OpenGLEngine) service
				.onCreateEngine();
		// getDeclaredField sees only one class's own fields, so the lookup goes through GLEngine,
		// where gl is declared.
		Field glField = GLWallpaperService.GLEngine.class.getDeclaredField("gl");
		glField.setAccessible(true);
		// Every GL10 call from the engine goes to the recording handler.
		glField.set(engine, Proxy.newProxyInstance(GL10.class.getClassLoader(),
				new Class<?>[] { GL10.class }, gl));
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 480, 800);
		engine.onVisibilityChanged(true);
		// frames(0) runs only the tasks already due, which draws the first frame.
		frames(0);
		return engine;
	}

	/** Runs the main looper for n more frames. */
	static void frames(int n) {
		// Assumes one frame per 16 ms of looper time; for example, frames(900) advances 14.4
		// seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16 * n));
	}

	@Test
	public void ticked_team_logos_take_turns_fading_in_and_out() throws Exception {
		preferences().edit().putBoolean("Harbour Hawks", true).putBoolean("Prairie Bison", true)
				.commit();
		startWallpaper();
		frames(900);
		assertEquals(List.of(HAWKS, BISON, HAWKS), gl.shown(1));
	}

	@Test
	public void with_no_team_ticked_the_first_team_is_shown() throws Exception {
		startWallpaper();
		frames(500);
		assertEquals(List.of(STARS), gl.shown(1));
	}

	@Test
	public void ticked_backgrounds_take_turns_and_the_first_stands_in_for_none() throws Exception {
		startWallpaper();
		frames(500);
		// With no background ticked, the first one, RINK, is drawn throughout.
		assertEquals(List.of(RINK), gl.shown(0));

		preferences().edit().putBoolean("Frozen Rink", true).putBoolean("Night Arena", true)
				.commit();
		// Cleared so shown(0) starts from frames drawn after the change.
		gl.frames.clear();
		frames(700);
		assertEquals(List.of(RINK, ARENA, RINK), gl.shown(0));
	}

	@Test
	public void spin_turns_the_logo_further_each_frame_about_the_ticked_axes() throws Exception {
		preferences().edit().putBoolean("spin", true).putBoolean("y_angle", true).commit();
		startWallpaper();
		// The spin angle gains 1 per frame: the first frame draws it at 1, and 9 more bring it to
		// 10.
		frames(9);
		// Three turns from the angle holder, then one about y alone.
		assertEquals(4, gl.frame().rotations.size());
		assertEquals(10f, gl.angle(3, 1), 0);
		frames(1);
		assertEquals(11f, gl.angle(3, 1), 0);
	}

	@Test
	public void a_lone_logo_stays_opaque_on_first_run_and_fades_with_antifade_off() throws Exception {
		startWallpaper();
		frames(50);
		// The first run writes antifade as true, which keeps a lone logo at alpha 1.
		assertTrue(preferences().getBoolean("antifade", false));
		assertEquals(STARS + " 1.0", gl.frame().draws.get(1));

		preferences().edit().putBoolean("antifade", false).commit();
		// 100 frames at 0.005 each bring the alpha to about 0.5.
		frames(100);
		// The fade, held at zero while opaque, now rises 0.005 a frame.
		assertEquals(0.5f, Float.parseFloat(gl.frame().draws.get(1).split(" ")[1]), 0.01f);
	}

	@Test
	public void the_fade_rises_to_full_then_falls_before_the_next_logo() throws Exception {
		preferences().edit().putBoolean("Harbour Hawks", true).putBoolean("Prairie Bison", true)
				.commit();
		startWallpaper();
		frames(420);
		float peak = 0;
		int peakFrame = 0;
		for (int i = 0; i < 400; i++) {
			// Every one of the first 400 frames draws HAWKS as its logo.
			String[] draw = gl.frames.get(i).draws.get(1).split(" ");
			assertEquals(HAWKS, draw[0]);
			if (Float.parseFloat(draw[1]) > peak) {
				peak = Float.parseFloat(draw[1]);
				peakFrame = i;
			}
		}
		assertEquals(1f, peak, 0.005f);
		// Rising 0.005 a frame from 0 reaches 1 after 200 frames, so the peak falls near frame
		// 199.
		assertEquals(199, peakFrame, 1);
		assertTrue(Float.parseFloat(gl.frames.get(398).draws.get(1).split(" ")[1]) < 0.02f);
		assertTrue(gl.frames.get(410).draws.get(1).startsWith(BISON));
	}

	@Test
	public void the_gyroscope_is_heard_only_while_visible_and_turns_the_logo() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
		shadowOf(sensors).addSensor(gyroscope);
		preferences().edit().putBoolean("gyro", true).commit();
		GLLiveWallpaper.OpenGLEngine engine = startWallpaper();
		assertTrue(shadowOf(sensors).hasListener(engine));

		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder
				.newBuilder(gyroscope, new float[] { 1, 2, 3 }).build());
		frames(1);
		// The event's values 1, 2 and 3 come out as turns of 3, 6 and 9 degrees, one rotation
		// each, in x, y, z order.
		assertEquals(3f, gl.angle(0, 0), 0);
		assertEquals(6f, gl.angle(1, 1), 0);
		assertEquals(9f, gl.angle(2, 2), 0);

		engine.onVisibilityChanged(false);
		assertFalse(shadowOf(sensors).hasListener(engine));
		int drawn = gl.frames.size();
		frames(10);
		// While hidden, no frame is drawn at all.
		assertEquals(drawn, gl.frames.size());
		engine.onVisibilityChanged(true);
		assertTrue(shadowOf(sensors).hasListener(engine));
	}

	@Test
	public void recover_draws_the_angles_back_to_zero() throws Exception {
		preferences().edit().putBoolean("recover", true).commit();
		GLLiveWallpaper.OpenGLEngine engine = startWallpaper();
		engine.onSensorChanged(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE))
				.setValues(new float[] { 10, 0, 0 }).build());
		assertEquals(29.25f, engine.getValues()[0], 0.001f);
		frames(300);
		// With recover on, 300 frames bring the x angle exactly back to 0.
		assertEquals(0f, engine.getValues()[0], 0);
	}

	@Test
	public void dragging_turns_the_logo_with_momentum_that_dies_away() throws Exception {
		preferences().edit().putBoolean("touch", true).commit();
		GLLiveWallpaper.OpenGLEngine engine = startWallpaper();
		// Hidden so no frame reads the holder and moves the angles on while the touches are
		// checked.
		engine.onVisibilityChanged(false);
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// The first touch jumps 141 px from the last point (0, 0) and is ignored.
		assertEquals(0f, engine.getValues()[0], 0);
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 140, 0));
		assertEquals(2f, engine.getValues()[0], 0.0001f);
		// A second read differs from the first because each getValues call moves the angles on by
		// their momentum.
		assertEquals(3.9f, engine.getValues()[0], 0.0001f);
		// A jump of 50 px is ignored too.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 130, 180, 0));
		assertEquals(0f, engine.getValues()[1], 0);

		engine.onVisibilityChanged(true);
		frames(200);
		float settled = gl.angle(0, 0);
		// The momentum dies away to a rest between 38 and 40 degrees, which then holds over 10
		// more frames.
		assertTrue(settled > 38 && settled < 40);
		frames(10);
		assertEquals(settled, gl.angle(0, 0), 0);
	}

	@Test
	public void touch_is_ignored_unless_ticked() throws Exception {
		GLLiveWallpaper.OpenGLEngine engine = startWallpaper();
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
		// Without touch ticked, the move leaves the x angle at 0.
		assertEquals(0f, engine.getValues()[0], 0);
	}

	@Test
	public void a_change_saved_by_the_settings_screen_reaches_the_running_wallpaper()
			throws Exception {
		// Unlocked so the settings screen saves the spin and axis boxes.
		new UnlockManager(RuntimeEnvironment.getApplication()).unlockAll();
		startWallpaper();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		frames(1);
		// Only the three rotations from the angle holder, with no spin yet.
		assertEquals(3, gl.frame().rotations.size());

		settings.findViewById(R.id.spin).performClick();
		((View) settings.findViewById(R.id.z_angle)).performClick();
		frames(1);
		assertEquals(4, gl.frame().rotations.size());
		// After the change, a fourth rotation turns about z by a positive angle.
		assertTrue(gl.angle(3, 2) > 0);
	}
}
