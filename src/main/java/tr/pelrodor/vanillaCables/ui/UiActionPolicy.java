/*
 * Stateless mapping from a bus menu interaction and the area it touches to a Decision of three
 * flags. Closing and disconnecting never cancel anything. Every other case cancels the inventory
 * change, except left and right clicks in the player's own inventory.
 */
package tr.pelrodor.vanillaCables.ui;

import java.util.Objects;

/// Decides for each bus menu interaction and area whether to cancel it and what it may trigger.
public final class UiActionPolicy {

    public enum Interaction {
        LEFT_CLICK, RIGHT_CLICK, SHIFT_LEFT_CLICK, SHIFT_RIGHT_CLICK,
        NUMBER_KEY, OFFHAND_SWAP, COLLECT_TO_CURSOR, DRAG, NAVIGATION, CLOSE, DISCONNECT
    }

    public enum Area { DECORATION, BUTTON, TEMPLATE, PLAYER_INVENTORY }

    /**
     * The first flag says whether to cancel the inventory change; the others gate a button command
     * and copying into a template.
     */
    public record Decision(boolean cancelInventoryMutation, boolean mayRunCommand,
            boolean mayCopyTemplate) { }

    private UiActionPolicy() { }

    public static Decision decide(Interaction interaction, Area area) {
        Objects.requireNonNull(interaction, "interaction");
        Objects.requireNonNull(area, "area");
        if (interaction == Interaction.CLOSE || interaction == Interaction.DISCONNECT) {
            return new Decision(false, false, false);
        } else if (interaction == Interaction.NAVIGATION) {
            // Navigation is always cancelled and may run a command only on a button.
            return new Decision(true, area == Area.BUTTON, false);
        } else if (interaction == Interaction.NUMBER_KEY
                || interaction == Interaction.OFFHAND_SWAP
                || interaction == Interaction.COLLECT_TO_CURSOR
                || interaction == Interaction.DRAG) {
            // These are cancelled, and only a drag onto a template may run a command and copy;
            // number keys, offhand swaps and collect-to-cursor never trigger either.
            return new Decision(true,
                    interaction == Interaction.DRAG && area == Area.TEMPLATE,
                    interaction == Interaction.DRAG && area == Area.TEMPLATE);
        } else {
            // Only plain and shift left or right clicks reach here; for example, RIGHT_CLICK on
            // TEMPLATE gives (true, true, true).
            return switch (area) {
                case DECORATION -> new Decision(true, false, false);
                case BUTTON -> new Decision(true, true, false);
                case TEMPLATE -> new Decision(true, true, true);
                // Shift-clicks from the player's inventory are cancelled but may run a command and
                // copy; plain clicks there are left uncancelled with no effect.
                case PLAYER_INVENTORY -> {
                    boolean shift = interaction == Interaction.SHIFT_LEFT_CLICK
                            || interaction == Interaction.SHIFT_RIGHT_CLICK;
                    yield new Decision(shift, shift, shift);
                }
            };
        }
    }
}
