package org.zalremex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.xmlpull.v1.XmlPullParser;

/*
 * The start. Robolectric is Wallpaper2's host here, and this class plays the system's part and
 * nothing more: ShadowEngine hands the engine a Surface that draws into a Bitmap, standing in for
 * the system's surface, and answers isPreview(); start() calls the engine as the wallpaper picker
 * does. run() shows two seconds of frames and writes the last to target/wallpaper2.png, then opens
 * Wallpaper2Settings as the picker's Settings button does and writes it to
 * target/wallpaper2_settings.png. Run it with: mvn test -Dtest=Wallpaper2Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Wallpaper2Start.ShadowEngine.class, qualifiers = "w480dp-h800dp")
public class Wallpaper2Start {

	/**
	 * Static, so the shadow, which Robolectric creates itself, and the tests see the same surface
	 * and flag. Each start() replaces the surface.
	 */
	static Surface surface;
	static boolean preview;

	/** The system's part of WallpaperService.Engine: its surface and whether it shows a preview. */
	@Implements(WallpaperService.Engine.class)
	public static class ShadowEngine {
		@Implementation
		protected SurfaceHolder getSurfaceHolder() {
			return surface;
		}

		@Implementation
		protected boolean isPreview() {
			return preview;
		}
	}

	/** The surface: a Bitmap the size of the screen, whose Canvas notes where each ball is drawn. */
	static class Surface extends ShadowSurfaceView.FakeSurfaceHolder {
		final Bitmap bitmap;
		final List<PointF> balls = new ArrayList<>();
		int frames;

		Surface(int width, int height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		@Override
		public Canvas lockCanvas() {
			// Counts every frame begun, which lets tests tell whether drawing still happens.
			frames++;
			// Cleared each frame, so it holds only the latest frame's balls, in the order they
			// were drawn.
			balls.clear();
			// Every frame draws onto the same bitmap, so after a run it holds the last frame.
			return new Canvas(bitmap) {
				@Override
				public void drawBitmap(Bitmap ball, float left, float top, Paint paint) {
					balls.add(new PointF(left, top));
					super.drawBitmap(ball, left, top, paint);
				}
			};
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
		}
	}

	/** Creates the service and takes its engine, as the system does. */
	static Wallpaper2.AndroidEngine engine() {
		return (Wallpaper2.AndroidEngine) Robolectric.setupService(Wallpaper2.class).onCreateEngine();
	}

	/** Shows the engine, in the picker's preview or on the home screen. */
	static Wallpaper2.AndroidEngine start(Wallpaper2.AndroidEngine engine, boolean inPreview) {
		// Set before any engine call, since isPreview() answers from this flag.
		preview = inPreview;
		DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		surface = new Surface(screen.widthPixels, screen.heightPixels);
		// The same order the system uses: create, surface created, size given, then visible.
		engine.onCreate(surface);
		engine.onSurfaceCreated(surface);
		engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, screen.widthPixels, screen.heightPixels);
		engine.onVisibilityChanged(true);
		return engine;
	}

	static void frames(long millis) {
		// Advances the main looper's clock, running every callback due in that span. This is what
		// drives the engine's frames.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Opens the settings activity that the wallpaper's meta-data names, as the picker does. */
	static Wallpaper2Settings openSettings() throws Exception {
		XmlResourceParser meta = RuntimeEnvironment.getApplication().getResources().getXml(R.xml.wallpaper2);
		// Skips to the root element, whose settingsActivity attribute names the activity. Opening
		// by that name also checks the meta-data.
		while (meta.next() != XmlPullParser.START_TAG) {
		}
		String name = meta.getAttributeValue("http://schemas.android.com/apk/res/android", "settingsActivity");
		// setup() creates, starts and resumes the activity, so its preference screen is built
		// before it is returned.
		return (Wallpaper2Settings) Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
	}

	static void save(Bitmap picture, String file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void run() throws Exception {
		start(engine(), false);
		frames(2000);
		save(surface.bitmap, "target/wallpaper2.png");
		View screen = openSettings().getWindow().getDecorView();
		// The decor view has a size only because setup() laid it out.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		save(shot, "target/wallpaper2_settings.png");
	}
}
