// Stand-in for jPCT-AE, the 3D engine and renderer, which no registry serves: only the members that the
// wallpaper calls.
package com.threed.jpct;

public class RGBColor {

	/**
	 * Components are discarded here, unlike jPCT.
	 */
	public RGBColor(int red, int green, int blue) {
	}
}
