// Stand-in for jPCT-AE, the 3D engine and renderer, which no registry serves: only the members that the
// wallpaper calls. It draws nothing; it keeps the position and field of view that it is given.
package com.threed.jpct;

public class Camera {

	public SimpleVector position = new SimpleVector(0, 0, 0);
	public float fov;

	/**
	 * Unlike jPCT, moving here leaves the position unchanged.
	 */
	public void moveCamera(int mode, float distance) {
	}

	public void lookAt(SimpleVector target) {
	}

	public void rotateCameraZ(float angle) {
	}

	public void setFOV(float fov) {
		this.fov = fov;
	}

	public void setPosition(SimpleVector position) {
		this.position = position;
	}
}
