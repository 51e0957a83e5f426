// Stand-in for Paper's org.bukkit.entity.Arrow.
package org.bukkit.entity;

public class Arrow extends Entity {}
