// Stand-in for jPCT-AE, the 3D engine and renderer, which no registry serves: only the members that the
// wallpaper calls.
package com.threed.jpct;

public class Config {

	public static int maxPolysVisible;
	public static float farPlane;
}
