package tr.pelrodor.vanillaCables.application.admin;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Runtime-only operational permission for selected administrators.
 * Users are denied by default and opt in explicitly.
 */
public final class AdminOverrideRegistry {

    /**
     * Held in memory only, so every override is gone when this registry is recreated.
     */
    private final Set<UUID> enabled = new HashSet<>();

    /** Returns true only when the player was previously disabled. */
    public boolean enable(UUID playerId) {
        return enabled.add(playerId);
    }

    /** Returns true only when the player was previously enabled. */
    public boolean disable(UUID playerId) {
        return enabled.remove(playerId);
    }

    public boolean isEnabled(UUID playerId) {
        return enabled.contains(playerId);
    }

    public void clear(UUID playerId) {
        // Same removal as disable, without reporting whether the player was enabled.
        enabled.remove(playerId);
    }

    public void clearAll() {
        enabled.clear();
    }
}
