/*
 * Implements IPacket on top of one Netty ByteBuf: each put or write call appends at the buffer's
 * writer index, and each get call consumes from its reader index, so a reader must call the
 * getters in the same order the writer called the setters. Variable-length values carry their own
 * prefixes. Byte arrays take a 4-byte int length, int and short arrays take a 2-byte count, and
 * strings take a 2-byte length whose top bit picks UTF-8 or UTF-16BE. The data field is the only
 * state, and getData exposes it to callers directly.
 */
package jif.net.nettyimpl;

import com.xy.math.Vector3f;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.charset.Charset;

import jif.io.ByteStream;
import jif.net.iimpl.IPacket;

public class NettyPacket implements IPacket {
    /**
     * Two-byte marker that starts each frame on the wire.
     */
    public static final byte[] HEAD = { 85, 65 };

    private static final Charset utf8 = Charset.forName("utf-8");
    private static final Charset utf16be = Charset.forName("UTF-16BE");

    ByteBuf data;

    public NettyPacket() {
        // Starts at 128 bytes; ByteBuf grows on write as needed.
        this.data = Unpooled.buffer(128);
    }

    //  wraps an existing ByteBuf; other objects leave data unset
    public NettyPacket(Object data) {
        if (data instanceof ByteBuf) {
            this.data = (ByteBuf) data;
        }
    }

    @Override
    public void put(byte value) {
        data.writeByte(value);
    }

    @Override
    public byte get() {
        byte ret = data.readByte();
        return ret;
    }

    @Override
    public byte getByte() {
        return data.readByte();
    }

    @Override
    public void put(byte[] value) {
        // Int length prefix first, so getBytes knows how many bytes follow.
        data.writeInt(value.length);
        data.writeBytes(value);
    }

    @Override
    public void put(byte[] value, int off, int length) {
        data.writeInt(length);
        data.writeBytes(value, off, length);
    }

    @Override
    public void putPlain(byte[] value) {
        // No length prefix, so the reader must know the size from elsewhere.
        data.writeBytes(value);
    }

    @Override
    public void putInts(int[] value) {
        // The count is written as a signed short, and getInts rejects it if it reads back
        // negative.
        data.writeShort((short) value.length);
        for (int i = 0; i < value.length; i++) {
            data.writeInt(value[i]);
        }
    }

    @Override
    public void putShorts(short[] value) {
        data.writeShort((short) value.length);
        for (int i = 0; i < value.length; i++) {
            data.writeShort(value[i]);
        }
    }

    @Override
    public byte[] getBytes() {
        final int len = data.readInt();
        // Checks the length before allocating, so a corrupt or hostile prefix cannot request a
        // huge array.
        if (len<0 || len>40000000) {
            throw new IllegalArgumentException();
        }
        byte[] ret = new byte[len];
        data.readBytes(ret);
        return ret;
    }

    @Override
    public void putShort(short value) {
        data.writeShort(value);
    }

    @Override
    public short getShort() {
        return data.readShort();
    }

    @Override
    public void putInt(int value) {
        data.writeInt(value);
    }

    @Override
    public int getInt() {
        return data.readInt();
    }

    @Override
    public int[] getInts() {
        short len = data.readShort();
        if (len < 0) {
            throw new IllegalArgumentException();
        }
        int[] ret = new int[len];
        for (int i = 0; i < len; i++) {
            ret[i] = data.readInt();
        }
        return ret;
    }

    @Override
    public void putLong(long value) {
        data.writeLong(value);
    }

    @Override
    public long getLong() {
        return data.readLong();
    }

    @Override
    public int getUnsignedByte() {
        return data.readUnsignedByte();
    }

    @Override
    public int getUnsignedShort() {
        return data.readUnsignedShort();
    }

    @Override
    public void put(int b) {
        // Only the low 8 bits of b are written.
        data.writeByte(b);
    }

    @Override
    public void putShort(int s) {
        data.writeShort((short) s);
    }

    @Override
    public void putString(String s) {
        // Encodes the string both ways and sends the shorter one; on a tie UTF-16BE wins. For
        // example, "abc" is 3 bytes in UTF-8 and 6 in UTF-16BE, so it goes as UTF-8 with prefix 3.
        // A single CJK character is 3 bytes in UTF-8 and 2 in UTF-16BE, so it goes with prefix
        // 2|0x8000 = 0x8002.
        byte[] bytes = s.getBytes(utf8);
        byte[] utf16Bytes = s.getBytes(utf16be);
        if (bytes.length < utf16Bytes.length) {
            // Bit 15 of the prefix is the encoding flag, so lengths above 32767 cannot be
            // represented.
            if (bytes.length > Short.MAX_VALUE) {
                throw new IllegalArgumentException();
            }
            data.writeShort((short) bytes.length);
            data.writeBytes(bytes);
        } else {
            if (utf16Bytes.length > Short.MAX_VALUE) {
                throw new IllegalArgumentException();
            }
            data.writeShort((short) (utf16Bytes.length | 0x8000));
            data.writeBytes(utf16Bytes);
        }
    }

    @Override
    public void putUTF(String s) {
        byte[] bytes = s.getBytes(utf8);
        // Plain UTF-8 with no flag bit; getString reads this back as UTF-8 as long as the length
        // stays below 0x8000.
        data.writeShort((short) bytes.length);
        data.writeBytes(bytes);
    }

    @Override
    public String getString() {
        // The mask makes the short unsigned so that bit 15 can be tested as the UTF-16BE flag.
        int len = data.readShort() & 0xFFFF;
        if ((len & 0x8000) == 0) {
            byte[] buf = new byte[len];
            data.readBytes(buf);
            return new String(buf, utf8);
        } else {
            len &= 0x7FFF;
            byte[] buf = new byte[len];
            data.readBytes(buf);
            return new String(buf, utf16be);
        }
    }

    @Override
    public ByteBuf getData() {
        return data;
    }

    @Override
    public byte[] getDataIntoBytes() {
        // Copies everything still readable and advances the reader index past it.
        int dlen = data.readableBytes();
        if (dlen<0 || dlen>40000000) {
            throw new IllegalArgumentException();
        }
        byte[] buf = new byte[dlen];
        data.readBytes(buf);
        return buf;
    }

    @Override
    public void setDataFromBytes(byte[] bytes, boolean needFlip) {
        // clear resets both indices to 0, so any earlier contents are dropped before the new bytes
        // are written.
        data.clear();
        data.writeBytes(bytes);
    }

    @Override
    public Object genDataFromBytes(byte[] bytes) {
        // Builds a separate buffer and leaves this packet's data untouched.
        final ByteBuf ret = Unpooled.buffer(bytes.length);
        ret.writeBytes(bytes);
        return ret;
    }

    @Override
    public void putFloat(float v) {
        data.writeFloat(v);
    }

    @Override
    public float getFloat() {
        return data.readFloat();
    }

    @Override
    public int position() {
        // Reports the read position, not the write position.
        return data.readerIndex();
    }

    @Override
    public void putInt(int position, int value) {
        // Moves the writer index to position to overwrite 4 bytes, then restores the old writer
        // index. This lets a value written earlier, such as a placeholder, be patched later.
        // setIndex requires readerIndex <= position <= capacity.
        int oldPos = data.writerIndex();
        int readerIndex = data.readerIndex();
        data.setIndex(readerIndex, position);
        data.writeInt(value);
        data.setIndex(readerIndex, oldPos);
    }

    @Override
    public void putVec3(Vector3f vec3) {
        data.writeFloat(vec3.x);
        data.writeFloat(vec3.y);
        data.writeFloat(vec3.z);
    }

    @Override
    public Vector3f getVec3() {
        // Java evaluates arguments left to right, so the floats are read in x, y, z order.
        Vector3f vec3 = new Vector3f(data.readFloat(), data.readFloat(), data.readFloat());
        return vec3;
    }

    @Override
    public void getVec3(Vector3f vec3) {
        vec3.set(data.readFloat(), data.readFloat(), data.readFloat());
    }

    @Override
    public void putStream(ByteStream stream, boolean prefix) {
        if (prefix) {
            data.writeInt(stream.size());
        }
        // Copies only the first size() bytes of the stream's backing array.
        data.writeBytes(stream.buf(), 0, stream.size());
    }

    @Override
    public void bufferFlip() {
    }

    @Override
    public void bufferRewind() {
        // Returns both indices to their marked positions, which are 0 unless a mark was set.
        data.resetReaderIndex();
        data.resetWriterIndex();
    }

    @Override
    public int get(byte[] bs) {
        // readBytes returns the buffer itself, so the result is the count of bytes still readable
        // after filling bs, not the count copied.
        final ByteBuf ret = data.readBytes(bs, 0, bs.length);
        return ret.readableBytes();
    }

    @Override
    public short getOpCode() {
        // Always 0; this packet type carries no op code of its own.
        return 0;
    }

    @Override
    public boolean needEncrypt() {
        return false;
    }

    @Override
    public void writeByte(int value) {
        this.data.writeByte(value);
    }

    @Override
    public void writeShort(int value) {
        this.data.writeShort(value);
    }

    @Override
    public void writeLong(long value) {
        this.data.writeLong(value);
    }

    @Override
    public void writeFloat(float value) {
        this.data.writeFloat(value);
    }
}
