// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit;

import standin.StandInSound;

/** A sound event; constants carry their vanilla keys. Looked up by key through Registry.SOUNDS. */
public interface Sound extends Keyed {
    Sound BLOCK_AMETHYST_BLOCK_CHIME = StandInSound.of("BLOCK_AMETHYST_BLOCK_CHIME", "block.amethyst_block.chime");
    Sound BLOCK_AMETHYST_BLOCK_HIT = StandInSound.of("BLOCK_AMETHYST_BLOCK_HIT", "block.amethyst_block.hit");
    Sound BLOCK_AMETHYST_CLUSTER_BREAK = StandInSound.of("BLOCK_AMETHYST_CLUSTER_BREAK", "block.amethyst_cluster.break");
    Sound BLOCK_NOTE_BLOCK_HAT = StandInSound.of("BLOCK_NOTE_BLOCK_HAT", "block.note_block.hat");
    Sound BLOCK_NOTE_BLOCK_PLING = StandInSound.of("BLOCK_NOTE_BLOCK_PLING", "block.note_block.pling");
    Sound BLOCK_NOTE_BLOCK_BELL = StandInSound.of("BLOCK_NOTE_BLOCK_BELL", "block.note_block.bell");
    Sound BLOCK_NOTE_BLOCK_CHIME = StandInSound.of("BLOCK_NOTE_BLOCK_CHIME", "block.note_block.chime");
    Sound BLOCK_NOTE_BLOCK_BASS = StandInSound.of("BLOCK_NOTE_BLOCK_BASS", "block.note_block.bass");
    Sound BLOCK_NOTE_BLOCK_HARP = StandInSound.of("BLOCK_NOTE_BLOCK_HARP", "block.note_block.harp");
    Sound BLOCK_STONE_BUTTON_CLICK_ON = StandInSound.of("BLOCK_STONE_BUTTON_CLICK_ON", "block.stone_button.click_on");
    Sound BLOCK_CHAIN_PLACE = StandInSound.of("BLOCK_CHAIN_PLACE", "block.chain.place");
    Sound BLOCK_CHAIN_BREAK = StandInSound.of("BLOCK_CHAIN_BREAK", "block.chain.break");
    Sound BLOCK_METAL_PLACE = StandInSound.of("BLOCK_METAL_PLACE", "block.metal.place");
    Sound BLOCK_METAL_BREAK = StandInSound.of("BLOCK_METAL_BREAK", "block.metal.break");
    Sound BLOCK_CHEST_OPEN = StandInSound.of("BLOCK_CHEST_OPEN", "block.chest.open");
    Sound BLOCK_CHEST_CLOSE = StandInSound.of("BLOCK_CHEST_CLOSE", "block.chest.close");
    Sound BLOCK_BARREL_OPEN = StandInSound.of("BLOCK_BARREL_OPEN", "block.barrel.open");
    Sound BLOCK_ANVIL_USE = StandInSound.of("BLOCK_ANVIL_USE", "block.anvil.use");
    Sound BLOCK_COPPER_PLACE = StandInSound.of("BLOCK_COPPER_PLACE", "block.copper.place");
    Sound ENTITY_ITEM_PICKUP = StandInSound.of("ENTITY_ITEM_PICKUP", "entity.item.pickup");
    Sound ENTITY_EXPERIENCE_ORB_PICKUP = StandInSound.of("ENTITY_EXPERIENCE_ORB_PICKUP", "entity.experience_orb.pickup");
    Sound ENTITY_PLAYER_LEVELUP = StandInSound.of("ENTITY_PLAYER_LEVELUP", "entity.player.levelup");
    Sound ENTITY_ITEM_FRAME_ADD_ITEM = StandInSound.of("ENTITY_ITEM_FRAME_ADD_ITEM", "entity.item_frame.add_item");
    Sound UI_BUTTON_CLICK = StandInSound.of("UI_BUTTON_CLICK", "ui.button.click");
    Sound UI_TOAST_IN = StandInSound.of("UI_TOAST_IN", "ui.toast.in");
    Sound ITEM_ARMOR_EQUIP_IRON = StandInSound.of("ITEM_ARMOR_EQUIP_IRON", "item.armor.equip_iron");
}
