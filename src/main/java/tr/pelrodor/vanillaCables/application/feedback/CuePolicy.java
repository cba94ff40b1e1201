package tr.pelrodor.vanillaCables.application.feedback;

/** Decides whether a cue category is enabled by its feedback switch. */
public final class CuePolicy {
    public enum Category {
        PLACEMENT_REMOVAL,
        TRANSPORT
    }

    private CuePolicy() {
    }

    public static boolean enabled(Category category, boolean placementRemoval, boolean transport) {
        // Every category other than PLACEMENT_REMOVAL reads the transport switch, and so does a
        // null category.
        return category == Category.PLACEMENT_REMOVAL ? placementRemoval : transport;
    }
}
