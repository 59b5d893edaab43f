/*
 * Drives the wallpaper engine through Wallpaper2Start's bitmap surface and checks three things:
 * pixels of surface.bitmap, ball positions noted by drawBitmap, and the fields of engine.bolas.
 * Each test writes its preferences first and only then builds an engine, because the balls are
 * laid out when engine() runs. colour and share are also used by the settings test, and they
 * compare a frame with a drawable by exact pixel colour.
 */
package org.zalremex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.zalremex.Wallpaper2Start.engine;
import static org.zalremex.Wallpaper2Start.frames;
import static org.zalremex.Wallpaper2Start.start;
import static org.zalremex.Wallpaper2Start.surface;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.PointF;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Wallpaper2Start.ShadowEngine.class, qualifiers = "w480dp-h800dp")
public class Wallpaper2Test {

	/** The colour at the centre of a drawable. */
	static int colour(int drawable) {
		Bitmap picture = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable);
		// For a 100×60 picture this reads pixel (50, 30).
		return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
	}

	/** The part of a frame's pixels that have the given colour. */
	static double share(Bitmap frame, int colour) {
		// Counts exact ARGB matches over every pixel, so 200000 matches in a 480×800 frame give
		// about 0.52.
		int[] pixels = new int[frame.getWidth() * frame.getHeight()];
		frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
		int count = 0;
		for (int pixel : pixels) {
			if (pixel == colour) {
				count++;
			}
		}
		return (double) count / pixels.length;
	}

	/**
	 * commit writes at once, so an engine created on the next line already reads the new value.
	 */
	static void set(String key, String value) {
		RuntimeEnvironment.getApplication().getSharedPreferences(Wallpaper2.SHARED_PREFS_NAME, 0)
				.edit().putString(key, value).commit();
	}

	@Test
	public void showsTheBackgroundWithMovingBalls() {
		start(engine(), false);
		frames(1000);
		Bitmap frame = surface.bitmap;
		assertTrue(share(frame, colour(R.drawable.buken)) > 0.5);
		// With nothing stored, the engine draws 20 balls.
		assertEquals(20, surface.balls.size());
		double balls = 0;
		for (int ball : new int[] {R.drawable.bola, R.drawable.bola2g, R.drawable.bola3p, R.drawable.bola4m}) {
			balls += share(frame, colour(ball));
		}
		assertTrue(balls > 0);
		// Copied, because later frames keep drawing into the same bitmap object.
		Bitmap before = frame.copy(frame.getConfig(), false);
		frames(40);
		assertFalse(frame.sameAs(before));
	}

	@Test
	@Config(qualifiers = "w480dp-h500dp")
	public void ballsMoveAsSetAndComeBackInAtTheEdges() {
		checkMovement("horizontal", "rigth or down", 1);
		checkMovement("horizontal", "left or up", -1);
		checkMovement("vertical", "rigth or down", 1);
		checkMovement("vertical", "left or up", -1);
		set("wall2_dirBolas", "Random");
		Set<Integer> directions = new HashSet<>();
		for (Wallpaper2.Bolas ball : engine().bolas) {
			directions.add(Integer.signum(ball.vel));
		}
		assertEquals(Set.of(-1, 1), directions);
	}

	private static void checkMovement(String movement, String direction, int sign) {
		set("wall2_movBolas", movement);
		set("wall2_dirBolas", direction);
		boolean horizontal = movement.equals("horizontal");
		// screen is the extent along the motion, where balls start. far is where they wrap: twice
		// the width (960) for horizontal motion and the height (500) for vertical.
		int width = 480, height = 500, screen = horizontal ? width : height, far = horizontal ? width * 2 : height;
		Wallpaper2.AndroidEngine engine = engine();
		boolean pastHeight = false;
		for (Wallpaper2.Bolas ball : engine.bolas) {
			int size = horizontal ? ball.bola.getWidth() : ball.bola.getHeight();
			int place = horizontal ? ball.y : ball.x;
			// Balls moving forward start one ball size before zero. Balls moving back start one
			// size past the screen, at 480 + size when horizontal.
			assertEquals(sign > 0 ? -size : screen + size, horizontal ? ball.x : ball.y);
			assertTrue(place >= 0 && place < (horizontal ? height : width * 2));
			pastHeight |= place >= height;
		}
		// Vertical runs spread balls across the 960 px scene, so some sit past the height;
		// horizontal runs never do.
		assertEquals(!horizontal, pastHeight);
		start(engine, false);
		int wraps = 0;
		for (int frame = 0; frame < 250; frame++) {
			int[][] before = new int[20][];
			for (int i = 0; i < 20; i++) {
				Wallpaper2.Bolas ball = engine.bolas[i];
				before[i] = horizontal ? new int[] {ball.x, ball.y, ball.bola.getWidth()}
						: new int[] {ball.y, ball.x, ball.bola.getHeight()};
			}
			frames(40);
			for (int i = 0; i < 20; i++) {
				Wallpaper2.Bolas ball = engine.bolas[i];
				int along = horizontal ? ball.x : ball.y;
				assertTrue(sign * ball.vel >= 5 && sign * ball.vel <= 19);
				// Either the ball stepped exactly vel with its cross position unchanged, or it
				// wrapped. A forward horizontal ball of size 40 at 965 (beyond 960) goes to -40,
				// then steps by 7 to -33.
				if (along - ball.vel == before[i][0]) {
					assertEquals(before[i][1], horizontal ? ball.y : ball.x);
				} else {
					assertTrue(before[i][0] > far || before[i][0] < -before[i][2]);
					assertEquals(sign > 0 ? -before[i][2] : far, along - ball.vel);
					wraps++;
				}
			}
		}
		// Over 250 frames of 40 ms, at least 20 wraps must occur in all.
		assertTrue(wraps >= 20);
	}

	@Test
	public void pathIsLinearOrSine() {
		checkPath("horizontal", "linear");
		checkPath("horizontal", "sine");
		checkPath("vertical", "sine");
	}

	private static void checkPath(String movement, String path) {
		set("wall2_movBolas", movement);
		set("wall2_moveBolas", path);
		// In the preview there is no scroll shift, so drawn positions can be compared with the
		// fields directly.
		Wallpaper2.AndroidEngine engine = start(engine(), true);
		frames(400);
		boolean sine = path.equals("sine"), horizontal = movement.equals("horizontal");
		for (int i = 0; i < 20; i++) {
			Wallpaper2.Bolas ball = engine.bolas[i];
			PointF drawn = surface.balls.get(i);
			// The sine path adds 40·sin(coordinate/32) across the motion; a horizontal ball at x =
			// 50 is drawn about 40 px below its y. Drawn order follows bolas order.
			assertEquals(ball.x + (sine && !horizontal ? 40 * Math.sin(ball.y / 32.0) : 0), drawn.x, 0.01);
			assertEquals(ball.y + (sine && horizontal ? 40 * Math.sin(ball.x / 32.0) : 0), drawn.y, 0.01);
		}
	}

	@Test
	public void unknownSettingTextsFallBack() {
		set("wall2_nBolas", "plenty");
		set("wall2_fondo", "Sunset");
		start(engine(), false);
		frames(40);
		// An unknown ball count text gives no balls at all.
		assertTrue(surface.balls.isEmpty());
		// An unknown background text falls back to luminoso covering every pixel.
		assertEquals(1.0, share(surface.bitmap, colour(R.drawable.luminoso)), 0);
	}

	@Test
	public void scrollingShiftsTheSceneOutsideThePreviewOnly() {
		Wallpaper2.AndroidEngine engine = start(engine(), false);
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		// xOffset 0.5 on a 480 px screen shifts balls by -240.
		assertShift(engine, -240);
		engine.onOffsetsChanged(0, 0, 0, 0, 0, 0);
		assertShift(engine, 0);
		surface.bitmap.eraseColor(0);
		engine.onOffsetsChanged(1, 0, 0.25f, 0, 0, 0);
		// Even at the largest offset, the background, which is twice the screen width, leaves no
		// transparent pixel.
		assertEquals(0, share(surface.bitmap, 0), 0);
		engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, 800, 480);
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		// After the surface becomes 800×480, the same offset gives a shift of -96.
		assertShift(engine, -96);
		engine = start(engine(), true);
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		assertShift(engine, 0);
	}

	private static void assertShift(Wallpaper2.AndroidEngine engine, float shift) {
		for (int i = 0; i < 20; i++) {
			assertEquals(engine.bolas[i].x + shift, surface.balls.get(i).x, 0.01);
		}
	}

	@Test
	public void noFrameStaysQueuedOnceStopped() {
		Wallpaper2.AndroidEngine engine = start(engine(), false);
		engine.onVisibilityChanged(false);
		assertFramesRun(false);
		engine.onVisibilityChanged(true);
		assertFramesRun(true);
		engine.onSurfaceDestroyed(surface);
		assertFramesRun(false);
		// Visible again after the surface is gone, then destroyed: no frame may run.
		engine.onVisibilityChanged(true);
		engine.onDestroy();
		assertFramesRun(false);
	}

	private static void assertFramesRun(boolean running) {
		// frames counts lockCanvas calls, so growth over 400 ms means frames are still being
		// scheduled.
		int before = surface.frames;
		frames(400);
		assertEquals(running, surface.frames > before);
	}
}
