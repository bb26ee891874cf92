// Stand-in for jPCT-AE, the 3D engine and renderer, which no registry serves: only the members that the
// wallpaper calls. It keeps its name and the angles that it is turned by.
package com.threed.jpct;

public class Object3D {

	public String name;
	public float rotationY;
	public float rotationZ;

	public void setName(String name) {
		this.name = name;
	}

	public void setSortOffset(float offset) {
	}

	public void setTransparency(int transparency) {
	}

	public void setRotationPivot(SimpleVector pivot) {
	}

	public void setSpecularLighting(boolean enabled) {
	}

	public void setLighting(int mode) {
	}

	public void setAdditionalColor(RGBColor color) {
	}

	public void clearTranslation() {
	}

	/**
	 * No position is kept here, unlike jPCT, where translate moves the object.
	 */
	public void translate(float x, float y, float z) {
	}

	public void clearRotation() {
		rotationY = 0;
		rotationZ = 0;
	}

	public void rotateY(float angle) {
		rotationY += angle;
	}

	public void rotateZ(float angle) {
		rotationZ += angle;
	}
}
