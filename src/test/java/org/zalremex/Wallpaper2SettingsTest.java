/*
 * Checks the settings screen against the running wallpaper under Robolectric, using the helpers in
 * Wallpaper2Start and the pixel measures in Wallpaper2Test. The first test opens the screen the
 * way the picker does and compares each list's stored values and starting value. The second starts
 * an engine on the home screen and picks entries through each list's dialog. It then checks the
 * drawn frame, the number of balls drawn and the ball speeds. The static surface is replaced by
 * every start call, so the checks read it only after start.
 */
package org.zalremex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.zalremex.Wallpaper2Start.engine;
import static org.zalremex.Wallpaper2Start.frames;
import static org.zalremex.Wallpaper2Start.openSettings;
import static org.zalremex.Wallpaper2Start.start;
import static org.zalremex.Wallpaper2Start.surface;
import static org.zalremex.Wallpaper2Test.colour;
import static org.zalremex.Wallpaper2Test.share;

import android.app.AlertDialog;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Wallpaper2Start.ShadowEngine.class, qualifiers = "w480dp-h800dp")
public class Wallpaper2SettingsTest {

	@Test
	public void screenHoldsAListForEachSettingTheEngineReads() throws Exception {
		Wallpaper2Settings settings = openSettings();
		assertEquals(Wallpaper2.SHARED_PREFS_NAME, settings.getPreferenceManager().getSharedPreferencesName());
		// After the key comes the value the list holds before any choice, then its entry values in
		// order.
		assertList(settings, "wall2_fondo", "Buken", "Rainbow", "Buken", "Luminoso");
		assertList(settings, "wall2_nBolas", "medium", "low", "medium", "high");
		assertList(settings, "wall2_velBolas", "medium", "low", "medium", "high");
		assertList(settings, "wall2_movBolas", "horizontal", "horizontal", "vertical");
		assertList(settings, "wall2_dirBolas", "rigth or down", "rigth or down", "left or up", "Random");
		assertList(settings, "wall2_moveBolas", "linear", "linear", "sine");
	}

	/**
	 * getValue gives the stored choice, or the list's default when nothing is stored yet, so on a
	 * fresh run it checks the default.
	 */
	private static void assertList(Wallpaper2Settings settings, String key, String fallback, String... values) {
		ListPreference list = (ListPreference) settings.findPreference(key);
		assertArrayEquals(values, list.getEntryValues());
		assertEquals(fallback, list.getValue());
	}

	@Test
	public void aChoiceReachesTheRunningWallpaper() throws Exception {
		// false means the home screen rather than the picker's preview.
		Wallpaper2.AndroidEngine engine = start(engine(), false);
		Wallpaper2Settings settings = openSettings();
		pick(settings, "wall2_fondo", 0);
		// More than half of the frame's pixels must match the centre colour of the chosen
		// background drawable.
		assertTrue(share(surface.bitmap, colour(R.drawable.fondo)) > 0.5);
		pick(settings, "wall2_fondo", 2);
		assertTrue(share(surface.bitmap, colour(R.drawable.luminoso)) > 0.5);
		// Entry 0 gives 10 balls and entry 2 gives 30, counted from the drawBitmap calls of the
		// last frame.
		pick(settings, "wall2_nBolas", 0);
		assertEquals(10, surface.balls.size());
		pick(settings, "wall2_nBolas", 2);
		assertEquals(30, surface.balls.size());
		pick(settings, "wall2_velBolas", 0);
		frames(10000);
		// Nine is the line between low and high: after ten seconds of frames, low keeps every
		// speed at or below it and high puts at least one above it.
		assertTrue(fastest(engine) <= 9);
		pick(settings, "wall2_velBolas", 2);
		frames(10000);
		assertTrue(fastest(engine) > 9);
	}

	/** Picks an entry of a list through its dialog, as a person does, and lets a frame run. */
	private static void pick(Wallpaper2Settings settings, String key, int entry) {
		ListPreference list = (ListPreference) settings.findPreference(key);
		PreferenceScreen screen = settings.getPreferenceScreen();
		ListAdapter items = screen.getRootAdapter();
		int position = 0;
		// Walks the screen's adapter until it reaches the list's own item, because clicking goes
		// by adapter position and not by key.
		while (items.getItem(position) != list) {
			position++;
		}
		// Clicking the item opens the list's dialog, and the 40 ms of frames let the main looper
		// show it before an entry is clicked.
		screen.onItemClick(settings.getListView(), null, position, position);
		frames(40);
		((AlertDialog) list.getDialog()).getListView().performItemClick(null, entry, entry);
		// Lets the stored choice reach the engine and at least one new frame be drawn.
		frames(40);
	}

	/** The highest speed among the balls drawn, each ball's step from frame to frame. */
	private static int fastest(Wallpaper2.AndroidEngine engine) {
		int fastest = 0;
		// Goes over the balls drawn in the last frame and reads bolas with the same index, so
		// bolas must be at least that long.
		for (int i = 0; i < surface.balls.size(); i++) {
			fastest = Math.max(fastest, Math.abs(engine.bolas[i].vel));
		}
		return fastest;
	}
}
