/*
 * Loads an uncompressed PVR texture from the class path into a new OpenGL ES texture.
 * loadFromResource opens the file and calls unpackPVRData, which reads the header through
 * PVRTexHeader, checks its tag, maps the pixel type to a GL format and type, and reads one
 * ByteBuffer per mip level. createGLTexture then generates a texture name, uploads each level and
 * drops the buffers. getName returns that name, which stays 0 when an exception comes before
 * glGenTextures.
 */
package com.hg.panzerpanic.gfx.util;

import android.content.res.Resources;
import android.util.Log;

import com.hg.panzerpanic.game.GameThread;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

///////////////////////////////////////////////////////////////////////
//
//  PVRTexture Class
//
//  Facilitates the parsing of PowerVR texture header files, the decoding 
//  of PowerVR data, and the uploading of that data to OpenGL.
//
///////////////////////////////////////////////////////////////////////
public class PVRTexture {
	public final static String TAG = "PVRLoader";
	public static final int HACK_INTENSITY_AS_ALPHA = 0;

	/**
	 * The four bytes, lowest first, that the header's tag field must hold.
	 */
	static byte[] gPVRTexIdentifier = { 'P', 'V', 'R', '!' };

	public static final int PVR_TEXTURE_FLAG_TYPE_MASK = 0xff;
	public static final int PVR_TYPE_OGL_BGRA = 0x20; // the real OpenGL RGBA8888
	public static final int PVR_TYPE_OGL_8888 = 0x12;
	public static final int PVR_TYPE_OGL_4444 = 0x10;
	public static final int PVR_TYPE_OGL_5551 = 0x11;
	public static final int PVR_TYPE_OGL_888 = 0x15;
	public static final int PVR_TYPE_OGL_565 = 0x13;
	public static final int PVR_TYPE_OGL_555 = 0x14;
	public static final int PVR_TYPE_OGL_8 = 0x16;
	public static final int PVR_TYPE_OGL_88 = 0x17;

	public static final int PVR_TYPE_PVRTC_2 = 24;
	public static final int PVR_TYPE_PVRTC_4 = 25;

	// Data stuff.
	public int mHeight = 0;
	public int mWidth = 0;
	int pvrType;                             // one of PVR_TYPE_*
	boolean hasAlpha = false;								// does the pvr have alpha?
	ByteBuffer[] mImageData;                        // image data
	int internalFormat=-1;               // format from PVR (*must* match openGL)
	int internalType;                    // like GL10.GL_UNSIGNED_BYTE
	int[] mName = new int[1];

	/**
	 * Exceptions are logged and swallowed, so the caller always gets an object back and must check
	 * getName for a nonzero texture.
	 */
	public static PVRTexture loadFromResource(Resources res, String resFile, GL10 gl, boolean localized) {
		PVRTexture t = new PVRTexture();
		InputStream is = null;
		try {
			// With localized set, the lookup goes first under drawable-<language>, e.g.
			// /res/drawable-de/ for German; a missing file gives null and the default drawable
			// folder is tried next.
			if(localized) {
				String languageCode = Locale.getDefault().getLanguage();
				is = GameThread.mSingleton.getClass().getResourceAsStream("/res/drawable-"+languageCode+"/"+resFile);
			}
			if (is==null) {
				is = GameThread.mSingleton.getClass().getResourceAsStream("/res/drawable/"+resFile);
			}
			t.unpackPVRData(is, gl);
			is.close();
			t.createGLTexture(gl);
		} catch (Exception e) {
			Log.e(TAG, "Exception in PVRTexture:loadFromResource(): " + e.getMessage(), e);
		} finally {
			try {
				is.close();
			} catch (Exception e) {}
		}
		return t;
	}

	private PVRTexture() { }

	public int getName() { return mName[0]; }

	// Unpack data and check consistency.
	private void unpackPVRData(InputStream is, GL10 gl) throws IOException {
		int dataOffset = 0, dataSize = 0;
		int blockSize = 0, widthBlocks = 0, heightBlocks = 0;
		int bpp = 4;

		// get the file header info
		DataInputStream dis = new DataInputStream(is);
		PVRTexHeader header = new PVRTexHeader(dis);

		int pvrTag = header.pvrTag;
		// swapInt has already reversed the stored byte order, so the first tag byte sits in the
		// lowest eight bits.
		if (((0xff & (pvrTag >> 0)) != gPVRTexIdentifier[0]) ||
				((0xff & (pvrTag >> 8)) != gPVRTexIdentifier[1]) ||
				((0xff & (pvrTag >> 16)) != gPVRTexIdentifier[2]) ||
				((0xff & (pvrTag >> 24)) != gPVRTexIdentifier[3])) {
			throw new IOException("Invalid PVR Texture");
		}
		// Only the low byte of flags selects the pixel layout; the other flag bits are ignored.
		pvrType = header.flags & PVR_TEXTURE_FLAG_TYPE_MASK;
		// get the corresponding openGL format

		switch (pvrType) {
		case PVR_TYPE_OGL_4444:
			internalFormat = GL10.GL_RGBA;
			internalType = GL10.GL_UNSIGNED_SHORT_4_4_4_4;
			break;
		case PVR_TYPE_OGL_5551:
			internalFormat = GL10.GL_RGBA;
			internalType = GL10.GL_UNSIGNED_SHORT_5_5_5_1;
			break;
		case PVR_TYPE_OGL_8888:
		case PVR_TYPE_OGL_BGRA: // the real OpenGL RGBA8888
			internalFormat = GL10.GL_RGBA;
			internalType = GL10.GL_UNSIGNED_BYTE;
			break;
		case PVR_TYPE_OGL_565:
			internalFormat = GL10.GL_RGB;
			internalType = GL10.GL_UNSIGNED_SHORT_5_6_5;
			break;
		// 555 data is handed to GL as RGBA with the 5_5_5_1 packed type, the same as 5551.
		case PVR_TYPE_OGL_555:
			internalFormat = GL10.GL_RGBA;
			internalType = GL10.GL_UNSIGNED_SHORT_5_5_5_1;
			break;
		case PVR_TYPE_OGL_888:
			internalFormat = GL10.GL_RGB;
			internalType = GL10.GL_UNSIGNED_BYTE;
			break;
		case PVR_TYPE_OGL_8:
			internalFormat = GL10.GL_LUMINANCE;
			internalType = GL10.GL_UNSIGNED_BYTE;
			break;
		case PVR_TYPE_OGL_88:
			internalFormat = GL10.GL_LUMINANCE_ALPHA;
			internalType = GL10.GL_UNSIGNED_BYTE;
			break;
		// PVRTC compressed types are rejected, as is any type not listed.
		case PVR_TYPE_PVRTC_2:
			throw new IOException("unsupported PVR texture type: PVR_TYPE_PVRTC_2");
		case PVR_TYPE_PVRTC_4:
			throw new IOException("unsupported PVR texture type: PVR_TYPE_PVRTC_4");
		default:
			throw new IOException("Unsupported PVR pixel format: "+pvrType);
		}

		// record image info
		mWidth = header.width;
		mHeight = header.height;
		hasAlpha = header.bitmaskAlpha != 0;

		int numMipmaps = header.numMipmaps;
		int dataLength = header.dataLength;
		int width = mWidth;
		int height = mHeight;

		// One slot for the base level plus one for each mip level the header counts.
		mImageData = new ByteBuffer[numMipmaps+1];
		int index = 0;
		// extract texture
		while (dataOffset < dataLength) {
			blockSize = 1;
			widthBlocks = width;
			heightBlocks = height;

			switch (pvrType) {
			case PVR_TYPE_OGL_4444:
			case PVR_TYPE_OGL_5551:
			case PVR_TYPE_OGL_565:
			case PVR_TYPE_OGL_555:
			case PVR_TYPE_OGL_88:
				bpp = 16;
				break;
			case PVR_TYPE_OGL_8888:
			case PVR_TYPE_OGL_BGRA: // the real OpenGL RGBA8888
				bpp = 32;
				break;
			case PVR_TYPE_OGL_888:
				bpp = 24;
				break;
			case PVR_TYPE_OGL_8:
				bpp = 8;
				break;
			case PVR_TYPE_PVRTC_2:
				blockSize = 4 * 8;
				widthBlocks = width / 8;
				heightBlocks = height / 4;
				bpp = 2;
				break;
			case PVR_TYPE_PVRTC_4:
				blockSize = 4 * 4;
				widthBlocks = width / 4;
				heightBlocks = height / 4;
				bpp = 4;
				break;
			}
			// Each dimension counts as at least 2 blocks, e.g. a 1x1 level of 16-bit data reads
			// 2*2*2 = 8 bytes rather than 2.
			if (widthBlocks < 2)
				widthBlocks = 2;
			if (heightBlocks < 2)
				heightBlocks = 2;
			// For uncompressed types blockSize is 1, so this is pixels times bytes per pixel. A
			// 64x32 4444 level is 64*32*2 = 4096 bytes, and the next 32x16 level is 1024.
			dataSize = widthBlocks * heightBlocks * ((blockSize * bpp) / 8);
			mImageData[index] = ByteBuffer.allocate(dataSize);
			int read = 0;
			byte[] buffer = new byte[dataSize];
			// The loop is needed because read may return fewer bytes than asked. At end of stream
			// the rest of the buffer stays zero.
			while(read!=dataSize) {
				int readNow = is.read(buffer,read,dataSize-read);
				if (readNow==-1)
					break;
				read+=readNow;
			}
			// Rewound so GL reads the level from position 0.
			mImageData[index].put(buffer).rewind();
			dataOffset += dataSize;
			index++;
			width = Math.max(width >> 1, 1);
			height = Math.max(height >> 1, 1);
		}
	}

	// Take the image data specified in unpackPVRData() and upload
	// it to OpenGL.
	private void createGLTexture(GL10 gl) throws IOException {
		int level = 0;
		int[] border = new int[1];
		int width, height;

		int mipMapCount = mImageData.length;
		if (mipMapCount > 0) {
			// Any earlier name is deleted before a new one is generated. The new texture is bound
			// so that each upload below fills it.
			if (mName[0] != 0) {
				gl.glDeleteTextures(1, mName, 0);
			}
			gl.glGenTextures(1, mName, 0);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mName[0]);
		}

		// mipmap(s)
		width = mWidth;
		height = mHeight;
		// Width and height halve per level, in step with the sizes used when reading.
		for (level = 0; level < mipMapCount; level++) {
			ByteBuffer data = mImageData[level];
			switch (pvrType) {
			case PVR_TYPE_PVRTC_4:
			case PVR_TYPE_PVRTC_2:
				gl.glCompressedTexImage2D(GL10.GL_TEXTURE_2D, level, internalFormat, width,
						height, border[0], data.capacity(), data);
				// The error is checked after each level, so a bad upload stops the loop and
				// becomes an IOException, which loadFromResource logs.
				int error = gl.glGetError();
				if (error != GL10.GL_NO_ERROR) {
					Log.e(TAG, "glError: 0x" + Integer.toHexString(error)
							+ " while uploading PVRTC COMPRESSED texture mipmap level " + level + ", dimensions " + width + "/" + height);
					Log.e(TAG, "Most likely, the texture dimensions were not SQUARE and powers of two.");
					throw new IOException("Error loading gl texture");
				}
				break;
			default:
				// Add level texture to renderer.
				gl.glTexImage2D(GL10.GL_TEXTURE_2D, level, internalFormat, width, height,
						border[0], internalFormat, internalType, data);
				error = gl.glGetError();
				if (error != GL10.GL_NO_ERROR) {
					Log.e(TAG, "glError: 0x" + Integer.toHexString(error)
							+ " while uploading NON-COMPRESSED texture mipmap level " + level + ", dimensions " + width + "/" + height + " Format: " + internalFormat + " Type: " + internalType);
					Log.e(TAG, "Most likely, the texture dimensions were not powers of two.");
					throw new IOException("Error loading gl texture");
				}
			}
			width = Math.max(width >> 1, 1);
			height = Math.max(height >> 1, 1);
		}
		// The buffers are released once GL holds the pixel data, so this object cannot upload the
		// texture again.
		mImageData = null;
	}
}
