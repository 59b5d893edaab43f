package org.zalremex;

import android.os.Bundle;
import android.preference.PreferenceActivity;

// Pantalla de opciones que abre el selector de wallpapers
public class Wallpaper2Settings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// This must come before the XML is loaded, so the lists read and write the same file the
		// engine reads.
		getPreferenceManager().setSharedPreferencesName(Wallpaper2.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.wallpaper2_settings);
	}
}
