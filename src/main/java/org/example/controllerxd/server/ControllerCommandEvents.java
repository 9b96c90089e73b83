/*
 * Registers the /controllerxd command, whose branches push a look sensitivity or an aim-assist
 * level to players over ControllerXdNetwork. Brigadier checks argument ranges before any handler
 * runs, so the handlers take their values as given. Each handler returns the number of players
 * sent to as the command result and reports that count in a message to the source.
 */
package org.example.controllerxd.server;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.example.controllerxd.network.ControllerXdNetwork;

@Mod.EventBusSubscriber(modid = "controllerxd", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ControllerCommandEvents {
    private ControllerCommandEvents() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The whole tree sits behind the source check m_6761_(2). 'sensitivity <value>' reaches
        // every player in the list from m_11314_, 'sensitivity <targets> <value>' only the
        // selected players, and 'aimassist <level>' every player; sensitivity must be 0.80 to
        // 32.00 and level 1 to 10.
        event.getDispatcher().register(
                Commands.m_82127_("controllerxd")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("sensitivity")
                                .then(Commands.m_82129_("value", DoubleArgumentType.doubleArg(0.80D, 32.00D))
                                        .executes(ctx -> setSensitivity(
                                                ctx.getSource(),
                                                ctx.getSource().m_81377_().m_6846_().m_11314_(),
                                                DoubleArgumentType.getDouble(ctx, "value")
                                        )))
                                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                        .then(Commands.m_82129_("value", DoubleArgumentType.doubleArg(0.80D, 32.00D))
                                                .executes(ctx -> setSensitivity(
                                                        ctx.getSource(),
                                                        EntityArgument.m_91477_(ctx, "targets"),
                                                        DoubleArgumentType.getDouble(ctx, "value")
                                                )))))
                        .then(Commands.m_82127_("aimassist")
                                .then(Commands.m_82129_("level", IntegerArgumentType.integer(1, 10))
                                        .executes(ctx -> pushAimAssistLevel(
                                                ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "level")
                                        ))))
        );
    }

    /**
     * Sends the same value to each target in turn; an empty collection sends nothing and yields 0.
     * The message shows two decimals, so 1.5 appears as 1.50.
     */
    private static int setSensitivity(CommandSourceStack source, Collection<ServerPlayer> targets, double sensitivity) {
        for (ServerPlayer player : targets) {
            ControllerXdNetwork.sendLookSensitivity(player, sensitivity);
        }
        source.m_288197_(
                () -> Component.m_237113_("Controller xD: sensibilite envoyee a " + targets.size() + " joueur(s): "
                        + String.format("%.2f", sensitivity)),
                true
        );
        return targets.size();
    }

    /**
     * Uses the given level but the configured enforce flag. The level lasts only until the next
     * sync in AimAssistPolicySyncEvents, which sends the configured level again.
     */
    private static int pushAimAssistLevel(CommandSourceStack source, int level) {
        int sent = 0;
        boolean enforce = ControllerServerConfig.ENFORCE_AIM_ASSIST.get();
        for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
            ControllerXdNetwork.sendAimAssistPolicy(player, enforce, level);
            sent++;
        }
        // A copy is needed because the message lambda can only capture an effectively final local,
        // and sent changes inside the loop.
        int sentCount = sent;
        source.m_288197_(() -> Component.m_237113_("Controller xD: niveau d'aide a la visee " + level + " envoye a " + sentCount + " joueur(s)."), true);
        return sentCount;
    }
}
