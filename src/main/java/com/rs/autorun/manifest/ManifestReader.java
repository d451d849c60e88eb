/*
 * Serves reads at absolute offsets from one in-memory copy of the stream, so callers can jump
 * around the data in any order; no getter moves the buffer's position.
 */
package com.rs.autorun.manifest;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Little-endian access to a binary XML file (an APK's AndroidManifest.xml), read whole from its
 * stream; BinaryManifestParser reads through it.
 */
public final class ManifestReader {
	private final ByteBuffer data;

	public ManifestReader(InputStream stream) throws IOException {
		data = ByteBuffer.wrap(stream.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
	}

	public int size() {
		return data.limit();
	}

	public int getInt(int offset) {
		return data.getInt(offset);
	}

	public int getShort(int offset) {
		// The mask returns the 16-bit value unsigned, so the bytes FF FF give 65535 rather than
		// -1.
		return data.getShort(offset) & 0xffff;
	}

	public int getByte(int offset) {
		return data.get(offset) & 0xff;
	}

	public String getString(int offset, int length, Charset charset) {
		if (offset + length > data.limit()) {
			throw new IndexOutOfBoundsException("string past end of data");
		}
		return new String(data.array(), offset, length, charset);
	}
}
