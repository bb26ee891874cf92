// Stand-in for jPCT-AE, the 3D engine and renderer, which no registry serves: only the members that the
// wallpaper calls. It draws nothing; it keeps its size.
package com.threed.jpct;

import javax.microedition.khronos.opengles.GL10;

public class FrameBuffer {

	private final int width;
	private final int height;

	/**
	 * The gl argument is ignored here, unlike jPCT, which renders through it.
	 */
	public FrameBuffer(GL10 gl, int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void clear() {
	}

	public void blit(Texture src, int srcX, int srcY, int destX, int destY, int sourceWidth, int sourceHeight,
			int destWidth, int destHeight, int transValue, boolean additive, RGBColor addColor) {
	}

	public void display() {
	}

	public void dispose() {
	}
}
