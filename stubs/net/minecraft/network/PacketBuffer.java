// Stand-in for Minecraft 1.16.5's PacketBuffer: a growable byte buffer with the game's encodings
// (VarInt, UTF-8 strings with a length limit, packed block positions, UUIDs). The netty ByteBuf
// methods the code calls are declared here directly.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import net.minecraft.util.math.BlockPos;

public class PacketBuffer {
    private byte[] bytes = new byte[64];
    private int writerIndex;
    private int readerIndex;

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    public PacketBuffer writeByte(int value) {
        if (writerIndex == bytes.length) bytes = Arrays.copyOf(bytes, bytes.length * 2);
        bytes[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(1) exceeds writerIndex(" + writerIndex + ")");
        }
        return bytes[readerIndex++];
    }

    public PacketBuffer writeBoolean(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public PacketBuffer writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) writeByte(value >>> shift);
        return this;
    }

    public int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) value = value << 8 | readByte() & 0xFF;
        return value;
    }

    public PacketBuffer writeLong(long value) {
        writeInt((int) (value >>> 32));
        return writeInt((int) value);
    }

    public long readLong() {
        return (long) readInt() << 32 | readInt() & 0xFFFFFFFFL;
    }

    public PacketBuffer writeDouble(double value) {
        return writeLong(Double.doubleToLongBits(value));
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    public PacketBuffer func_150787_b(int value) {
        while ((value & -128) != 0) {
            writeByte(value & 127 | 128);
            value >>>= 7;
        }
        return writeByte(value);
    }

    public int func_150792_a() {
        int value = 0;
        int shift = 0;
        byte read;
        do {
            read = readByte();
            value |= (read & 127) << shift;
            shift += 7;
            // A sixth byte throws IllegalStateException here; Minecraft throws a plain
            // RuntimeException with this message.
            if (shift > 35) throw new IllegalStateException("VarInt too big");
        } while ((read & 128) != 0);
        return value;
    }

    public PacketBuffer func_179255_a(BlockPos pos) {
        return writeLong(pos.func_218275_a());
    }

    public BlockPos func_179259_c() {
        return BlockPos.func_218283_e(readLong());
    }

    public PacketBuffer func_179252_a(UUID id) {
        writeLong(id.getMostSignificantBits());
        return writeLong(id.getLeastSignificantBits());
    }

    public UUID func_179253_g() {
        return new UUID(readLong(), readLong());
    }

    public PacketBuffer func_211400_a(String text, int maxLength) {
        byte[] encoded = text.getBytes(StandardCharsets.UTF_8);
        if (encoded.length > maxLength) {
            // Throws IllegalArgumentException here; Minecraft throws netty's EncoderException with
            // this message.
            throw new IllegalArgumentException("String too big (was " + encoded.length + " bytes encoded, max " + maxLength + ")");
        }
        func_150787_b(encoded.length);
        for (byte b : encoded) writeByte(b);
        return this;
    }

    public String func_150789_c(int maxLength) {
        int length = func_150792_a();
        if (length > maxLength * 4) {
            // Each failed check in this method throws IllegalStateException here; Minecraft throws
            // netty's DecoderException for them.
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed ("
                    + length + " > " + maxLength * 4 + ")");
        }
        if (length > readableBytes()) throw new IllegalStateException("The received string length is less than zero! Weird string!");
        String text = new String(bytes, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        if (text.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length()
                    + " > " + maxLength + ")");
        }
        return text;
    }
}
