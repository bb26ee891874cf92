/*
 * Keeps the wallpaper's settings. The activity inflates the settings screen from an XML resource
 * and binds it to the preferences file named by Wallpaper.PREFERENCES, so user edits land there.
 * The static getters read that same file from any Context, using fixed keys and defaults. The
 * getters see only values stored under these keys; any other key leaves them returning the
 * default.
 */
package org.nortavo.livewallpaperclockfull;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Prefs extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	private static final String OPT_ROTATE              = "rotate";
	private static final boolean OPT_ROTATE_DEF         = true;
	/**
	 * Background, face, arrows and case are stored as strings and read with getString, so their
	 * defaults are strings too.
	 */
	private static final String OPT_BACKGROUND          = "background";
	private static final String OPT_BACKGROUND_DEF      = "1";
	private static final String OPT_FACE                = "face";
	private static final String OPT_FACE_DEF            = "1";
	private static final String OPT_ARROWS              = "arrows";
	private static final String OPT_ARROWS_DEF          = "1";
	private static final String OPT_CASE                = "case";
	private static final String OPT_CASE_DEF            = "1";
	public  static final String OPT_VIGNETTE            = "vignette";
	private static final boolean OPT_VIGNETTE_DEF       = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before addPreferencesFromResource, so the inflated preferences read and write
		// the Wallpaper.PREFERENCES file rather than the package's default preferences file;
		// otherwise the getters would never see the user's changes.
		getPreferenceManager().setSharedPreferencesName(Wallpaper.PREFERENCES);
		addPreferencesFromResource(R.xml.settings);	
		// Registered here and removed in onDestroy before super, so the listener never outlives
		// the activity.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy()
	{
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key){}
	
	/**
	 * Each getter reads the preferences file that this screen writes and Wallpaper reads, and
	 * returns the matching default constant when the key has never been written.
	 */
	public static boolean getRotate(Context c)
	{
		SharedPreferences prefs = c.getSharedPreferences(Wallpaper.PREFERENCES, Context.MODE_PRIVATE);
		return prefs.getBoolean(OPT_ROTATE, OPT_ROTATE_DEF);
	}
	
	public static String getBackground(Context c)
	{
		SharedPreferences prefs = c.getSharedPreferences(Wallpaper.PREFERENCES, Context.MODE_PRIVATE);
		return prefs.getString(OPT_BACKGROUND, OPT_BACKGROUND_DEF);
	}
	
	public static String getFace(Context c)
	{
		SharedPreferences prefs = c.getSharedPreferences(Wallpaper.PREFERENCES, Context.MODE_PRIVATE);
		return prefs.getString(OPT_FACE, OPT_FACE_DEF);
	}
	
	public static String getArrows(Context c)
	{
		SharedPreferences prefs = c.getSharedPreferences(Wallpaper.PREFERENCES, Context.MODE_PRIVATE);
		return prefs.getString(OPT_ARROWS, OPT_ARROWS_DEF);
	}
	
	public static String getCase(Context c)
	{
		SharedPreferences prefs = c.getSharedPreferences(Wallpaper.PREFERENCES, Context.MODE_PRIVATE);
		return prefs.getString(OPT_CASE, OPT_CASE_DEF);
	}
	
	public static boolean getVignette(Context c)
	{
		SharedPreferences prefs = c.getSharedPreferences(Wallpaper.PREFERENCES, Context.MODE_PRIVATE);
		return prefs.getBoolean(OPT_VIGNETTE, OPT_VIGNETTE_DEF);
	}
}
