package com.hg.panzerpanic.gfx.util;

import java.io.DataInputStream;
import java.io.IOException;

///////////////////////////////////////////////////////////////////////
//
//  PVRTexHeader Class
//
//  Facilitates the parsing of PowerVR texture header files
//
///////////////////////////////////////////////////////////////////////
class PVRTexHeader {

	// typedef struct _PVRTexHeader
	int headerLength;                     // size of the structure
	int height, width;                    // dimensions of texture
	int numMipmaps;                       // number of mip-map levels requested
	int flags;                            // pixel format flags
	int dataLength;                       // total size in bytes
	int bpp;                              // number of bits per pixel
	int bitmaskRed;                       // mask for red bit
	int bitmaskGreen;                     // mask for green bits
	int bitmaskBlue;                      // mask for blue bits
	int bitmaskAlpha;                     // mask for alpha channel
	int pvrTag;                           // magic number identifying pvr file
	int numSurfs;                         // number of surfaces present in the pvr       

	/**
	 * Reads thirteen 32-bit fields in this exact order. DataInputStream reads big-endian, so each
	 * value is byte-swapped to recover the little-endian value in the file.
	 */
	public PVRTexHeader(DataInputStream d) throws IOException {
		headerLength = swapInt(d.readInt());
		height = swapInt(d.readInt());
		width = swapInt(d.readInt());
		numMipmaps = swapInt(d.readInt());
		flags = swapInt(d.readInt());
		dataLength = swapInt(d.readInt());
		bpp = swapInt(d.readInt());
		bitmaskRed = swapInt(d.readInt());
		bitmaskGreen = swapInt(d.readInt());
		bitmaskBlue = swapInt(d.readInt());
		bitmaskAlpha = swapInt(d.readInt());
		pvrTag = swapInt(d.readInt());
		numSurfs = swapInt(d.readInt());
	}

	/**
	 * Reverses byte order, for example 0x11223344 becomes 0x44332211.
	 */
	public int swapInt(int in) {
		// Each byte is masked with 0xff, so the sign bit of a negative int does not leak into the
		// other bytes.
		int b1 = in & 0xff;
		int b2 = (in >> 8) & 0xff;
		int b3 = (in >> 16) & 0xff;
		int b4 = (in >> 24) & 0xff;

		return b4 << 0 | b3 << 8 | b2 << 16 | b1 << 24;
	}
}
