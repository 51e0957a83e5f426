// Stand-in for Paper's org.bukkit.entity.Entity: an entity that a stand-in World lists until it is
// removed. It has no position or behaviour.
package org.bukkit.entity;

public class Entity {
    private boolean removed;

    public void remove() { removed = true; }

    public boolean isValid() { return !removed; }
}
