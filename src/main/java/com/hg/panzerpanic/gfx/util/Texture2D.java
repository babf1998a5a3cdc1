package com.hg.panzerpanic.gfx.util;

import android.content.res.Resources;

import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.game.RenderThread;
import com.hg.panzerpanic.util.CGSize;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * OpenGL ES 2D Texture
 * Loads textures from the application's resources and prepares them for rendering
 */
public class Texture2D {
    /**
     * When false, draw uses client-side arrays. When true, it uses buffer objects and the native
     * doDraw.
     */
    static boolean useHardwareBuffers = false;
    
    /**
     * The name of the texture
     */
    public int name;
    
    /**
     * Max s value
     */
    public float maxS;
    /**
     * Max t value
     */
    public float maxT;
    
    public int pixelsWide;
    public int pixelsHigh;
    
    int _format;
    boolean _hasPremultipliedAlpha;
    
    /**
     * The size of the texture
     */
    CGSize _size;
    /**
     * The vertex buffer
     */
    FloatBuffer vertexBuffer = null;
    /**
     * The texture buffer
     */
    FloatBuffer textureBuffer = null;

    /**
     * @return texture
     * @param resFile The resource file name
     * @param gl The OpenGL Context
     * @see Texture2D#Texture2D(String, GL10, boolean)
     */
    public static Texture2D loadTexture(String resFile, GL10 gl, boolean localized) {
        return new Texture2D(resFile,gl,localized);
    }
    
    /**
     * Loads every number from start to end inclusive, with "%d" replaced by it; "tank%d.pvr" with
     * 1..3 gives three textures. Results are not cached in TextureManager.
     */
    public static Texture2D[] loadTextureArray(String resFile, int start, int end, GL10 gl, boolean localized) {
    	Texture2D[] textures = new Texture2D[(end - start) + 1];
    	int index = 0;
    	for (int i = start; i <= end; i++) {
    		String fileName = resFile.replace("%d",""+i);
			textures[index++] = Texture2D.loadTexture(fileName, gl, localized);
    	}
    	return textures;
    }
    
    /**
     * Create a Texture2D object directly from a PVR file
     * @param resFile The path to the PVR file
     * @param gl The OpenGL Context
     */
	private Texture2D(String resFile, GL10 gl, boolean localized) {
		Resources res = GameThread.mResources;
		PVRTexture textureData = PVRTexture.loadFromResource(res, resFile, gl, localized);
		// A failed load leaves name 0 and both sizes 0.
		name = textureData.getName();
		maxS = 1.0f;
		maxT = 1.0f;
		pixelsWide = textureData.mWidth;
		pixelsHigh = textureData.mHeight;
		// The loading screen is scaled against a 480x320 layout when it is smaller than the
		// screen. A 480-wide image on an 800-wide screen becomes 800 wide.
		if(resFile.equals("loading.pvr")) {
			if(pixelsWide<RenderThread.mWidth) {
				pixelsWide = (int) (pixelsWide*(RenderThread.mWidth/480f));
			}
			if(pixelsHigh<RenderThread.mHeight) {
				pixelsHigh = (int) (pixelsHigh*(RenderThread.mHeight/320f));
			}
		}
		_size = new CGSize(pixelsWide,pixelsHigh);
		setAntiAliasTexParameters(gl);
	}

    /**
     * Draw the texture
     * Renders the Texture2D with the currently active GLContext
     * @see #draw(GL10)
     */
    public void draw() {
        draw(RenderThread.getGL());
    }
    
    /**
     * @param gl The OpenGL Context to draw with
     */
    public void draw(GL10 gl) {
        // Buffers are built once, on the first draw. Later changes to pixelsWide, pixelsHigh, maxS
        // or maxT do not affect them.
        if (vertexBuffer == null || textureBuffer == null) {
            final float disp_W = pixelsWide * maxS;
            final float disp_H = pixelsHigh * maxT;
            // The bottom vertices get t = maxT, so the first row of image data appears at the top
            // of the quad.
            float[] texCoords = new float[] { 0, maxT, maxS, maxT, 0,0, maxS,0 };
            // Corners in triangle-strip order: bottom-left, bottom-right, top-left, top-right,
            // with the origin at the quad's bottom-left.
            float[] vertCoords = new float[] { 0,0, disp_W,0, 0,disp_H, disp_W,disp_H };
            // GL pointer calls need direct buffers in native byte order.
            vertexBuffer = ByteBuffer.allocateDirect(vertCoords.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            vertexBuffer.put(vertCoords);
            vertexBuffer.position(0);
            textureBuffer = ByteBuffer.allocateDirect(texCoords.length*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            textureBuffer.put(texCoords);
            textureBuffer.position(0);
            if (useHardwareBuffers) {
            	generateHardwareBuffers(gl);
            }
        }
        if (useHardwareBuffers) {
            doDraw(name, mVertBufferIndex, mTextureCoordBufferIndex);
        } else {
			// Client arrays are not enabled here; the vertex and texture-coordinate arrays must
			// already be enabled by the caller.
			gl.glBindTexture(GL10.GL_TEXTURE_2D, name);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        } 
    }
    
    private int mTextureCoordBufferIndex;
    private int mVertBufferIndex;
    
    public void generateHardwareBuffers(GL10 gl) {
    	// A nonzero vertex buffer index marks the buffers as made, so they are created only once
    	// and only on a GL11 context.
    	if (mVertBufferIndex == 0) {
	    	if (gl instanceof GL11) {
	            GL11 gl11 = (GL11) gl;
	            int [] buffer = new int[1];
	            // Generate a buffer for the vertices
	            gl11.glGenBuffers(1, buffer, 0);
	            mVertBufferIndex = buffer[0];
	            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mVertBufferIndex); 
				int vbo_size = vertexBuffer.capacity() * 4;
	            gl11.glBufferData(GL11.GL_ARRAY_BUFFER, vbo_size, vertexBuffer, GL11.GL_STATIC_DRAW);
	            
	
	            gl11.glGenBuffers(1, buffer, 0);
	            mTextureCoordBufferIndex = buffer[0];
	            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mTextureCoordBufferIndex);
				int tbo_size = textureBuffer.capacity() * 4;
	            gl11.glBufferData(GL11.GL_ARRAY_BUFFER, tbo_size, textureBuffer, GL11.GL_STATIC_DRAW);
	            
	            // unbind the buffers
	            gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
	        }
    	}
    }
    
    // native method for drawing
    private native void doDraw(int target, int vertIndex, int textIndex);
    
    /**
     * Sets the default values
     */
    private void setAntiAliasTexParameters(GL10 gl) {
        // Linear filtering for minification and magnification, and clamp-to-edge on both axes.
        setTexParameters(gl, new int[] {GL10.GL_LINEAR,GL10.GL_LINEAR, GL10.GL_CLAMP_TO_EDGE,GL10.GL_CLAMP_TO_EDGE});
    }
    
    /**
     * The texture parameters
     * @param gl The OpenGL Context
     * @param texParams The parameters
     */
    private void setTexParameters(GL10 gl, int[] texParams) {
        // glTexParameter applies to the bound texture, so this texture is bound first.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, name);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, 
                           GL10.GL_TEXTURE_MIN_FILTER, 
                           texParams[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, 
                           GL10.GL_TEXTURE_MAG_FILTER, 
                           texParams[1]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, 
                           GL10.GL_TEXTURE_WRAP_S, 
                           texParams[2]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, 
                           GL10.GL_TEXTURE_WRAP_T, 
                           texParams[3]);
    }
}
