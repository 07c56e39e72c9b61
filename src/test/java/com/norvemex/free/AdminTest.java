/*
 * Runs the admin features end to end on a server started through StandIn. Each test sends scripted
 * lines and waits for the expected chat or log text. Each line names a player and an action, such
 * as op, hold, left or right with block coordinates, or a command. Each test gets a fresh
 * temporary folder, so no plugin data carries over between tests.
 */
package com.norvemex.free;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The iron-shovel selection and /rentadmin. */
class AdminTest {

    /**
     * JUnit creates a new directory for each test, and the plugin data folder lives under it.
     */
    @TempDir
    Path folder;

    @Test
    void ironShovelSetsCornersForAdminsOnly() throws Exception {
        try (StandIn server = StandIn.start(folder, null)) {
            // bob lacks norvemex.admin, and admin holds stone for the first left-click, so neither
            // click sets corner 1. create Half then finds only corner 2 and asks for both corners.
            server.send("""
                    op admin
                    bob hold IRON_SHOVEL
                    bob left 1 2 3
                    admin hold STONE
                    admin left 1 2 3
                    admin hold IRON_SHOVEL
                    admin right 4 5 6
                    admin /rentadmin create Half
                    """).await("[admin] [NorveMex] Corner 2 set to 4, 5, 6.").await("Select both corners");
            server.send("admin left 1 2 3").await("[admin] [NorveMex] Corner 1 set to 1, 2, 3.");
            String out = server.stop();
            assertFalse(out.contains("[bob] [NorveMex] Corner"), out);
            // indexOf equal to lastIndexOf means Corner 1 set appears exactly once, from the later
            // click.
            assertEquals(out.indexOf("Corner 1 set"), out.lastIndexOf("Corner 1 set"), out);
        }
    }

    @Test
    void createRefusesDuplicatesOverlapsBadValuesAndTheSixthProperty() throws Exception {
        try (StandIn server = StandIn.start(folder, null)) {
            server.send(StandIn.VILLA).await("Property Villa created.");
            // Corners 5 to 20 cut into Villa's box of 0 to 10, so the overlap check names Villa.
            server.send("""
                    admin left 5 60 5
                    admin right 20 70 20
                    admin /rentadmin create Other
                    """).await("That region overlaps the property Villa.");
            // Lower-case villa is refused too, so the duplicate check ignores case.
            server.send("admin /rentadmin create villa").await("A property named villa already exists.");
            server.send("admin /rentadmin create Shop CASTLE").await("CASTLE is not a property type.");
            server.send("admin /rentadmin create Shop SHOP cheap").await("cheap is not a valid number.");
            // Villa plus P1 to P4 makes five properties, so P5 hits the limit of five. The boxes
            // sit 100 blocks apart so none of them overlap.
            for (int i = 1; i <= 5; i++) {
                server.send("admin left " + i * 100 + " 60 0\nadmin right " + (i * 100 + 5) + " 70 5\n"
                        + "admin /rentadmin create P" + i);
                server.await(i < 5 ? "Property P" + i + " created." : "Free Version Limit Reached: Maximum 5 rental properties allowed.");
            }
            // Names sort ignoring case, so P1 comes before Villa in slot 0, shown with the default
            // price 100.00 and 7 days.
            server.send("admin /rentals").await("slot 0: LIME_WOOL P1 | Type: HOUSE | Price: 100.00 | Duration: 7 days");
            server.stop();
        }
    }

    @Test
    void deleteAndSettersChangeTheProperty() throws Exception {
        try (StandIn server = StandIn.start(folder, null)) {
            server.send(StandIn.VILLA).await("Property Villa created.");
            // villa resolves to the stored name Villa, and 75.5 is shown as 75.50.
            server.send("admin /rentadmin setprice villa 75.5").await("Price of Villa set to 75.50.");
            server.send("admin /rentadmin setduration Villa 3").await("Duration of Villa set to 3 days.");
            server.send("admin /rentadmin settype Villa shop").await("Type of Villa set to SHOP.");
            server.send("admin /rentadmin setduration Villa long").await("long is not a valid number.");
            server.send("admin /rentadmin settype Villa castle").await("castle is not a property type.");
            server.send("admin /rentadmin setprice Nowhere 5").await("No property named Nowhere.");
            // info shows all three updates together.
            server.send("admin /rentadmin info Villa").await("Type: SHOP Price: 75.50 Duration: 3 days");
            server.send("admin /rentadmin delete Villa").await("Property Villa deleted.");
            server.send("admin /rentadmin info Villa").await("No property named Villa.");
            server.send("admin /rentadmin").await("/rentadmin create <name> [type] [price] [days]");
            server.stop();
        }
    }

    @Test
    void infoShowsTenantAndExpiryOfARentedProperty() throws Exception {
        try (StandIn server = StandIn.start(folder, null)) {
            server.send(StandIn.VILLA).await("Property Villa created.");
            server.send("admin /rentadmin info Villa").await("Status: Available").await("Region: (0, 60, 0) → (10, 70, 10) in world");
            server.send("money bob 100\nbob /rent Villa").await("You rented Villa");
            // Seven days less the moment since renting shows as 6d 23h.
            server.send("admin /rentadmin info Villa").await("Status: Rented").await("Tenant: bob until ").await("(time left: 6d 23h)");
            server.stop();
        }
    }

    @Test
    void reloadReadsEditedMessagesAndNonAdminsAreRefused() throws Exception {
        try (StandIn server = StandIn.start(folder, null)) {
            // bob has no op, so even reload is refused.
            server.send("op admin\nbob /rentadmin reload").await("[bob] [NorveMex] You don't have permission to do that.");
            Path messages = folder.resolve("plugins/NorveMexFree/messages.yml");
            // The edited file takes effect only after reload. From then on, the refusal text is
            // the edited one, even for create.
            Files.writeString(messages, Files.readString(messages).replace("You don't have permission", "Nope, no permission"));
            server.send("admin /rentadmin reload").await("config.yml and messages.yml reloaded.");
            server.send("bob /rentadmin create X").await("[bob] [NorveMex] Nope, no permission to do that.");
            server.stop();
        }
    }
}
