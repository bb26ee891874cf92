// Stand-in for jPCT-AE, the 3D engine and renderer, which no registry serves: only the members that the
// wallpaper calls. It keeps the bytes of the image that it reads.
package com.threed.jpct;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public class Texture {

	public final byte[] data;

	public Texture(InputStream in) {
		try (InputStream stream = in) {
			data = stream.readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * useAlpha is ignored here, unlike jPCT.
	 */
	public Texture(InputStream in, boolean useAlpha) {
		this(in);
	}
}
