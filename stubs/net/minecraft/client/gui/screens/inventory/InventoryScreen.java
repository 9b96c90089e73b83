// Stand-in for Minecraft's inventory screen and its player-figure drawing, which is recorded.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class InventoryScreen extends Screen {
    public InventoryScreen(Player player) {
        super(Component.m_237113_("Inventory"));
    }

    /** renderEntityInInventoryFollowsMouse */
    public static void m_274545_(GuiGraphics graphics, int x, int y, int scale, float lookX, float lookY, LivingEntity entity) {
        // Minecraft renders the entity model here, but this stub only records a line.
        graphics.drawn.add(String.format("figure %s at %d,%d scale %d looking %.0f,%.0f", entity.typeId, x, y, scale, lookX, lookY));
    }
}
