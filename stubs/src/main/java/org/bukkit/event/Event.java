// Stand-in for Paper's org.bukkit.event.Event. The cancelled flag lives here so that each
// Cancellable event only has to declare the interface.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
