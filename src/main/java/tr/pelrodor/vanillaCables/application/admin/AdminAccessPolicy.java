package tr.pelrodor.vanillaCables.application.admin;

/** Allows access when the event is not cancelled and either ordinary access or an administrator override applies. */
public final class AdminAccessPolicy {

    private AdminAccessPolicy() {
    }

    public static boolean allows(boolean eventCancelled, boolean ordinaryAccess, boolean overrideEnabled) {
        // A cancelled event always denies; the override only stands in for missing ordinary
        // access.
        return !eventCancelled && (ordinaryAccess || overrideEnabled);
    }
}
