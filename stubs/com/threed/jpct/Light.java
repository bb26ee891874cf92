// Stand-in for jPCT-AE, the 3D engine and renderer, which no registry serves: only the members that the
// wallpaper calls. It lights nothing.
package com.threed.jpct;

public class Light {

	/**
	 * Unlike jPCT, the light is not added to the world.
	 */
	public Light(World world) {
	}

	public void setIntensity(float red, float green, float blue) {
	}

	public void setPosition(SimpleVector position) {
	}
}
