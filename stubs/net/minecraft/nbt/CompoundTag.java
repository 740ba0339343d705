// Stand-in for Minecraft's CompoundTag: named values; a missing or mistyped one reads as empty or 0.
package net.minecraft.nbt;

import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;

public final class CompoundTag extends Tag {
    CompoundTag(CompoundBinaryTag tag) { super(tag); }

    private CompoundBinaryTag compound() { return (CompoundBinaryTag) tag; }

    public int getInt(String key) { return compound().getInt(key); }

    public int[] getIntArray(String key) { return compound().getIntArray(key); }

    /** The list under key when its elements are of the given tag type id, else an empty list. */
    public ListTag getList(String key, int type) {
        ListBinaryTag list = compound().getList(key);
        return new ListTag(list.elementType().id() == type ? list : ListBinaryTag.empty());
    }

    public CompoundTag getCompound(String key) { return new CompoundTag(compound().getCompound(key)); }

    /** adventure-nbt tags never change, so the copy may share them. */
    public CompoundTag copy() { return new CompoundTag(compound()); }
}
