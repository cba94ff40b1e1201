// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit.entity;

/** An invisible box players can click; it rises from its location, centred horizontally. */
public interface Interaction extends Entity {
    float getInteractionWidth();

    void setInteractionWidth(float width);

    float getInteractionHeight();

    void setInteractionHeight(float height);

    boolean isResponsive();

    void setResponsive(boolean responsive);
}
