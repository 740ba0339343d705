// Stand-in for Minecraft's ListTag: a list of tags of one type.
package net.minecraft.nbt;

import java.util.Iterator;

import net.kyori.adventure.nbt.ListBinaryTag;

public final class ListTag extends Tag implements Iterable<Tag> {
    ListTag(ListBinaryTag tag) { super(tag); }

    private ListBinaryTag list() { return (ListBinaryTag) tag; }

    public int size() { return list().size(); }

    public boolean isEmpty() { return list().size() == 0; }

    public String getString(int index) { return list().getString(index); }

    /**
     * Its iterator cannot remove, unlike Minecraft's mutable ListTag.
     */
    @Override
    public Iterator<Tag> iterator() { return list().stream().map(Tag::of).iterator(); }
}
