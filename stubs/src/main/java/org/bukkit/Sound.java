// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit;

import standin.StandInSound;

/**
 * A sound event; constants carry their vanilla keys. Looked up by key through Registry.SOUNDS. The
 * constants are the plug-in's defaults and the sound its tests configure.
 */
public interface Sound extends Keyed {
    Sound BLOCK_AMETHYST_BLOCK_CHIME = StandInSound.of("BLOCK_AMETHYST_BLOCK_CHIME", "block.amethyst_block.chime");
    Sound BLOCK_NOTE_BLOCK_HAT = StandInSound.of("BLOCK_NOTE_BLOCK_HAT", "block.note_block.hat");
    Sound BLOCK_NOTE_BLOCK_BELL = StandInSound.of("BLOCK_NOTE_BLOCK_BELL", "block.note_block.bell");
    Sound ENTITY_ITEM_PICKUP = StandInSound.of("ENTITY_ITEM_PICKUP", "entity.item.pickup");
}
