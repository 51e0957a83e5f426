// Stand-in for Paper's org.bukkit.generator.WorldInfo: what a generator may know of its world.
package org.bukkit.generator;

public interface WorldInfo {
    long getSeed();

    int getMinHeight();
}
