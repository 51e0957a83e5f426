// Stand-in for Paper's org.bukkit.entity.EnderCrystal.
package org.bukkit.entity;

public class EnderCrystal extends Entity {}
