/*
 * Checks the path from the wallpaper's service entry to its settings and back. The service found
 * by the package manager names a settings activity, whose screen must hold six keys in order plus
 * an About entry. A choice made there must reach an engine that is already running, on its next
 * frame. It also checks that About opens the site, and that the static getters of Prefs return
 * defaults on an empty store and saved values after a write.
 */
package org.nortavo.livewallpaperclockfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void pickerOpensPrefsAndAChoiceReachesTheRunningWallpaper() throws Exception {
		// GET_META_DATA loads the service's metadata, which WallpaperInfo needs to find the
		// settings activity; get(0) takes the first matching service.
		ResolveInfo service = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0);
		WallpaperInfo info = new WallpaperInfo(context, service);
		Intent settings = new Intent().setClassName(info.getPackageName(), info.getSettingsActivity());
		Prefs prefs = Robolectric.buildActivity(Prefs.class, settings).setup().get();

		PreferenceScreen screen = prefs.getPreferenceScreen();
		String[] keys = { "rotate", "background", "face", "arrows", "case", "vignette" };
		// Seven entries: the six keys at indexes 0 to 5 and the About entry at index 6.
		assertEquals(keys.length + 1, screen.getPreferenceCount());
		for (int i = 0; i < keys.length; i++)
			assertEquals(keys[i], screen.getPreference(i).getKey());
		Preference about = screen.getPreference(keys.length);
		assertEquals(context.getString(R.string.about_title), about.getTitle());
		assertEquals(About.class.getName(), about.getIntent().getComponent().getClassName());

		WallpaperHost host = new WallpaperHost();
		host.surface(480, 800);
		host.frame();
		((ListPreference) prefs.findPreference("face")).setValue("2");
		// Runs whatever the change posted to the main looper before the next frame is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		host.frame();
		assertEquals("skin_face2", host.skin("face"));
		host.destroy();
	}

	@Test
	public void aboutButtonOpensTheWebSite() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		about.findViewById(R.id.btnWebSite).performClick();
		Intent started = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse(context.getString(R.string.site_url)), started.getData());
	}

	@Test
	public void gettersReadWhatTheScreenSavedOrTheDefaults() {
		// Nothing is stored yet because Robolectric starts each test with a fresh application, so
		// these are the defaults.
		assertTrue(Prefs.getRotate(context));
		assertEquals("1", Prefs.getBackground(context));
		assertEquals("1", Prefs.getFace(context));
		assertEquals("1", Prefs.getArrows(context));
		assertEquals("1", Prefs.getCase(context));
		assertFalse(Prefs.getVignette(context));

		// commit writes synchronously, so the reads that follow see every value.
		context.getSharedPreferences(Wallpaper.PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean("rotate", false)
				.putString("background", "3").putString("face", "4").putString("arrows", "2")
				.putString("case", "2").putBoolean("vignette", true).commit();
		assertFalse(Prefs.getRotate(context));
		assertEquals("3", Prefs.getBackground(context));
		assertEquals("4", Prefs.getFace(context));
		assertEquals("2", Prefs.getArrows(context));
		assertEquals("2", Prefs.getCase(context));
		assertTrue(Prefs.getVignette(context));
	}
}
