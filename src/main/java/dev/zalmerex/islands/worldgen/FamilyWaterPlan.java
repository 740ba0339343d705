/*
 * Decides which layout ponds and which optional waterfall can be built safely on this island's
 * shape, then answers per-cell water level queries in layout coordinates. create samples the
 * island's top and thickness to keep only ponds with enough solid ground under them, then tries to
 * run a fall from the last kept pond out past the island edge to a pool far below. waterLevel and
 * bankLevel return levels relative to the base height, or Integer.MIN_VALUE where there is no
 * water.
 */
package dev.zalmerex.islands.worldgen;

import java.util.ArrayList;
import java.util.List;

/** Connected water features validated around their structurally selected basins. */
public record FamilyWaterPlan(FamilyLayout layout, List<FamilyLayout.Pond> ponds,
                              FamilyWaterPlan.Fall fall, boolean gardenChannel) {
    public record Fall(int startU, int endU, int v, int level, int poolLevel, int basinU) {}

    public static FamilyWaterPlan create(IslandParameters p, int maxPonds, boolean waterfall) {
        var c = p.candidate();
        FamilyLayout layout = new FamilyLayout(c);
        IslandShapeSampler shape = IslandShapeSampler.forCandidate(c);
        ArrayList<FamilyLayout.Pond> ponds = new ArrayList<>();
        for (FamilyLayout.Pond pond : layout.ponds) {
            if (ponds.size() >= maxPonds) break;
            boolean safe = true;
            // sqrt(1.65) at the widest edge factor 1.03 reaches about 1.32 radii.
            int r = (int) Math.ceil(Math.max(pond.rx(), pond.rz()) * 1.33) + 3;
            for (int v = pond.v() - r; v <= pond.v() + r; v++) for (int u = pond.u() - r; u <= pond.u() + r; u++) {
                if (pond.distance(u, v) > 1.65) continue;
                int x = layout.x(u, v), z = layout.z(u, v), top = shape.top(x, z, p.baseY());
                // Integer.MIN_VALUE marks a column with no island. The pond is rejected unless the
                // island's underside is at least five blocks below the water level.
                if (top == Integer.MIN_VALUE || top - shape.thickness(x, z) > p.baseY() + pond.level() - 5) safe = false;
            }
            if (safe) ponds.add(pond);
        }

        Fall fall = null;
        if (waterfall && !ponds.isEmpty()) {
            FamilyLayout.Pond pond = ponds.get(ponds.size() - 1);
            int edge = pond.u();
            // Walks along +u until the island ends; edge becomes the last solid column.
            for (int u = pond.u(); u < c.diameter(); u++) {
                if (shape.top(layout.x(u, pond.v()), layout.z(u, pond.v()), p.baseY()) == Integer.MIN_VALUE) break;
                edge = u;
            }
            boolean safe = pond.u() > 0 && edge > pond.u() + pond.rx() + 3;
            for (int u = pond.u(); u <= edge - 1; u++) for (int v = pond.v() - 2; v <= pond.v() + 2; v++)
                if (shape.top(layout.x(u, v), layout.z(u, v), p.baseY()) == Integer.MIN_VALUE) safe = false;
            // The pool starts 20 blocks under the pond and drops to 5 below the underside of any
            // island column within the 21 by 17 area around the basin.
            int basin = edge + 5, pool = p.baseY() + pond.level() - 20;
            for (int v = pond.v() - 8; v <= pond.v() + 8; v++) for (int u = basin - 10; u <= basin + 10; u++) {
                int x = layout.x(u, v), z = layout.z(u, v), top = shape.top(x, z, p.baseY());
                if (top != Integer.MIN_VALUE) pool = Math.min(pool, top - shape.thickness(x, z) - 5);
            }
            // Rejects pools that end too close to the ground and drops taller than 64 blocks.
            if (pool - 18 <= p.groundY() + 40 || p.baseY() + pond.level() - pool > 64) safe = false;
            if (safe) fall = new Fall(pond.u(), edge, pond.v(), pond.level(), pool, basin);
        }
        return new FamilyWaterPlan(layout, List.copyOf(ponds), fall,
            c.family() == IslandFamily.GARDEN && !ponds.isEmpty());
    }

    public int waterLevel(int u, int v) {
        for (FamilyLayout.Pond pond : ponds) if (pond.distance(u, v) < 1.0) return pond.level();
        // Channel along v = 3 links the garden pond to the bridge at the garden pond's level of
        // -1.
        if (gardenChannel && u >= 9 && u <= layout.bridgeU + 2 && Math.abs(v - 3) <= 1) return -1;
        if (fall != null && u >= fall.startU() && u <= fall.endU()
            && Math.abs(v - fall.v()) <= (u >= fall.endU() - 2 ? 0 : 1)) return fall.level();
        return Integer.MIN_VALUE;
    }

    /** Water level of the cell itself, or else the highest among its eight neighbours. */
    public int bankLevel(int u, int v) {
        int own = waterLevel(u, v);
        if (own != Integer.MIN_VALUE) return own;
        // Only reached when the cell itself is dry, so the scan of all nine cells, centre
        // included, yields the highest neighbour, or Integer.MIN_VALUE if none has water.
        int level = Integer.MIN_VALUE;
        for (int dz = -1; dz <= 1; dz++) for (int dx = -1; dx <= 1; dx++)
            level = Math.max(level, waterLevel(u + dx, v + dz));
        return level;
    }
}
