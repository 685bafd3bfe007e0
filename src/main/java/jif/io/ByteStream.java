/*
 * A byte buffer for building and parsing messages. Writes append big-endian values at writerIndex
 * and grow the array as needed; reads consume from readerIndex and throw IndexOutOfBoundsException
 * past writerIndex. Arrays given to the constructor or to setBytes are cloned, but buf() exposes
 * the live array. writeToBuf frames the written bytes into a Netty ByteBuf without moving either
 * index.
 */
package jif.io;

import io.netty.buffer.ByteBuf;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Growable big-endian byte buffer with separate reader and writer indices.
 * Strings are an unsigned 2-byte byte length followed by UTF-8.
 */
public class ByteStream {
	private static final Charset utf8 = Charset.forName("utf-8");

	private byte[] buf;
	private int readerIndex;
	private int writerIndex;

	public ByteStream() {
		buf = new byte[64];
	}

	public ByteStream(byte[] bytes) {
		buf = bytes.clone();
		writerIndex = bytes.length;
	}

	private void ensure(int n) {
		if (writerIndex + n > buf.length) {
			// Grows to double the size, or straight to the needed size if that is larger: with 64
			// bytes and writerIndex 60, writing 10 gives max(128, 70) = 128.
			buf = Arrays.copyOf(buf, Math.max(buf.length * 2, writerIndex + n));
		}
	}

	private void check(int n) {
		// Example: readerIndex 6, writerIndex 8 and readInt needs 4; 10 > 8, so it throws and
		// nothing is consumed.
		if (readerIndex + n > writerIndex) {
			throw new IndexOutOfBoundsException("readerIndex=" + readerIndex + ", need=" + n + ", writerIndex=" + writerIndex);
		}
	}

	public void write(byte[] bytes) {
		append(bytes, 0, bytes.length);
	}

	private void append(byte[] bytes, int offset, int length) {
		ensure(length);
		System.arraycopy(bytes, offset, buf, writerIndex, length);
		writerIndex += length;
	}

	public void write(int b) {
		writeByte(b);
	}

	public void writeByte(int b) {
		ensure(1);
		buf[writerIndex++] = (byte) b;
	}

	public void writeBoolean(boolean b) {
		writeByte(b ? 1 : 0);
	}

	public void writeShort(int v) {
		ensure(2);
		// Only the low 16 bits of v are written.
		buf[writerIndex++] = (byte) (v >>> 8);
		buf[writerIndex++] = (byte) v;
	}

	public void writeInt(int v) {
		ensure(4);
		buf[writerIndex++] = (byte) (v >>> 24);
		buf[writerIndex++] = (byte) (v >>> 16);
		buf[writerIndex++] = (byte) (v >>> 8);
		buf[writerIndex++] = (byte) v;
	}

	public void writeLong(long v) {
		writeInt((int) (v >>> 32));
		writeInt((int) v);
	}

	public void writeFloat(float v) {
		writeInt(Float.floatToIntBits(v));
	}

	public void writeString(String s) {
		byte[] bytes = s.getBytes(utf8);
		// The two-byte prefix caps the string at 65535 encoded bytes; the check counts UTF-8
		// bytes, not chars.
		if (bytes.length > 0xFFFF) {
			throw new IllegalArgumentException("string too long: " + bytes.length);
		}
		writeShort(bytes.length);
		write(bytes);
	}

	/** Appends the written bytes of another stream. */
	public void writeByteStream(ByteStream other) {
		// Copies other's bytes from 0 up to its writerIndex, whatever its readerIndex is.
		append(other.buf, 0, other.writerIndex);
	}

	public byte readByte() {
		check(1);
		return buf[readerIndex++];
	}

	public boolean readBoolean() {
		return readByte() != 0;
	}

	public short readShort() {
		check(2);
		short v = (short) (((buf[readerIndex] & 0xFF) << 8) | (buf[readerIndex + 1] & 0xFF));
		readerIndex += 2;
		return v;
	}

	public int readInt() {
		check(4);
		int v = ((buf[readerIndex] & 0xFF) << 24) | ((buf[readerIndex + 1] & 0xFF) << 16)
				| ((buf[readerIndex + 2] & 0xFF) << 8) | (buf[readerIndex + 3] & 0xFF);
		readerIndex += 4;
		return v;
	}

	public long readLong() {
		long high = readInt();
		// The low word is masked so it does not sign-extend; a low int of -1 would otherwise set
		// all 32 high bits.
		return (high << 32) | (readInt() & 0xFFFFFFFFL);
	}

	public float readFloat() {
		return Float.intBitsToFloat(readInt());
	}

	public String readString() {
		// Masked so lengths from 32768 to 65535 stay positive.
		int len = readShort() & 0xFFFF;
		check(len);
		String s = new String(buf, readerIndex, len, utf8);
		readerIndex += len;
		return s;
	}

	/** Copy of the written bytes. */
	public byte[] toArray() {
		return Arrays.copyOf(buf, writerIndex);
	}

	/** Backing array; valid bytes are [0, size()). */
	public byte[] buf() {
		return buf;
	}

	public int size() {
		return writerIndex;
	}

	public int writerIndex() {
		return writerIndex;
	}

	public void resetReaderIndex() {
		readerIndex = 0;
	}

	/** Replaces the content; reading starts from 0. */
	public void setBytes(byte[] bytes) {
		buf = bytes.clone();
		readerIndex = 0;
		writerIndex = bytes.length;
	}

	public void reset() {
		readerIndex = 0;
		// The array and its capacity are kept; the old bytes stay but lie past writerIndex.
		writerIndex = 0;
	}

	/**
	 * Writes the frame int(4 + size), int count, then the body without consuming the stream.
	 * Returns the number of bytes written.
	 */
	public int writeToBuf(int count, ByteBuf out) {
		// The length covers the 4-byte count plus the body: 10 body bytes give 14, then the count,
		// then the body, and 18 is returned.
		out.writeInt(4 + writerIndex);
		out.writeInt(count);
		out.writeBytes(buf, 0, writerIndex);
		return 8 + writerIndex;
	}
}
