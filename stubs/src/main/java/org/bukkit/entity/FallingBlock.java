// Stand-in for Paper's org.bukkit.entity.FallingBlock.
package org.bukkit.entity;

public class FallingBlock extends Entity {}
