// Stand-in for Minecraft's ProtoChunkTicks: the ticks a chunk being generated keeps for later.
package net.minecraft.world.ticks;

import java.util.ArrayList;
import java.util.List;

public final class ProtoChunkTicks<T> {
    private final List<ScheduledTick<T>> ticks = new ArrayList<>();

    public void schedule(ScheduledTick<T> tick) { ticks.add(tick); }

    public List<ScheduledTick<T>> scheduled() { return List.copyOf(ticks); }
}
