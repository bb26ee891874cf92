// Stand-in for jPCT-AE, the 3D engine and renderer, which no registry serves: only the members that the
// wallpaper calls. It reads the whole stream of a model and gives an empty object for it.
package com.threed.jpct;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public class Loader {

	public static Object3D loadSerializedObject(InputStream in) {
		try (InputStream stream = in) {
			stream.readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return new Object3D();
	}
}
