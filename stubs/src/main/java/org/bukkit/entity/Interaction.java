// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.entity;

/** An invisible box players can click; it rises from its location, centred horizontally. */
public interface Interaction extends Entity {
    void setInteractionWidth(float width);

    void setInteractionHeight(float height);

    void setResponsive(boolean responsive);
}
