/*
 * Lets tests drive the wallpaper's engine through Android's callbacks and inspect it by reflection
 * on private fields such as executor, glRenderer, world and fb. Tests call surface once, frame as
 * often as needed, then destroy. Each step waits on the engine's executor and rethrows anything
 * thrown on another thread. Textures are matched to raw resources by their bytes, and hand angles
 * are turned back into a time.
 */
package org.nortavo.livewallpaperclockfull;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.threed.jpct.Object3D;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import org.robolectric.Robolectric;

/**
 * Runs the wallpaper as Android does: binds the service, takes its engine and hands it a surface.
 * Each onVisibilityChanged(true) draws one frame, since isVisible() reads a field that only
 * Android's own dispatch sets. Also reads back what the jPCT stand-in was given.
 */
final class WallpaperHost {

	final Wallpaper service;
	final WallpaperService.Engine engine;
	final SurfaceHolder holder;
	/**
	 * Set by the default uncaught-exception handler from any thread and never cleared, so after
	 * one failure every later await of this host throws.
	 */
	private volatile Throwable failure;

	WallpaperHost() {
		this(Robolectric.buildService(Wallpaper.class).create().get());
	}

	/** A further engine of the same service, as when the picker's preview runs beside the home screen. */
	WallpaperHost(Wallpaper service) {
		this.service = service;
		engine = service.onCreateEngine();
		holder = engine.getSurfaceHolder();
		// Replaces any earlier default handler for the whole process, including one set by another
		// host.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> failure = e);
		engine.onCreate(holder);
	}

	void surface(int width, int height) throws Exception {
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, 0, width, height);
		await();
	}

	void frame() throws Exception {
		engine.onVisibilityChanged(true);
		await();
	}

	/** Waits until the engine's thread has run everything queued so far. */
	void await() throws Exception {
		((ExecutorService) field(engine, "executor")).submit(() -> {}).get();
		// The empty task runs only after everything queued before it on the engine's one thread,
		// so failures from those tasks are already recorded here.
		if (failure != null)
			throw new AssertionError("the engine's thread failed", failure);
	}

	/** Holds the engine's thread until the latch is counted down, so that commands queue behind it. */
	CountDownLatch hold() throws Exception {
		CountDownLatch latch = new CountDownLatch(1);
		((ExecutorService) field(engine, "executor")).execute(() -> {
			try {
				latch.await();
			} catch (InterruptedException e) {
			}
		});
		return latch;
	}

	/** Sets what isVisible() answers, as Android's dispatch does before it calls onVisibilityChanged. */
	void visible(boolean visible) throws Exception {
		// Looked up on Engine.class because field() searches only the runtime class, and the
		// engine is a subclass of Engine.
		Field f = WallpaperService.Engine.class.getDeclaredField("mVisible");
		f.setAccessible(true);
		f.setBoolean(engine, visible);
	}

	Object renderer() throws Exception {
		return field(engine, "glRenderer");
	}

	World world() throws Exception {
		return (World) field(renderer(), "world");
	}

	Object3D object(String name) throws Exception {
		for (Object3D o : world().objects)
			if (name.equals(o.name))
				return o;
		return null;
	}

	/** The name of the raw resource that the texture under this name was read from. */
	String skin(String name) throws Exception {
		Texture texture = TextureManager.getInstance().getTexture(name);
		// Each raw resource is read in full and compared; the first whose bytes equal the
		// texture's wins, and null means none matched.
		for (Field f : R.raw.class.getFields())
			if (Arrays.equals(texture.data, service.getResources().openRawResource(f.getInt(null)).readAllBytes()))
				return f.getName();
		return null;
	}

	/** The time that the hands show, as hh:mm:ss on a 12-hour dial. */
	String hands() throws Exception {
		double step = Math.PI / 30;
		// An hour mark is π/6 radians and a minute or second mark π/30. The 1e-3 lets an angle
		// that float rounding left just below a mark, such as 2.9999 hours, floor to that mark, 3.
		long h = (long) Math.floor(object("objHours").rotationZ / (Math.PI / 6) + 1e-3);
		long m = (long) Math.floor(object("objMinutes").rotationZ / step + 1e-3);
		// Seconds are rounded rather than floored, so 29.9996 steps reads 30.
		long s = Math.round(object("objSeconds").rotationZ / step);
		// h % 12 turns a full turn of the hour hand, 12 hours, into 00, as clock() does.
		return String.format("%02d:%02d:%02d", h % 12, m, s);
	}

	static String clock(Date d) {
		// Same format as hands(), with getHours() % 12 so that noon and midnight read 00.
		return String.format("%02d:%02d:%02d", d.getHours() % 12, d.getMinutes(), d.getSeconds());
	}

	void destroy() throws Exception {
		engine.onSurfaceDestroyed(holder);
		// await sits between the two calls because onDestroy shuts the executor down, after which
		// nothing more could be submitted.
		await();
		engine.onDestroy();
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField sees only fields declared on the object's own runtime class, not
		// inherited ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
