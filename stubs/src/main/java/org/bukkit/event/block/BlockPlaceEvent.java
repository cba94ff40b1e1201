// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.event.block;

import java.util.Objects;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/** A player places a block; the block is already set and is reverted if the event is cancelled. */
public class BlockPlaceEvent extends BlockEvent implements Cancellable {
    private final BlockState replacedBlockState;
    private final ItemStack itemInHand;
    private final Player player;
    private final EquipmentSlot hand;
    /**
     * Fixed at construction in this stub, unlike Paper, whose setBuild(boolean) can change it.
     */
    private boolean canBuild;
    private boolean cancelled;

    /**
     * This stub ignores placedAgainst, which Paper keeps for getBlockAgainst().
     */
    public BlockPlaceEvent(Block placedBlock, BlockState replacedBlockState, Block placedAgainst, ItemStack itemInHand,
            Player thePlayer, boolean canBuild, EquipmentSlot hand) {
        super(placedBlock);
        this.replacedBlockState = Objects.requireNonNull(replacedBlockState, "replacedBlockState");
        this.itemInHand = itemInHand;
        this.player = Objects.requireNonNull(thePlayer, "thePlayer");
        this.canBuild = canBuild;
        this.hand = Objects.requireNonNull(hand, "hand");
    }

    public Player getPlayer() { return player; }
    public Block getBlockPlaced() { return getBlock(); }
    public BlockState getBlockReplacedState() { return replacedBlockState; }
    public ItemStack getItemInHand() { return itemInHand; }
    public EquipmentSlot getHand() { return hand; }
    public boolean canBuild() { return canBuild; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
