/*
 * Drives the same host steps as the tests: surface, a frame per tick, and destroy. It asserts
 * nothing on the output, so it fails only when the engine's thread throws or a lookup does.
 */
package org.nortavo.livewallpaperclockfull;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the wallpaper in its host, as Android does, and draws a frame a second for five seconds,
 * printing the time that the hands show beside the clock's, and the skins loaded. Not one of the
 * tests: run it with mvn test -Dtest=WallpaperStart.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStart {

	@Test
	public void run() throws Exception {
		WallpaperHost host = new WallpaperHost();
		host.surface(480, 800);
		for (int i = 0; i < 5; i++) {
			host.frame();
			System.out.println("hands " + host.hands() + "  clock " + WallpaperHost.clock(new Date())
					+ "  skins: face " + host.skin("face") + ", hands " + host.skin("arrows") + ", case "
					+ host.skin("case") + ", background " + host.skin("sphere"));
			// Frames are a second apart, so each line's seconds should advance by one.
			Thread.sleep(1000);
		}
		host.destroy();
	}
}
