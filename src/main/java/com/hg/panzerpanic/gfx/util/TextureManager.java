package com.hg.panzerpanic.gfx.util;

import com.hg.panzerpanic.game.RenderThread;

import java.nio.IntBuffer;
import java.util.Hashtable;

import javax.microedition.khronos.opengles.GL10;

/**
 * The interface for texture management
 */
public class TextureManager {
    
    /**
     * The hash table with all textures, and their keys
     */
    public static Hashtable<String,Texture2D> textures = new Hashtable<String,Texture2D>(50);

    /**
     * Get multiple textures
     * @param textureName The base name of the texture
     * @param low The start number
     * @param high The end number
     * @return texture
     * @see TextureManager#getTextures(String, int, int, boolean)
     */
    public static Texture2D[] getTextures(String textureName, int low, int high) {
        return getTextures(textureName, low, high, false);
    }

    /** Get multiple textures
     * Requires textures with a specific naming scheme
     * @param textureName The base name of the texture, with %d representing the numbers
     * @param low The start number
     * @param high The end number
     * @param localized Is the texture localized?
     * @return texture
     * @see #getTexture(String, boolean)
     */
    public static Texture2D[] getTextures(String textureName, int low, int high, boolean localized) {
        // Range is inclusive. high equal to low-1 gives an empty array, and a lower high throws.
        Texture2D[] tex = new Texture2D[high-low+1];
        int index = 0;
        for (int count = low; count <= high; count++) {
            String id = textureName.replace("%d",""+count);
            // The cache key is the file name after substitution only. A texture cached unlocalized
            // is returned for later localized requests of the same name, and the reverse.
            Texture2D temp = textures.get(id);
            if (temp == null) {
                temp = Texture2D.loadTexture(id, RenderThread.getGL(), localized);
                textures.put(id,temp);
            }
            tex[index++] = temp;
        }
        return tex;
    }
    /**
     * Returns the texture with the given name; if it is already loaded, the stored instance is
     * returned, a new texture will only be produced if it is not found
     * @param textureName The base name of the texture
     * @return texture
     * @see #getTexture(String,boolean)
     */
    public static Texture2D getTexture(String textureName) {
    	return getTexture(textureName, false);
    }
    
    /**
     * Returns the texture with the given name; if it is already loaded, the stored instance is
     * returned, a new texture will only be produced if it is not found
     * @param textureName The base name of the texture
     * @param localized Is the texture localized?
     * @return texture
     * @see #getTextures(String, int, int, boolean)
     */
    public static Texture2D getTexture(String textureName, boolean localized) {
        // As in getTextures, only the name is checked and the localized flag plays no part in the
        // lookup.
        Texture2D toReturn = textures.get(textureName);
        if (toReturn == null) {
            toReturn = Texture2D.loadTexture(textureName, RenderThread.getGL(), localized);
            textures.put(textureName,toReturn);
        }
        return toReturn;
    }
    
    /**
     * Removes a texture for a specified key
     * @param gl The OpenGL Context
     * @param key The key of the texture to delete
     * @param buffer The buffer
     * @see #rebindTextures(GL10)
     */
    public static void removeTexture(GL10 gl, String key, IntBuffer buffer) {
    	try {
	    	// An unknown key gives null here. The exception is caught and printed, and the table
	    	// is left unchanged.
	    	Texture2D text = textures.get(key);
	    	// Save name in int buffer for GL-call
	    	if(buffer==null)
	    		buffer = IntBuffer.allocate(1);
	    	buffer.put(text.name);
	    	// The position is reset after put, which lets rebindTextures reuse one buffer across
	    	// calls.
	    	buffer.position(0);
	    	gl.glDeleteTextures(1, buffer);
	    	textures.remove(key);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Deletes all textures except the loading screen, so they are loaded again on next use
     * @param gl The OpenGL Context
     * @see #removeTexture(GL10, String, IntBuffer)
     */
    public static void rebindTextures(GL10 gl) {
    	// Keys are copied first because removeTexture removes entries from the table during the
    	// loop.
    	Object[] keys = textures.keySet().toArray();
    	IntBuffer buffer = IntBuffer.allocate(1);
    	for(int i=0; i<keys.length; i++) {
    		try {
				String key = keys[i].toString();
				// The loading screen is kept so it stays available while the other textures are
				// reloaded on next use.
				if (key.equals("loading.pvr"))
					continue;
				removeTexture(gl, key, buffer);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }
    
}
