// Stand-in for Minecraft's NbtIo: reads a gzip NBT stream through adventure-nbt, refusing one
// larger than the accounter allows.
package net.minecraft.nbt;

import java.io.IOException;
import java.io.InputStream;

import net.kyori.adventure.nbt.BinaryTagIO;

public final class NbtIo {
    private NbtIo() {}

    public static CompoundTag readCompressed(InputStream input, NbtAccounter accounter) throws IOException {
        return new CompoundTag(BinaryTagIO.reader(accounter.quota).read(input, BinaryTagIO.Compression.GZIP));
    }
}
