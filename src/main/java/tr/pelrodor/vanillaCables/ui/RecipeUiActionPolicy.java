package tr.pelrodor.vanillaCables.ui;

/// Recipe menus are read-only, so every inventory action is cancelled.
public final class RecipeUiActionPolicy {

    public enum Action {
        CLICK, SHIFT_CLICK, NUMBER_KEY, OFFHAND_SWAP, COLLECT, DRAG
    }

    private RecipeUiActionPolicy() { }

    /**
     * Every non-null action is cancelled. A null action returns false.
     */
    public static boolean cancel(Action action) {
        return action != null;
    }
}
