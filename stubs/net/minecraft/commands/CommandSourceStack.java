// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with which permission
// level, and where its replies go.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public final class CommandSourceStack {
    private final ServerLevel level;
    private final Vec3 position;
    private final int permission;
    private final Consumer<String> output;

    public CommandSourceStack(ServerLevel level, Vec3 position, int permission, Consumer<String> output) {
        this.level = level; this.position = position; this.permission = permission; this.output = output;
    }

    public boolean hasPermission(int level) { return permission >= level; }

    public ServerLevel getLevel() { return level; }

    public Vec3 getPosition() { return position; }

    /**
     * The broadcast flag is ignored here, unlike Minecraft, where true can also relay the message
     * to other operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcast) { output.accept(message.get().getString()); }

    public void sendFailure(Component message) { output.accept(message.getString()); }
}
