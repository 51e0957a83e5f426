// Stand-in for Multiverse-Core's com.onarandombox.MultiverseCore.MultiverseCore: the plug-in named
// Multiverse-Core and its world manager.
package com.onarandombox.MultiverseCore;

import com.onarandombox.MultiverseCore.api.MVWorldManager;
import org.bukkit.plugin.java.JavaPlugin;

public class MultiverseCore extends JavaPlugin {
    private final MVWorldManager worldManager = new MVWorldManager();

    public MVWorldManager getMVWorldManager() { return worldManager; }
}
