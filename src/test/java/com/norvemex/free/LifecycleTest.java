/*
 * Checks the plugin lifecycle: the startup messages and Vault hook, registration of every command,
 * the expiration task, a clean shutdown, the files written to the data folder, persistence across
 * a restart, and behaviour without an economy. The second argument to StandIn.start is extra
 * config text, null here, and --no-vault starts the server with no economy.
 */
package com.norvemex.free;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Enable, the Vault hook, disable and a restart, on the stand-in server. */
class LifecycleTest {

    @TempDir
    Path folder;

    @Test
    void enablesWithDefaultsCommandsListenersAndTasks() throws Exception {
        try (StandIn server = StandIn.start(folder, null)) {
            server.await("NorveMex Free v1.0.0")
                    .await("[NorveMex] Database initialized successfully.")
                    .await("[NorveMex] Plugin enabled! Free version — max 5 properties.")
                    .await("[NorveMex] Successfully hooked into Vault economy!");
            // A command the plugin had not registered would print Unknown command, which the
            // assertion below rules out.
            server.send("""
                    ann /rentals
                    ann /rent
                    ann /myrentals
                    ann /rentadmin
                    ann /rentaltrust
                    ann /rentaluntrust
                    ann /trust
                    ann /untrust
                    tasks
                    """).await("Task of NorveMexFree: async every 1200 ticks");
            String out = server.stop();
            assertFalse(out.contains("Unknown command"), out);
            assertTrue(out.contains("[NorveMex] Plugin disabled cleanly."), out);
        }
        // Default config.yml and messages.yml are written on the first start, and the database
        // file holds data after shutdown.
        Path data = folder.resolve("plugins/NorveMexFree");
        assertTrue(Files.readString(data.resolve("config.yml")).contains("allow-overlapping-regions: false"));
        assertTrue(Files.readString(data.resolve("messages.yml")).contains("rental-success:"));
        assertTrue(Files.size(data.resolve("norvemex.db")) > 0);
    }

    @Test
    void keepsPropertiesRentalsAndTrustAcrossRestart() throws Exception {
        try (StandIn server = StandIn.start(folder, null)) {
            server.send(StandIn.VILLA).await("Property Villa created.");
            server.send("money bob 100\nbob /rent Villa").await("You rented Villa");
            server.send("bob /trust Villa dave").await("dave may now build in Villa.");
            server.stop();
        }
        // A second start on the same folder reloads norvemex.db, so the property, bob's rental and
        // dave's trust all survive.
        try (StandIn server = StandIn.start(folder, null)) {
            server.await("Loaded 1 properties.").await("Loaded 1 trust relationship(s).");
            server.send("bob /myrentals").await("[bob] [NorveMex] Villa - expires");
            server.send("carl /rent Villa").await("Villa is already rented.");
            server.send("dave place 1 64 1").await("place at 1 64 1 allowed");
            server.stop();
        }
    }

    @Test
    void warnsWithoutVaultAndRefusesRentingWhenVaultIsRequired() throws Exception {
        try (StandIn server = StandIn.start(folder, null, "--no-vault")) {
            server.await("Vault economy provider not found. Players will not be able to rent properties");
            server.send(StandIn.VILLA).await("Property Villa created.");
            // Vault is required by default, so the rent is refused and the property stays
            // available.
            server.send("bob /rent Villa").await("No economy plugin is available");
            server.send("admin /rentadmin info Villa").await("Status: Available");
            server.stop();
        }
    }
}
