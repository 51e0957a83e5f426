// Stand-in for Paper's org.bukkit.entity.ExperienceOrb.
package org.bukkit.entity;

public class ExperienceOrb extends Entity {}
