// Stand-in for Paper's org.bukkit.OfflinePlayer; the stand-in server has no players, so nothing
// implements it and PlaceholderAPI requests pass null.
package org.bukkit;

public interface OfflinePlayer {}
