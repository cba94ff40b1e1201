// Stand-in for the Paper API: not the real class; only the members VanillaCables calls.
package org.bukkit;

public enum GameMode { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }
