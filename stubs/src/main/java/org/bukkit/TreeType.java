// Stand-in for Paper's org.bukkit.TreeType: the tree kinds the plug-in asks the server to grow.
package org.bukkit;

public enum TreeType { TREE, BIG_TREE, REDWOOD, RED_MUSHROOM, BROWN_MUSHROOM, CRIMSON_FUNGUS }
