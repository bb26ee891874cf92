// Stand-in for jPCT-AE, the 3D engine and renderer, which no registry serves: only the members that the
// wallpaper calls. It prints the message.
package com.threed.jpct;

public class Logger {

	public static void log(String message, int level) {
		System.out.println("jPCT: " + message);
	}
}
