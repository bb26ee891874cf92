/*
 * Drives the engine through WallpaperHost and checks what each frame leaves in the scene: the
 * hands against the clock, which raw resource each texture came from, the object count and the
 * camera. Settings are saved before the host is built or between frames, and surfaces are
 * replaced. Engines are destroyed with work still queued, or run two at once. Together these show
 * that each frame reads current settings and each engine builds and releases its own renderer
 * state.
 */
package org.nortavo.livewallpaperclockfull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.World;

import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	/**
	 * Saved before the service is created so that the engine starts from them; other keys keep
	 * their defaults, since each test gets a fresh application.
	 */
	private static WallpaperHost saved(String face, String kase, String background) {
		RuntimeEnvironment.getApplication().getSharedPreferences(Wallpaper.PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString("face", face).putString("case", kase).putString("background", background).commit();
		return new WallpaperHost();
	}

	@Test
	public void firstFrameShowsTheTimeWithTheSavedSkins() throws Exception {
		WallpaperHost host = saved("3", "2", "2");
		host.surface(480, 800);
		// A clock tick may fall during the frame, so the readings taken on either side are both
		// accepted.
		String before = WallpaperHost.clock(new Date());
		host.frame();
		String after = WallpaperHost.clock(new Date());

		String hands = host.hands();
		assertTrue(hands + " between " + before + " and " + after, hands.equals(before) || hands.equals(after));
		// The background sphere turns about Y by exactly the angle that the hour hand turns about
		// Z.
		assertEquals(host.object("objHours").rotationZ, host.object("objSphere").rotationY, 0f);
		assertEquals(9, host.world().objects.size());
		assertEquals("skin_face3", host.skin("face"));
		assertEquals("skin_case2", host.skin("case"));
		// Handle and chain follow the case setting, and arrows, never saved here, falls back to 1.
		assertEquals("skin_handle2", host.skin("handle"));
		assertEquals("skin_chain2", host.skin("chain"));
		assertEquals("sphere_2", host.skin("sphere"));
		assertEquals("skin_arrows1", host.skin("arrows"));
		assertEquals("skin_glass", host.skin("glass"));
		assertEquals("vignette", host.skin("vign"));

		// Rotation is on by default: the camera is on its ellipse of 150 by 120 units.
		Camera cam = host.world().getCamera();
		// Dividing x by 150 and y by 120 maps any point of the ellipse onto the unit circle, so x²
		// + y² is 1.
		double x = cam.position.x / 150.0, y = cam.position.y / 120.0;
		assertEquals(1.0, x * x + y * y, 1e-4);
		assertEquals(250f, cam.position.z, 0f);
		host.destroy();
	}

	@Test
	public void changedSettingsTakeEffectOnTheNextFrame() throws Exception {
		WallpaperHost host = saved("1", "1", "1");
		// Saved while the engine has no surface yet: the renderer built with the surface reads it.
		host.service.getSharedPreferences(Wallpaper.PREFERENCES, Context.MODE_PRIVATE).edit().putString("arrows", "3").commit();
		host.surface(480, 800);
		host.frame();
		assertEquals("skin_face1", host.skin("face"));
		assertEquals("skin_arrows3", host.skin("arrows"));

		host.service.getSharedPreferences(Wallpaper.PREFERENCES, Context.MODE_PRIVATE).edit().putString("face", "4")
				.putString("background", "3").putString("arrows", "2").putString("case", "2")
				.putBoolean("rotate", false).commit();
		// One frame must show all five changes; rotation off leaves the camera at x = y = 0.
		host.frame();

		assertEquals("skin_face4", host.skin("face"));
		assertEquals("sphere_3", host.skin("sphere"));
		assertEquals("skin_arrows2", host.skin("arrows"));
		assertEquals("skin_case2", host.skin("case"));
		assertEquals("skin_handle2", host.skin("handle"));
		assertEquals("skin_chain2", host.skin("chain"));
		Camera cam = host.world().getCamera();
		assertEquals(0f, cam.position.x, 0f);
		assertEquals(0f, cam.position.y, 0f);
		assertEquals(250f, cam.position.z, 0f);
		host.destroy();
	}

	@Test
	public void aNewSurfaceBuildsANewWorldAndFrameBuffer() throws Exception {
		WallpaperHost host = saved("2", "1", "1");
		host.surface(480, 800);
		host.frame();
		World first = host.world();
		assertEquals(0.55f, first.getCamera().fov, 0f);

		// Only the surface is replaced here; the engine lives on, and the next surface must bring
		// a new World.
		host.engine.onSurfaceDestroyed(host.holder);
		host.surface(800, 480);
		host.frame();

		assertNotSame(first, host.world());
		assertEquals(9, host.world().objects.size());
		assertEquals("skin_face2", host.skin("face"));
		assertEquals("skin_case1", host.skin("case"));
		// The field of view follows the surface: 0.55 for portrait 480 by 800, and 1.05 for
		// landscape 800 by 480.
		assertEquals(1.05f, host.world().getCamera().fov, 0f);
		assertEquals(800, ((FrameBuffer) WallpaperHost.field(host.renderer(), "fb")).getWidth());

		// Android hides the engine, destroys its surface and then the engine, here while a frame
		// is still queued: the queued release of EGL still runs.
		CountDownLatch held = host.hold();
		host.engine.onVisibilityChanged(true);
		host.engine.onSurfaceDestroyed(host.holder);
		host.engine.onDestroy();
		held.countDown();
		assertTrue(((ExecutorService) WallpaperHost.field(host.engine, "executor")).awaitTermination(5, TimeUnit.SECONDS));
		// egl is null only if the release queued by onSurfaceDestroyed ran after the held frame,
		// before the executor stopped.
		assertNull(WallpaperHost.field(host.engine, "egl"));
	}

	@Test
	public void showingAgainBeforeTheLoopRechecksKeepsOneDrawLoop() throws Exception {
		WallpaperHost host = saved("1", "1", "1");
		host.surface(480, 800);
		// With the thread held, two shows queue with a quick hide between them, so both arrive
		// before the draw loop rechecks isVisible().
		CountDownLatch held = host.hold();
		host.visible(true);
		host.engine.onVisibilityChanged(true);
		host.visible(false);
		host.visible(true);
		host.engine.onVisibilityChanged(true);
		host.visible(false);
		held.countDown();
		host.await();
		// The ind value left by the renderer is what tells here that only one draw loop ran.
		assertEquals(0.02f, (Float) WallpaperHost.field(host.renderer(), "ind"), 1e-6f);
		host.destroy();
	}

	@Test
	public void previewAndHomeScreenEnginesDrawEachItsOwnWorld() throws Exception {
		WallpaperHost home = saved("1", "1", "1");
		home.surface(480, 800);
		home.frame();
		World world = home.world();
		// Shares home's service; its landscape surface must not touch home's world or FrameBuffer.
		WallpaperHost preview = new WallpaperHost(home.service);
		preview.surface(800, 480);
		home.frame();
		assertSame(world, home.world());
		// Still 480 wide, so the preview's 800-wide surface did not replace home's FrameBuffer.
		assertEquals(480, ((FrameBuffer) WallpaperHost.field(home.renderer(), "fb")).getWidth());
		preview.destroy();
		home.destroy();
	}
}
