/*
 * Wraps ChunkGenerator.applyBiomeDecoration with two callbacks. Each passes the level, this
 * generator and the chunk to FloatingIslandGenerator. The HEAD callback runs before the decoration
 * body and the RETURN callback runs at its exit, so decoration sees the craters and the islands
 * are placed over its output.
 */
package dev.zalmerex.islands.mixin;

import dev.zalmerex.islands.worldgen.FloatingIslandGenerator;

import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks biome decoration: craters are cut before it runs and islands are
 * placed after it has finished.
 */
@Mixin(ChunkGenerator.class)
public abstract class ChunkGeneratorMixin {
    @Inject(method = "applyBiomeDecoration", at = @At("HEAD"))
    private void zalmerex$crater(WorldGenLevel level, ChunkAccess chunk,
            StructureManager structures, CallbackInfo info) {
        // The cast goes through Object because the mixin class is not a ChunkGenerator at compile
        // time; at runtime this is the target generator.
        FloatingIslandGenerator.generateCraters(
                level, (ChunkGenerator) (Object) this, chunk);
    }

    @Inject(method = "applyBiomeDecoration", at = @At("RETURN"))
    private void zalmerex$generate(WorldGenLevel level, ChunkAccess chunk,
            StructureManager structures, CallbackInfo info) {
        FloatingIslandGenerator.generate(
                level, (ChunkGenerator) (Object) this, chunk);
    }
}
