/*
 * Provides a wallpaper engine that reads team-logo and background asset lists from XML. It builds
 * two FadingSets from the images whose names are enabled in shared preferences and passes them,
 * with spin, axis and fade settings, to WallpaperRenderer. The rebuild runs when the renderer
 * reports ready and again on every preference change. Gyroscope readings and touch drags
 * accumulate into a rotation array that is read through getValues.
 */
package com.telderix.nhl.livewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class GLLiveWallpaper extends GLWallpaperService {

	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new OpenGLEngine();
	}

	public class OpenGLEngine extends GLEngine implements
			OnSharedPreferenceChangeListener, SensorEventListener,
			GyroscopeValueHolder {

		private SharedPreferences preferences;

		private List<TitledPath> bgPaths;
		private List<TitledPath> teamPaths;

		private XStream xstream;

		private FadingSet bgs;
		private FadingSet logos;

		private SensorManager sensorManager;

		/**
		 * Running rotation total per axis; gyroscope events and decaying touch momentum both add
		 * into it.
		 */
		private float[] values = new float[4];

		/**
		 * Touch momentum per axis, bled into values on each getValues call.
		 */
		private float[] aValues = new float[4];

		private WallpaperRenderer renderer;
		private static final String TAG = "OpenGLEngine";

		private boolean recover;

		private float lastX;

		private float lastY;

		private boolean touchEnabled;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			setTouchEventsEnabled(true);
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			logos = new FadingSet(0f, true);
			bgs = new FadingSet(1f, true);

			preferences = getSharedPreferences("LIVEWALLPAPER_PREFERENCES",
					MODE_PRIVATE);
			// Seeds antifade as true on first run; its negation goes to setFade, so fading starts
			// disabled.
			if (!preferences.contains("antifade")) {
				preferences.edit().putBoolean("antifade", true).commit();
			}
			xstream = new XStream();
			xstream.alias("TitledPath", TitledPath.class);
			try {
				// The asset is decoded as ISO-8859-1, and the alias maps TitledPath elements in
				// the XML to the TitledPath class.
				InputStreamReader reader = new InputStreamReader(getAssets()
						.open("teams.xml"), Charset.forName("ISO-8859-1")
						.newDecoder());
				teamPaths = (List<TitledPath>) xstream.fromXML(reader);
				reader.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				InputStreamReader reader = new InputStreamReader(getAssets()
						.open("bgs.xml"), Charset.forName("ISO-8859-1")
						.newDecoder());
				bgPaths = (List<TitledPath>) xstream.fromXML(reader);
				reader.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			renderer = new WallpaperRenderer(GLLiveWallpaper.this, this);

			setRenderer(renderer);

			super.onCreate(surfaceHolder);
			// The first image load is deferred to the renderer's onReady callback; the null key
			// only shows up in the debug log.
			renderer.setReadyListener(new WallpaperRenderer.ReadyListener() {

				@Override
				public void onReady() {
					onSharedPreferenceChanged(preferences, null);
				}
			});
			preferences.registerOnSharedPreferenceChangeListener(this);
		}

		public OpenGLEngine() {
			super();
		}

		@Override
		public void onPause() {
			sensorManager.unregisterListener(this);
			super.onPause();
		}

		@Override
		public void onResume() {
			// The gyroscope is registered only when the gyro preference is set, so toggling it
			// takes effect at the next resume.
			if (preferences.getBoolean("gyro", false)) {
				sensorManager.registerListener(this,
						sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
						SensorManager.SENSOR_DELAY_NORMAL);
			}
			super.onResume();
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {
			if (BuildConfig.DEBUG)
				Log.v(TAG, key + " has changed its value! :)");
			boolean none = true;

			// Any change, whatever its key, clears and rebuilds both sets from scratch.
			renderer.recycle(logos);

			for (TitledPath path : teamPaths) {
				if (preferences.getBoolean(path.getName(), false)) {
					try {
						logos.addBitmap(renderer.createSquare(
								decodeAsset(path.getImgPath()), true));
						none = false;
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (BuildConfig.DEBUG)
						Log.v(TAG, "You've selected " + path.getName() + ".");

				}
			}
			// If no team is enabled, or no enabled team's image decoded, the first listed team
			// becomes the only logo.
			if (none && teamPaths.size() > 0) {
				try {
					logos.addBitmap(renderer.createSquare(
							decodeAsset(teamPaths.get(0).getImgPath()), true));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			none = true;
			renderer.recycle(bgs);
			for (TitledPath path : bgPaths) {
				if (preferences.getBoolean(path.getName(), false)) {
					try {
						bgs.addBitmap(renderer.createSquare(
								decodeAsset(path.getImgPath()), false));
					} catch (IOException e) {
						e.printStackTrace();
					}
					none = false;
					if (BuildConfig.DEBUG)
						Log.v(TAG, "You've selected " + path.getName() + ".");
				}
			}
			if (none && bgPaths.size() > 0) {
				try {
					bgs.addBitmap(renderer.createSquare(
							decodeAsset(bgPaths.get(0).getImgPath()), false));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// With singleFade false on both sets, a lone selected image is drawn at full colour
			// without fading.
			bgs.setSingleFade(false);
			renderer.setLogos(logos);
			renderer.setBgs(bgs);
			renderer.setSpinning(preferences.getBoolean("spin", false));
			renderer.setAxis(preferences.getBoolean("x_angle", false),
					preferences.getBoolean("y_angle", false),
					preferences.getBoolean("z_angle", false));
			renderer.setFade(!preferences.getBoolean("antifade", false));

			// Cached so getValues and onTouchEvent read fields instead of preferences on every
			// call.
			recover = preferences.getBoolean("recover", false);
			touchEnabled = preferences.getBoolean("touch", false);

		}

		/**
		 * Decodes the image at the asset path and closes the asset stream.
		 */
		private Bitmap decodeAsset(String path) throws IOException {
			InputStream in = getAssets().open(path);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			for (int i = 0; i < event.values.length; i++) {
				// Each component is scaled by 3 and added with no time step, so the total grows
				// once per sensor event.
				values[i] += event.values[i] * 3;
			}

		}

		@Override
		public float[] getValues() {
			// Recovery pulls each value 2.5% toward zero per call and snaps it to zero below 0.05;
			// for example, 10 becomes 9.75.
			if (recover) {
				for (int i = 0; i < values.length; i++) {
					values[i] += -values[i] * 0.025;
					if (Math.abs(values[i]) < 0.05f) {
						values[i] = 0f;
					}
				}
			}
			// Momentum feeds 5% into values and shrinks by 5% per call: a 20 px drag adds 1.0,
			// then 0.95, and stops once it falls under 0.05.
			for (int i = 0; i < aValues.length; i++) {
				values[i] += aValues[i] * 0.05;
				aValues[i] *= 0.95;
				if (Math.abs(aValues[i]) < 0.05f) {
					aValues[i] = 0;
				}
			}
			return values;
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			if (touchEnabled) {
				float dX = event.getX() - lastX;
				float dY = event.getY() - lastY;

				// Jumps of 50 px or more, such as a new touch-down far from the last point, are
				// ignored; horizontal motion drives index 1 and vertical motion drives index 0.
				if ((float) Math.sqrt(dX * dX + dY * dY) < 50) {
					aValues[1] += dX;
					aValues[0] += dY;
				}

				// Stored on every event, accepted or not, so the next delta is measured from here.
				lastX = event.getX();
				lastY = event.getY();
			}
			super.onTouchEvent(event);
		}
	}

}
