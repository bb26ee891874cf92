// Stand-in for jPCT-AE, the 3D engine and renderer, which no registry serves: only the members that the
// wallpaper calls. It draws nothing; it keeps the objects added to it and its camera.
package com.threed.jpct;

import java.util.ArrayList;
import java.util.List;

public class World {

	public final List<Object3D> objects = new ArrayList<Object3D>();
	private final Camera camera = new Camera();

	public void addObject(Object3D object) {
		objects.add(object);
	}

	public void removeAllObjects() {
		objects.clear();
	}

	public Camera getCamera() {
		return camera;
	}

	public void setAmbientLight(int red, int green, int blue) {
	}

	/**
	 * Builds nothing here; jPCT computes each object's normals and bounds.
	 */
	public void buildAllObjects() {
	}

	public void renderScene(FrameBuffer buffer) {
	}

	public void draw(FrameBuffer buffer) {
	}
}
