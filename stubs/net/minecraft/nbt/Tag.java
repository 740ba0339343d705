// Stand-in for Minecraft's NBT Tag: one value of a tag tree, kept as an adventure-nbt tag.
package net.minecraft.nbt;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;

public class Tag {
    final BinaryTag tag;

    Tag(BinaryTag tag) { this.tag = tag; }

    static Tag of(BinaryTag tag) {
        return tag instanceof CompoundBinaryTag compound ? new CompoundTag(compound)
                : tag instanceof ListBinaryTag list ? new ListTag(list) : new Tag(tag);
    }

    @Override
    public String toString() { return tag.toString(); }
}
