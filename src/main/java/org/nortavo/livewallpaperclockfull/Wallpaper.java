/*
 * Draws a live-wallpaper clock as a 3D scene with the jPCT library, with the hour, minute and
 * second hands turned to the device time on every frame. Each engine creates its own EGL display,
 * context and window surface, and runs every EGL and renderer call as a command on its own
 * single-thread executor. Because that executor runs commands one after another in the order
 * queued, surface setup runs before any later resize or draw. Preference changes only write
 * renderer fields. The self-requeuing draw command compares those fields with the last loaded
 * choices and swaps textures in the shared TextureManager before drawing.
 */
package org.nortavo.livewallpaperclockfull;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.threed.jpct.Camera;
import com.threed.jpct.Config;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Light;
import com.threed.jpct.Loader;
import com.threed.jpct.Logger;
import com.threed.jpct.Object3D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Each call to onCreateEngine gives a separate engine with its own executor, EGL objects and
 * renderer, so two engines shown at once do not share GL state.
 */
public class Wallpaper extends WallpaperService {
	
	/**
	 * Name of the preference file each engine opens in private mode and listens on; the keys below
	 * are looked up in it.
	 */
	public static final String PREFERENCES = "org.nortavo.livewallpaperclockfull";
	
	public static final String PREFERENCE_ROTATE = "rotate";
	/**
	 * The texture choices are strings compared with equals in the renderer; a value that matches
	 * no branch adds no texture under that name.
	 */
	private static final String PREFERENCE_FACE = "face";
	private static final String PREFERENCE_BACKGROUND = "background";
	private static final String PREFERENCE_ARROWS = "arrows";
	private static final String PREFERENCE_CASE = "case";
	private static final String PREFERENCE_VIGNETTE = "vignette";

	@Override
	public Engine onCreateEngine() {
		return new MyEngine();
	}

	/**
	 * Shared by every engine of this service; while true, onDrawFrame sleeps half a second instead
	 * of drawing.
	 */
	private boolean paused = false;

	/**
	 * Callbacks arrive on the main thread, but their work is wrapped in Runnables and queued on
	 * the executor, because the EGL context is made current only on the executor's thread.
	 */
	private class MyEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

		private EGL10 egl;
		private GL10 gl;
		private EGLDisplay glDisplay;
		private EGLSurface glSurface;
		private EGLContext glc;
		private MyRenderer glRenderer;
		private Runnable drawCommand;
		/**
		 * True from the moment a draw command is queued until that command starts running.
		 */
		private final AtomicBoolean drawQueued = new AtomicBoolean(false);
		/**
		 * Opened and listened on in the constructor; the listener is removed again in onDestroy.
		 */
		SharedPreferences prefs;

		public MyEngine() {
			prefs = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
			prefs.registerOnSharedPreferenceChangeListener(this);
		}
		
		/**
		 * Only stores the new value. The draw loop compares it with the previous value and reloads
		 * the texture on the next frame. Before the surface is created there is no renderer yet; it
		 * reads the saved values when it is built.
		 */
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			
			if (glRenderer == null)
				return;
			
			if (key.equals(PREFERENCE_ROTATE))
				glRenderer.bRotateCamera = prefs.getBoolean(PREFERENCE_ROTATE, true);
			
			if (key.equals(PREFERENCE_BACKGROUND))
				glRenderer.backgroundType = prefs.getString(PREFERENCE_BACKGROUND, "1");
			
			if (key.equals(PREFERENCE_FACE))
				glRenderer.faceType = prefs.getString(PREFERENCE_FACE, "1");
			
			if (key.equals(PREFERENCE_ARROWS))
				glRenderer.arrowType = prefs.getString(PREFERENCE_ARROWS, "1");
			
			if (key.equals(PREFERENCE_CASE))
				glRenderer.caseType = prefs.getString(PREFERENCE_CASE, "1");
			
			if (key.equals(PREFERENCE_VIGNETTE))
				glRenderer.bVignette = prefs.getBoolean(PREFERENCE_VIGNETTE, true);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Created before any surface callback, because onSurfaceCreated and the others queue
			// their commands on it.
			executor = Executors.newSingleThreadExecutor();

			// Built once and reused, so each queued frame is the same Runnable instance.
			drawCommand = new Runnable() {
				public void run() {
					// Cleared before the frame rather than after it, so a visibility change during
					// the frame can queue the next one; the compareAndSet below then fails and no
					// second copy is queued.
					drawQueued.set(false);
					// Uses the gl and renderer set by the surface-created command, which the
					// executor has already run because it was queued earlier.
					glRenderer.onDrawFrame(gl);
					egl.eglSwapBuffers(glDisplay, glSurface);
					// The draw loop keeps itself running by queuing itself again after each frame.
					// It stops when the engine is hidden or the context is lost, and
					// onVisibilityChanged starts it again. drawQueued keeps one frame queued at a
					// time, so showing the engine again before this check starts no second loop.
					if (isVisible() && egl.eglGetError() != EGL11.EGL_CONTEXT_LOST && drawQueued.compareAndSet(false, true))
						executor.execute(drawCommand);
				}
			};
		}

		@Override
		public void onDestroy() {
			prefs.unregisterOnSharedPreferenceChangeListener(this);
			// Lets the queued commands run, including the surface-destroyed command that releases
			// EGL, then ends the thread. The hidden engine's draw command queues itself no more.
			executor.shutdown();
			super.onDestroy();
		}

		@Override
		public void onSurfaceCreated(final SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			Runnable surfaceCreatedCommand = new Runnable() {

				public void run() {
					egl = (EGL10) EGLContext.getEGL();
					glDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

					int[] version = new int[2];
					egl.eglInitialize(glDisplay, version);
					// Asks only for a 16-bit depth buffer and leaves every other attribute to EGL;
					// the first matching config is taken.
					int[] configSpec = {
							EGL10.EGL_DEPTH_SIZE, 16,
							EGL10.EGL_NONE
					};
					EGLConfig[] configs = new EGLConfig[1];
					int[] num_config = new int[1];
					egl.eglChooseConfig(glDisplay, configSpec, configs, 1, num_config);
					EGLConfig config = configs[0];

					// No shared context and no attribute list, so EGL's default client version 1
					// applies, which matches the GL10 cast below.
					glc = egl.eglCreateContext(glDisplay, config, EGL10.EGL_NO_CONTEXT, null);
					glSurface = egl.eglCreateWindowSurface(glDisplay, config, holder, null);
					// Binds the context to the executor thread; every later GL call must run on
					// this same thread.
					egl.eglMakeCurrent(glDisplay, glSurface, glSurface, glc);
					gl = (GL10) glc.getGL();
					
					// A new renderer has no world yet, so it builds a new World and flushes the shared
					// TextureManager, so textures from a previous context are not reused.
					glRenderer = null;
					// The new renderer's fields are null until the next lines fill them, and
					// onSurfaceCreated calls equals on them, so they must be set first.
					glRenderer = new MyRenderer();
					
					glRenderer.bRotateCamera = prefs.getBoolean(PREFERENCE_ROTATE, true);
					glRenderer.backgroundType = prefs.getString(PREFERENCE_BACKGROUND, "1");
					glRenderer.faceType = prefs.getString(PREFERENCE_FACE, "1");
					glRenderer.arrowType = prefs.getString(PREFERENCE_ARROWS, "1");
					glRenderer.caseType = prefs.getString(PREFERENCE_CASE, "1");
					glRenderer.bVignette = prefs.getBoolean(PREFERENCE_VIGNETTE, false);
					
					glRenderer.onSurfaceCreated(gl, config);
				}
			};
			// Runs after any command already queued and before any surface-changed or draw command
			// queued later.
			executor.execute(surfaceCreatedCommand);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
			Runnable surfaceDestroyedCommand = new Runnable() {
				public void run() {
					// Unbinds the context, then destroys the surface, then the context, then
					// terminates the display.
					egl.eglMakeCurrent(glDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
					egl.eglDestroySurface(glDisplay, glSurface);
					egl.eglDestroyContext(glDisplay, glc);
					egl.eglTerminate(glDisplay);
					egl = null;
					
					// Empties each previous name and then reloads the four chosen textures,
					// replacing the entries that the shared TextureManager already holds.
					glRenderer.previousFace = "";
					glRenderer.previousBackground = "";
					glRenderer.previousArrow = "";
					glRenderer.previousCase = "";
					
					glRenderer.onFaceChanged();
					glRenderer.onBackgroundChanged();
					glRenderer.onArrowsChanged();
					glRenderer.onCaseChanged();
				}
			};
			executor.execute(surfaceDestroyedCommand);

			// The release above runs later, on the executor thread, after any frame already
			// queued.
			super.onSurfaceDestroyed(surfaceHolder);
		}

		@Override
		public void onSurfaceChanged(final SurfaceHolder holder, int format, final int width, final int height) {
			super.onSurfaceChanged(holder, format, width, height);
			Runnable surfaceChangedCommand = new Runnable() {
				public void run() {
					// Needs the World built by onSurfaceCreated, which was queued before this
					// command.
					glRenderer.onSurfaceChanged(gl, width, height);
				}
			};
			executor.execute(surfaceChangedCommand);
		}

		/**
		 * One worker thread; commands run one at a time in the order they were queued.
		 */
		private ExecutorService executor;
		
		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			// A hidden engine queues nothing; a running loop stops itself at its own visibility
			// check.
			if (visible && drawQueued.compareAndSet(false, true))
				executor.execute(drawCommand);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
			Runnable offsetsChangedCommand = new Runnable() {
				public void run() {
				}
			};
			executor.execute(offsetsChangedCommand);
		}
	}

	/**
	 * Not attached to a GLSurfaceView; the engine calls onSurfaceCreated, onSurfaceChanged and
	 * onDrawFrame itself on its executor thread.
	 */
	class MyRenderer implements GLSurfaceView.Renderer {

		/**
		 * The rotating camera moves on an ellipse of 150 units along x and 120 along y, at a depth
		 * of 250.
		 */
		private final float CAMERA_DEVIATION_X = 150f; // in units +- x
														// direction
		private final float CAMERA_DEVIATION_Y = 120f; // in units +- y
														// direction
		public String previousBackground;
		public Boolean bRotateCamera;
		public String faceType;
		public String previousFace;
		/**
		 * Start of the current 40-second camera cycle; 0 means no cycle has started yet.
		 */
		private long cameraTimer;
		public String backgroundType;
		public String arrowType;
		public String previousArrow;
		public String caseType;
		public String previousCase;
		public Boolean bVignette;

		private Object3D objCase = null;
		private Object3D objFace = null;
		private Object3D objGlass = null;
		private Object3D objHandle = null;
		private Object3D objHours = null;
		private Object3D objMinutes = null;
		private Object3D objSeconds = null;
		private Object3D objSphere = null;
		private Object3D objChain = null;

		private float ind;

		/**
		 * fps counts frames in the current second; lfps is a running average of those counts.
		 */
		private int fps = 0;
		private int lfps = 0;
		/**
		 * Start of the second in which fps is being counted.
		 */
		private long time = System.currentTimeMillis();

		private Light sun = null;

		/**
		 * Once set, onDrawFrame only disposes the frame buffer and draws nothing.
		 */
		private boolean stop = false;
		/**
		 * Obtained from TextureManager.getInstance, so every renderer in the process works on the
		 * same texture names.
		 */
		private TextureManager tm = null;

		/**
		 * Kept as a field so the blit in onDrawFrame can use it without a lookup; it is decoded at
		 * most once per renderer.
		 */
		private Texture texVignette = null;

		/**
		 * These live on the renderer, so each engine (the picker's preview beside the home screen)
		 * draws its own world into its own frame buffer on its own thread.
		 */
		private FrameBuffer fb = null;
		private World world = null;

		public MyRenderer() {
			// Config fields are static, so these limits apply to every renderer; the far plane of
			// 1500 lies well beyond the camera distance of 250.
			Config.maxPolysVisible = 5000;
			Config.farPlane = 1500;
		}

		/**
		 * Does nothing while tm is null. If "sphere" is absent it adds the chosen image; otherwise
		 * it unloads the old one from the frame buffer and replaces it. For example, with "sphere"
		 * present and backgroundType "2", it unloads, calls gc, then replaces with sphere_2.
		 */
		public void onBackgroundChanged() {
			Resources res = getResources();
			if (tm != null) {
				if (tm.containsTexture("sphere") == false) {
					if (backgroundType.equals("1")) {
						tm.addTexture("sphere", new Texture(res.openRawResource(R.raw.sphere_1)));
					}
					if (backgroundType.equals("2")) {
						tm.addTexture("sphere", new Texture(res.openRawResource(R.raw.sphere_2)));
					}
					if (backgroundType.equals("3")) {
						tm.addTexture("sphere", new Texture(res.openRawResource(R.raw.sphere_3)));
					}
				} else {
					tm.unloadTexture(fb, tm.getTexture("sphere"));
					System.gc();
					if (backgroundType.equals("1")) {
						tm.replaceTexture("sphere", new Texture(res.openRawResource(R.raw.sphere_1)));
					}
					if (backgroundType.equals("2")) {
						tm.replaceTexture("sphere", new Texture(res.openRawResource(R.raw.sphere_2)));
					}
					if (backgroundType.equals("3")) {
						tm.replaceTexture("sphere", new Texture(res.openRawResource(R.raw.sphere_3)));
					}
				}
			}
		}
		
		/**
		 * Follows the same add-or-replace steps as onBackgroundChanged, with four face choices.
		 */
		public void onFaceChanged() {
			Resources res = getResources();
			if (tm != null) {
				if (tm.containsTexture("face") == false) {
					if (faceType.equals("1")) {
						tm.addTexture("face", new Texture(res.openRawResource(R.raw.skin_face1)));
					}
					if (faceType.equals("2")) {
						tm.addTexture("face", new Texture(res.openRawResource(R.raw.skin_face2)));
					}
					if (faceType.equals("3")) {
						tm.addTexture("face", new Texture(res.openRawResource(R.raw.skin_face3)));
					}
					if (faceType.equals("4")) {
						tm.addTexture("face", new Texture(res.openRawResource(R.raw.skin_face4)));
					}
				} else {
					tm.unloadTexture(fb, tm.getTexture("face"));
					System.gc();
					if (faceType.equals("1")) {
						tm.replaceTexture("face", new Texture(res.openRawResource(R.raw.skin_face1)));
					}
					if (faceType.equals("2")) {
						tm.replaceTexture("face", new Texture(res.openRawResource(R.raw.skin_face2)));
					}
					if (faceType.equals("3")) {
						tm.replaceTexture("face", new Texture(res.openRawResource(R.raw.skin_face3)));
					}
					if (faceType.equals("4")) {
						tm.replaceTexture("face", new Texture(res.openRawResource(R.raw.skin_face4)));
					}
				}
			}
		}
		
		/**
		 * The case, handle and chain textures change together, so all three are unloaded before
		 * any is replaced; only choices "1" and "2" load anything.
		 */
		public void onCaseChanged() {
			Resources res = getResources();
			if (tm != null) {
				if (tm.containsTexture("case") == false) {
					if (caseType.equals("1")) {
						tm.addTexture("case", new Texture(res.openRawResource(R.raw.skin_case1)));
						tm.addTexture("handle", new Texture(res.openRawResource(R.raw.skin_handle1)));
						tm.addTexture("chain", new Texture(res.openRawResource(R.raw.skin_chain1)));
					}
					if (caseType.equals("2")) {
						tm.addTexture("case", new Texture(res.openRawResource(R.raw.skin_case2)));
						tm.addTexture("handle", new Texture(res.openRawResource(R.raw.skin_handle2)));
						tm.addTexture("chain", new Texture(res.openRawResource(R.raw.skin_chain2)));
					}
				} else {
					tm.unloadTexture(fb, tm.getTexture("case"));
					tm.unloadTexture(fb, tm.getTexture("handle"));
					tm.unloadTexture(fb, tm.getTexture("chain"));
					System.gc();
					if (caseType.equals("1")) {
						tm.replaceTexture("case", new Texture(res.openRawResource(R.raw.skin_case1)));
						tm.replaceTexture("handle", new Texture(res.openRawResource(R.raw.skin_handle1)));
						tm.replaceTexture("chain", new Texture(res.openRawResource(R.raw.skin_chain1)));
					}
					if (caseType.equals("2")) {
						tm.replaceTexture("case", new Texture(res.openRawResource(R.raw.skin_case2)));
						tm.replaceTexture("handle", new Texture(res.openRawResource(R.raw.skin_handle2)));
						tm.replaceTexture("chain", new Texture(res.openRawResource(R.raw.skin_chain2)));
					}
				}
			}
		}
		
		/**
		 * Follows the same add-or-replace steps as onFaceChanged, for the hand textures.
		 */
		public void onArrowsChanged() {
			Resources res = getResources();
			if (tm != null) {
				if (tm.containsTexture("arrows") == false) {
					if (arrowType.equals("1")) {
						tm.addTexture("arrows", new Texture(res.openRawResource(R.raw.skin_arrows1)));
					}
					if (arrowType.equals("2")) {
						tm.addTexture("arrows", new Texture(res.openRawResource(R.raw.skin_arrows2)));
					}
					if (arrowType.equals("3")) {
						tm.addTexture("arrows", new Texture(res.openRawResource(R.raw.skin_arrows3)));
					}
					if (arrowType.equals("4")) {
						tm.addTexture("arrows", new Texture(res.openRawResource(R.raw.skin_arrows4)));
					}
				} else {
					tm.unloadTexture(fb, tm.getTexture("arrows"));
					System.gc();
					if (arrowType.equals("1")) {
						tm.replaceTexture("arrows", new Texture(res.openRawResource(R.raw.skin_arrows1)));
					}
					if (arrowType.equals("2")) {
						tm.replaceTexture("arrows", new Texture(res.openRawResource(R.raw.skin_arrows2)));
					}
					if (arrowType.equals("3")) {
						tm.replaceTexture("arrows", new Texture(res.openRawResource(R.raw.skin_arrows3)));
					}
					if (arrowType.equals("4")) {
						tm.replaceTexture("arrows", new Texture(res.openRawResource(R.raw.skin_arrows4)));
					}
				}
			}
		}
		
		/**
		 * Disposes the frame buffer at once and sets the flag that makes later frames skip
		 * drawing.
		 */
		public void stop() {
			stop = true;
			if (fb != null) {
				fb.dispose();
				fb = null;
			}
		}

		/**
		 * Requires the World from onSurfaceCreated. A 1080x1920 surface has w < h, so it gets the
		 * narrower 0.55 field of view. Emptying previousFace and previousBackground makes the next
		 * frame reload those two textures, but not the hands or case.
		 */
		public void onSurfaceChanged(GL10 gl, int w, int h) {
			if (fb != null) {
				fb.dispose();
				fb = null;
			}
			fb = new FrameBuffer(gl, w, h);

			Camera cam = world.getCamera();
			if (w < h)
				cam.setFOV(0.55f);
			else
				cam.setFOV(1.05f);

			previousFace = "";
			previousBackground = "";
		}
		
		/**
		 * Each texture is added only if its name is absent, and each model is loaded only if its
		 * field is null. Repeating the call on the same renderer therefore reuses what it already
		 * holds. Setting the previous fields to the current choices stops the first frame from
		 * reloading them.
		 */
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			System.gc();
			if (tm == null)
				tm = TextureManager.getInstance();
			if (world == null) {
				world = new World();
				tm.flush();		
			}
			
			Resources res = getResources();
			
			if (tm.containsTexture("glass") == false) {
				tm.addTexture("glass", new Texture(res.openRawResource(R.raw.skin_glass)));
			}

			
			if (caseType.equals("1")) {
				if (tm.containsTexture("case") == false) {
					tm.addTexture("case", new Texture(res.openRawResource(R.raw.skin_case1)));
				}
				if (tm.containsTexture("handle") == false) {
					tm.addTexture("handle", new Texture(res.openRawResource(R.raw.skin_handle1)));
				}
				if (tm.containsTexture("chain") == false) {
					tm.addTexture("chain", new Texture(res.openRawResource(R.raw.skin_chain1)));
				}
			}
			
			if (caseType.equals("2")) {
				if (tm.containsTexture("case") == false) {
					tm.addTexture("case", new Texture(res.openRawResource(R.raw.skin_case2)));
				}
				if (tm.containsTexture("handle") == false) {
					tm.addTexture("handle", new Texture(res.openRawResource(R.raw.skin_handle2)));
				}
				if (tm.containsTexture("chain") == false) {
					tm.addTexture("chain", new Texture(res.openRawResource(R.raw.skin_chain2)));
				}
			}
			
			// Set even when caseType matched neither branch, so onDrawFrame will not try that
			// choice again.
			previousCase = caseType;
			
			if (tm.containsTexture("face") == false) {
				if (faceType.equals("1")) {
					tm.addTexture("face", new Texture(res.openRawResource(R.raw.skin_face1)));
				}
				if (faceType.equals("2")) {
					tm.addTexture("face", new Texture(res.openRawResource(R.raw.skin_face2)));
				}
				if (faceType.equals("3")) {
					tm.addTexture("face", new Texture(res.openRawResource(R.raw.skin_face3)));
				}
				if (faceType.equals("4")) {
					tm.addTexture("face", new Texture(res.openRawResource(R.raw.skin_face4)));
				}
			}
			previousFace = faceType;
			
			if (tm.containsTexture("sphere") == false) {
				if (backgroundType.equals("1")) {
					tm.addTexture("sphere", new Texture(res.openRawResource(R.raw.sphere_1)));
				}
				if (backgroundType.equals("2")) {
					tm.addTexture("sphere", new Texture(res.openRawResource(R.raw.sphere_2)));
				}
				if (backgroundType.equals("3")) {
					tm.addTexture("sphere", new Texture(res.openRawResource(R.raw.sphere_3)));
				}
			}
			previousBackground = backgroundType;
			
			
			// The vignette is decoded with the alpha flag set, so its transparency is kept for the
			// overlay blit.
			if (tm.containsTexture("vign") == false) {
				if (texVignette == null)
					texVignette = new Texture(res.openRawResource(R.raw.vignette), true);
				tm.addTexture("vign", texVignette);
			}
			
			if (tm.containsTexture("arrows") == false) {
				if (arrowType.equals("1")) {
					tm.addTexture("arrows", new Texture(res.openRawResource(R.raw.skin_arrows1)));
				}
				if (arrowType.equals("2")) {
					tm.addTexture("arrows", new Texture(res.openRawResource(R.raw.skin_arrows2)));
				}
				if (arrowType.equals("3")) {
					tm.addTexture("arrows", new Texture(res.openRawResource(R.raw.skin_arrows3)));
				}
				if (arrowType.equals("4")) {
					tm.addTexture("arrows", new Texture(res.openRawResource(R.raw.skin_arrows4)));
				}
			}
			previousArrow = arrowType;
			
			
			if (objCase == null) {
				objCase = Loader.loadSerializedObject(res.openRawResource(R.raw.model_case));
			}
			objCase.setName("objCase");
			if (objFace == null) {
				objFace = Loader.loadSerializedObject(res.openRawResource(R.raw.model_face));
			}
			objFace.setName("objFace");
			if (objGlass == null) {
				objGlass = Loader.loadSerializedObject(res.openRawResource(R.raw.model_glass));
			}
			objGlass.setName("objGlass");
			// The sort offsets of the glass and the three hands are all different, which fixes
			// their drawing order among the transparent objects.
			objGlass.setSortOffset(-100f);

			if (objHandle == null) {
				objHandle = Loader.loadSerializedObject(res.openRawResource(R.raw.model_handle));
			}
			objHandle.setName("objHandle");
			if (objHours == null) {
				objHours = Loader.loadSerializedObject(res.openRawResource(R.raw.model_hours));
			}
			objHours.setName("objHours");
			objHours.setSortOffset(-80f);
			if (objMinutes == null) {
				objMinutes = Loader.loadSerializedObject(res.openRawResource(R.raw.model_minutes));
			}
			objMinutes.setName("objMinutes");
			objMinutes.setSortOffset(-90f);
			if (objSeconds == null) {
				objSeconds = Loader.loadSerializedObject(res.openRawResource(R.raw.model_seconds));
			}
			objSeconds.setName("objSeconds");
			objSeconds.setSortOffset(-70f);
			if (objSphere == null) {
				objSphere = Loader.loadSerializedObject(res.openRawResource(R.raw.model_sphere));
			}
			objSphere.setName("objSphere");
			if (objChain == null) {
				objChain = Loader.loadSerializedObject(res.openRawResource(R.raw.model_chain));
			}
			objChain.setName("objChain");

			// Clearing first means a repeated call does not add the nine objects twice.
			world.removeAllObjects();
			world.addObject(objCase);
			world.addObject(objFace);
			world.addObject(objGlass);
			world.addObject(objHandle);
			world.addObject(objHours);
			world.addObject(objMinutes);
			world.addObject(objSeconds);
			world.addObject(objChain);
			world.addObject(objSphere);

			objGlass.setTransparency(6);
			objHours.setTransparency(50);
			objMinutes.setTransparency(50);
			objSeconds.setTransparency(50);
			
			world.setAmbientLight(90, 90, 90);

			objMinutes.setRotationPivot(new SimpleVector(0f, 0f, 0f));
			objHours.setRotationPivot(new SimpleVector(0f, 0f, 0f));
			objSeconds.setRotationPivot(new SimpleVector(0f, 0f, 0f));
			objCase.setRotationPivot(new SimpleVector(0f, 0f, 0f));
			objHandle.setRotationPivot(new SimpleVector(0f, 0f, 0f));
			objFace.setRotationPivot(new SimpleVector(0f, 0f, 0f));
			objGlass.setRotationPivot(new SimpleVector(0f, 0f, 0f));
			objChain.setRotationPivot(new SimpleVector(0f, 0f, 0f));
			objSphere.setRotationPivot(new SimpleVector(0f, 0f, 0f));

			objCase.setSpecularLighting(true);
			objHandle.setSpecularLighting(true);
			objGlass.setSpecularLighting(true);

			objSphere.setLighting(1);
			objSphere.setAdditionalColor(new RGBColor(200, 200, 200));

			// Runs after all objects are added and set up, so each one is built with its final
			// settings.
			world.buildAllObjects();

			// Places the camera 250 units from the origin, aimed at it and turned half a turn
			// about its view axis; onDrawFrame repeats the aim and turn every frame.
			sun = new Light(world);
			Camera cam = world.getCamera();
			cam.moveCamera(1, 250);
			cam.lookAt(new SimpleVector(0f, 0f, 0f));
			cam.rotateCameraZ((float) Math.PI);
			cam.setFOV(0.55f);
			sun.setIntensity(250, 250, 250);
			sun.setPosition(new SimpleVector(0f, 100f, 100f));
		}

		/**
		 * Any Exception is caught and logged, so it ends only this frame. The draw command still
		 * swaps buffers and queues the next frame.
		 */
		public void onDrawFrame(GL10 gl) {
			try {
				// ** Drawing thread may crash
				if (!stop) {
					if (paused)
						Thread.sleep(500L);
					else {
						// Each choice is compared with the last loaded one and then recorded, so a
						// change causes exactly one reload.
						if (previousFace.equals(faceType) == false) { // * If we changed face type - reload texture
							onFaceChanged();				
						}
						previousFace = faceType;
						
						if (previousBackground.equals(backgroundType) == false) { // * If we changed background type - reload texture 
							onBackgroundChanged();				
						}
						previousBackground = backgroundType;
						
						if (previousArrow.equals(arrowType) == false) { // * If we changed arrow type - reload texture 
							onArrowsChanged();				
						}
						previousArrow = arrowType;
						
						if (previousCase.equals(caseType) == false) { // * If we changed case type - reload texture 
							onCaseChanged();				
						}
						previousCase = caseType;
						
						
						// The object list is rebuilt on every frame, in the same order as in
						// onSurfaceCreated.
						world.removeAllObjects();
						world.addObject(objCase);
						world.addObject(objFace);
						world.addObject(objGlass);
						world.addObject(objHandle);
						world.addObject(objHours);
						world.addObject(objMinutes);
						world.addObject(objSeconds);
						world.addObject(objChain);
						world.addObject(objSphere);

						Date now = new Date(System.currentTimeMillis());
					
						objSeconds.clearTranslation();
						objSeconds.clearRotation();
						// A tick is pi/30 per second, so 15 s gives pi/2. Translation is cleared
						// first, so the -30 offset on y does not pile up from frame to frame.
						objSeconds.rotateZ((float) ((Math.PI / 30) * now.getSeconds()));
						objSeconds.translate(0f, -30f, 0f);

						objMinutes.clearRotation();
						// pi/30 per minute plus pi/1800 per second, so 30 min 30 s gives pi +
						// pi/60.
						objMinutes.rotateZ((float) (((Math.PI / 30) * now.getMinutes()) + (Math.PI / 1800) * now.getSeconds()));
					
						objHours.clearRotation();
						// 13 to 23 become 1 to 11; 12 stays 12, a full turn of 2pi, which looks
						// the same as 0.
						int hours = now.getHours();
						if (hours > 12)
							hours -= 12;
						// pi/6 per hour plus pi/360 per minute, so 3:30 gives pi/2 + pi/12.
						objHours.rotateZ((float) (((Math.PI / 6) * hours) + (Math.PI / 360) * now.getMinutes()));
					
						objSphere.clearRotation();
						// The background sphere turns about y by the same angle as the hour hand.
						objSphere.rotateY((float) (((Math.PI / 6) * hours) + (Math.PI / 360) * now.getMinutes()));

						objFace.clearRotation();

						Camera cam = world.getCamera();
						// The fixed camera position, used as-is when rotation is off.
						cam.setPosition(new SimpleVector(0, 0, 250f));

						if (bRotateCamera == true) { // * If camera rotation enabled *

							// The timer restarts after 40 s, so the angle below runs from 0 to
							// 2pi. At 10 s the angle is pi/2, giving x = 150 and y = 0. At 20 s it
							// is pi, giving x = 0 and y = -120.
							if (cameraTimer == 0 || (System.currentTimeMillis() - cameraTimer) > 40000) {
								cameraTimer = System.currentTimeMillis();
							}

							// half a turn every 20 seconds
							double angle = ((System.currentTimeMillis() - cameraTimer) / 20000.0) * Math.PI;
							double x = Math.sin(angle) * CAMERA_DEVIATION_X;
							double y = Math.cos(angle) * CAMERA_DEVIATION_Y;
							cam.setPosition(new SimpleVector(x, y, 250.0));
						}

						cam.lookAt(new SimpleVector(0f, 0f, 0f));

						cam.rotateCameraZ((float) Math.PI);
							

						// *****************************************
						// ** Render animation

						fb.clear();
						world.renderScene(fb);
						world.draw(fb);
					
						// *****************************************
						// ** Render vignette overlay

						if (bVignette == true) {
							// Stretches the 256x256 source region over the whole frame buffer,
							// drawn after the scene so it lies on top.
							fb.blit(texVignette, 0, 0, 0, 0, 256, 256, fb.getWidth(), fb.getHeight(), 13,
									false, null);
						}

						fb.display();
						// Once a second at least, the new count is averaged with the old value.
						// For example, fps 60 and lfps 40 give (60 + 40) >> 1 = 50.
						if (System.currentTimeMillis() - time >= 1000) {
							lfps = ((fps + lfps) >> 1);
							fps = 0;
							time = System.currentTimeMillis();
						}
						fps++;


						ind += 0.02f;
						if (ind > 1) {
							ind -= 1;
						}
					}
				} else {
					// While stopped, each frame only makes sure the frame buffer is disposed.
					if (fb != null) {
						fb.dispose();
						fb = null;
					}
				}
			} catch (Exception e) {
				// Only Exception is caught; an Error still leaves the draw command.
				Logger.log("Drawing thread terminated!", 2);
			}
		}
	}
}
