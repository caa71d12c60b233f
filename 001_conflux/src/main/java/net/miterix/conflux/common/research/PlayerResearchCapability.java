/*
 * Returns the research data attached to a player, read through the research attachment registered
 * in ConfluxAttachments.
 */
package net.miterix.conflux.common.research;

import net.minecraft.world.entity.player.Player;
import net.miterix.conflux.ConfluxAttachments;

public final class PlayerResearchCapability {

    private PlayerResearchCapability() {}

    public static PlayerResearchData get(Player player) {
        return player.getData(ConfluxAttachments.RESEARCH);
    }
}
