// Stand-in for Paper's org.bukkit.GameRule: typed keys for the rules the plug-in sets.
package org.bukkit;

public final class GameRule<T> {
    public static final GameRule<Boolean> DO_MOB_SPAWNING = new GameRule<>();
    public static final GameRule<Boolean> DO_WEATHER_CYCLE = new GameRule<>();
    public static final GameRule<Boolean> DO_DAYLIGHT_CYCLE = new GameRule<>();
    public static final GameRule<Integer> RANDOM_TICK_SPEED = new GameRule<>();

    private GameRule() {}
}
