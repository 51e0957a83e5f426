// Stand-in for Multiverse-Core's com.onarandombox.MultiverseCore.api.MultiverseWorld: a world
// Multiverse manages. No caller reads anything from it.
package com.onarandombox.MultiverseCore.api;

public class MultiverseWorld {}
