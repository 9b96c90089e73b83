// Stand-in for Minecraft's player selector argument: a player name, @a (everyone online) or @s
// (the player running the command).
package net.minecraft.commands.arguments;

import java.util.Collection;
import java.util.List;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public final class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {
    }

    /** players */
    public static EntityArgument m_91470_() {
        return new EntityArgument();
    }

    /** getPlayers: the selected players, or an error when there are none. */
    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        CommandSourceStack source = context.getSource();
        List<ServerPlayer> online = source.m_81377_().m_6846_().m_11314_();
        // No permission check is made, whereas Minecraft rejects @ selectors from a source below
        // permission level 2.
        List<ServerPlayer> selected = switch (selector) {
            case "@a" -> List.copyOf(online);
            case "@s" -> source.getPlayer() == null ? List.of() : List.of(source.getPlayer());
            default -> online.stream().filter(p -> p.m_36316_().name().equalsIgnoreCase(selector)).toList();
        };
        if (selected.isEmpty()) {
            throw new CommandSyntaxException("No player was found");
        }
        return selected;
    }

    @Override
    public String parse(String token) throws CommandSyntaxException {
        // Only @a and @s are accepted, whereas Minecraft also accepts @p, @r, bracketed selector
        // options and UUIDs.
        if (token.startsWith("@")) {
            if (!token.equals("@a") && !token.equals("@s")) {
                throw new CommandSyntaxException("Unknown selector type '" + token + "'");
            }
        } else if (!token.matches("[A-Za-z0-9_]{1,16}")) {
            throw new CommandSyntaxException("Invalid name or UUID '" + token + "'");
        }
        return token;
    }
}
