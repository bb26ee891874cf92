// Stand-in for jPCT-AE, the 3D engine and renderer, which no registry serves: only the members that the
// wallpaper calls. The one instance keeps the textures by name; unloading, which frees a texture's
// copy on the graphics card, leaves it known by its name.
package com.threed.jpct;

import java.util.HashMap;
import java.util.Map;

public class TextureManager {

	private static final TextureManager INSTANCE = new TextureManager();

	private final Map<String, Texture> textures = new HashMap<String, Texture>();

	public static TextureManager getInstance() {
		return INSTANCE;
	}

	public synchronized boolean containsTexture(String name) {
		return textures.containsKey(name);
	}

	/**
	 * A name added twice silently replaces the texture here, whereas jPCT reports it as an error.
	 */
	public synchronized void addTexture(String name, Texture texture) {
		textures.put(name, texture);
	}

	public synchronized void replaceTexture(String name, Texture texture) {
		textures.put(name, texture);
	}

	public synchronized Texture getTexture(String name) {
		return textures.get(name);
	}

	public void unloadTexture(FrameBuffer buffer, Texture texture) {
	}

	public synchronized void flush() {
		textures.clear();
	}
}
