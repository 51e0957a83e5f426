/*
 * Checks pre-generation, snapshots and the reset on restart. A safe pregen loads every chunk of
 * the square and then copies the region files to region_backup. Safe mode pauses at low TPS while
 * aggressive mode does not. /gbg snapshot replaces an old backup. On start, a world flagged
 * reset-on-restart gets its region folder restored from the backup. Folders are compared as sorted
 * sets of file names.
 */
package com.brabevex.goodworldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import com.brabevex.goodworldgen.utils.GoodPregenerator;
import org.bukkit.World;
import org.junit.jupiter.api.Test;

/** Pre-generation, snapshots and auto-reset on restart. */
class PregenAndSnapshotTest extends ServerHarness {

    @Test
    void pregenLoadsTheWholeSquareThenSnapshotsIt() throws Exception {
        start();
        world("w", "PLAINS");
        // Radius 2 means the 5 by 5 square of chunks -2..2 on both axes.
        assertEquals("§aGoodWorldGen §8» §7Starting §aSAFE §7pregen for w with radius 2 chunks.", command("gbg pregen w 2 safe"));
        // Ticks until the snapshot is logged, capped at 2000 so a hang fails instead of blocking
        // the run.
        for (int tick = 0; tick < 2000 && !logs.contains("Snapshot creation dispatched!"); tick++) server.tick();
        assertTrue(logs.contains("   Pregen Complete for: w"), logs::toString);
        Set<String> expected = new TreeSet<>();
        for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) expected.add("c." + x + "." + z + ".dat");
        assertEquals(expected, files(new File(folder, "w/region")));
        assertEquals(expected, files(new File(folder, "w/region_backup")));
    }

    @Test
    void safePregenPausesWhileTpsIsLowAndAggressiveDoesNot() throws Exception {
        start();
        World world = world("w", "VOID");
        // A tick followed by a 300 ms pause is what the safe run below is expected to see as low
        // TPS.
        server.tick();
        Thread.sleep(300);
        // A last argument of false is safe mode: it logs the TPS warning and, two ticks later, has
        // written no region files.
        new GoodPregenerator(plugin, world, 1, false).start();
        assertTrue(logs.stream().anyMatch(line -> line.startsWith("[Pregen] Server TPS dropped below 17.5")), logs::toString);
        ticks(2);
        assertFalse(new File(folder, "w/region").exists());

        // Aggressive mode ignores TPS: radius 1 gives 3 * 3 = 9 chunk files within two ticks.
        new GoodPregenerator(plugin, world, 1, true).start();
        ticks(2);
        assertEquals(9, files(new File(folder, "w/region")).size());
    }

    @Test
    void snapshotReplacesTheOldBackup() throws Exception {
        start();
        World world = world("w", "VOID");
        // Loading and saving chunk 0,0 gives the region folder one file to snapshot.
        world.getChunkAt(0, 0);
        world.save();
        File backup = new File(folder, "w/region_backup");
        // The stale file must vanish, so the snapshot replaces the backup folder rather than
        // merging into it.
        backup.mkdirs();
        Files.writeString(new File(backup, "c.9.9.dat").toPath(), "stale");
        assertEquals("§aGoodWorldGen §8» §7Successfully forced a new pristine snapshot for w", command("gbg snapshot w"));
        assertEquals(Set.of("c.0.0.dat"), files(backup));
    }

    @Test
    void autoResetRestoresFromBackupsOrWarnsWithoutOne() throws Exception {
        // The files are written before start(), so the reset runs during enable.
        write("w/region/c.0.0.dat", "changed");
        // This chunk has no backup, so it is expected to be gone after the restore.
        write("w/region/c.5.5.dat", "made after the snapshot");
        write("w/region_backup/c.0.0.dat", "pristine");
        // poi_backup is expected to come back as poi, and the entities folder must not exist
        // afterwards.
        write("w/poi_backup/p.dat", "poi");
        // kept has a backup but its flag is false, so its region stays changed.
        write("kept/region/c.0.0.dat", "changed");
        write("kept/region_backup/c.0.0.dat", "pristine");
        // nosnap is flagged but has no backup, which only logs a warning.
        new File(folder, "nosnap").mkdirs();
        write("plugins/GoodWorldGen/config.yml", "worlds:\n  w: {reset-on-restart: true}\n  kept: {reset-on-restart: false}\n"
                + "  nosnap: {reset-on-restart: true}\n");
        start();
        assertEquals(Set.of("c.0.0.dat"), files(new File(folder, "w/region")));
        assertEquals("pristine", read("w/region/c.0.0.dat"));
        assertEquals("poi", read("w/poi/p.dat"));
        assertFalse(new File(folder, "w/entities").exists());
        assertEquals("changed", read("kept/region/c.0.0.dat"));
        assertTrue(logs.contains("Restored pregenerated chunks from backup for world 'w' (Auto-Reset)"), logs::toString);
        assertTrue(logs.contains("Auto-Reset is enabled for world 'nosnap', but no snapshot was found! Skipping reset."), logs::toString);
        assertTrue(logs.contains("To fix this, run /gbg snapshot nosnap"));
    }

    private static Set<String> files(File dir) {
        return new TreeSet<>(Set.of(dir.list()));
    }

    private void write(String path, String text) throws Exception {
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    private String read(String path) throws Exception {
        return Files.readString(new File(folder, path).toPath());
    }
}
