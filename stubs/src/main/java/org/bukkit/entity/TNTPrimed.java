// Stand-in for Paper's org.bukkit.entity.TNTPrimed.
package org.bukkit.entity;

public class TNTPrimed extends Entity {}
