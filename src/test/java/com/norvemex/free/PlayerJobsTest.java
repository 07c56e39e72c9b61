/*
 * Exercises the player commands, trust, teleport, tab completion, expiration and config.yml
 * options, on a freshly started server in each test. The second argument to StandIn.start is extra
 * config text. StandIn.sql runs a statement on the plugin database, used here to make inserts or
 * updates fail on purpose. A money line with an amount sets that player's balance, and one without
 * an amount prints it.
 */
package com.norvemex.free;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The player commands, expiration and the config.yml settings. */
class PlayerJobsTest {

    @TempDir
    Path folder;

    @Test
    void rentPaysThroughVaultAndRefusesWhatItMust() throws Exception {
        // Each player may rent only one property at a time.
        try (StandIn server = StandIn.start(folder, "max-properties-per-player: 1\n")) {
            server.send(StandIn.VILLA).await("Property Villa created.");
            server.send("admin left 20 60 0\nadmin right 25 70 5\nadmin /rentadmin create Flat").await("Property Flat created.");
            server.send("bob /rent Castle").await("No property named Castle.");
            // money sets the balance rather than adding to it. 49 is below Villa's price of 50.00,
            // and then 170 less 50 leaves 120.00.
            server.send("money bob 49\nbob /rent Villa").await("You need 50.00 to do that.");
            server.send("money bob 170\nbob /rent Villa").await("You rented Villa for 7 days for 50.00.");
            server.send("money bob").await("Balance of bob: 120.00");
            server.send("money carl 100\ncarl /rent Villa").await("Villa is already rented.");
            server.send("bob /rent Flat").await("You already rent as many properties as you may.");
            // The trigger makes the rentals insert fail, and carl's balance stays at 100.00, so a
            // failed rent leaves no charge behind.
            StandIn.sql(folder, "CREATE TRIGGER no_rent BEFORE INSERT ON rentals BEGIN SELECT RAISE(ABORT, 'no'); END");
            server.send("carl /rent Flat").await("[carl] [NorveMex] Something went wrong.");
            server.send("money carl").await("Balance of carl: 100.00");
            StandIn.sql(folder, "DROP TRIGGER no_rent");
            // Three players rent Flat together. split with limit -1 gives one more piece than
            // there are matches, so 2 pieces means exactly one success.
            server.send("money carl 100\nmoney dave 100\nmoney erin 100\ncarl /rent Flat\ndave /rent Flat\nerin /rent Flat\nwait 20");
            assertEquals(2, server.stop().split("You rented Flat", -1).length, "one of three at once rents Flat");
        }
    }

    @Test
    void extendAddsTheDurationForTheTenantOnly() throws Exception {
        try (StandIn server = StandIn.start(folder, null)) {
            server.send(StandIn.VILLA).await("Property Villa created.");
            server.send("money bob 120\nbob /rent Villa").await("You rented Villa");
            // Renting costs 50 and extending another 50, leaving 20. renew is then refused for
            // lack of funds, just as an extension would be.
            server.send("bob /rent extend Villa").await("Your rental of Villa was extended by 7 days.");
            // Seven more days on top of the first seven show as 13d 23h.
            server.send("bob /myrentals").await("(time left: 13d 23h)");
            server.send("bob /rent renew Villa").await("You need 50.00 to do that.");
            server.send("money carl 100\ncarl /rent renew Villa").await("You are not the tenant of Villa.");
            server.send("bob /rent extend").await("Usage: /rent extend <property>");
            server.send("money bob").await("Balance of bob: 20.00");
            // A failed update leaves the balance at 50.00, so the extension charge is not kept.
            StandIn.sql(folder, "CREATE TRIGGER no_extend BEFORE UPDATE ON rentals BEGIN SELECT RAISE(ABORT, 'no'); END");
            server.send("money bob 50\nbob /rent extend Villa").await("[bob] [NorveMex] Something went wrong.");
            server.send("money bob").await("Balance of bob: 50.00");
            server.stop();
        }
    }

    @Test
    void teleportIsForTenantTrustedAndAdmin() throws Exception {
        try (StandIn server = StandIn.start(folder, null)) {
            server.send(StandIn.VILLA).await("Property Villa created.");
            server.send("money bob 100\nbob /rent Villa").await("You rented Villa");
            // The tenant, an admin and a trusted player may teleport, but carl may not. Villa
            // spans 0 to 10, so the centre is 5.5 on x and z.
            server.send("""
                    carl /rent tp Villa
                    bob /rent tp Villa
                    admin /rent tp Villa
                    bob /trust Villa dave
                    dave /rent tp Villa
                    """).await("[carl] [NorveMex] You may not enter that property.")
                    .await("[bob] teleported to world 5.5 64.0 5.5")
                    .await("[admin] teleported to world 5.5 64.0 5.5")
                    .await("[dave] teleported to world 5.5 64.0 5.5");
            server.stop();
        }
        // A spawn point in a world that is not loaded leaves the region's teleport in the region's world.
        StandIn.sql(folder, "UPDATE properties SET world = 'old_world'");
        try (StandIn server = StandIn.start(folder, null)) {
            server.send("bob /rent tp Villa").await("[bob] teleported to world 5.5 64.0 5.5");
            server.stop();
        }
    }

    @Test
    void myRentalsListsActiveRentals() throws Exception {
        try (StandIn server = StandIn.start(folder, null)) {
            server.send(StandIn.VILLA).await("Property Villa created.");
            server.send("bob /myrentals").await("[bob] [NorveMex] You have no active rentals.");
            server.send("money bob 100\nbob /rent Villa").await("You rented Villa");
            // The time left shows 6d 23h because a moment of the seven days has already passed.
            server.send("bob /myrentals").await("[bob] [NorveMex] Your rentals:").await("[bob] [NorveMex] Villa - expires 20")
                    .await("(time left: 6d 23h)");
            server.stop();
        }
    }

    @Test
    void trustAndUntrustForTheTenant() throws Exception {
        try (StandIn server = StandIn.start(folder, null)) {
            server.send(StandIn.VILLA).await("Property Villa created.");
            server.send("money bob 100\nbob /rent Villa").await("You rented Villa");
            // The first trust of dave succeeds and the second is reported as a duplicate. An admin
            // may trust on the tenant's property, and after the untrust, dave's break is
            // cancelled.
            server.send("""
                    carl /rentaltrust Villa dave
                    bob /trust Villa bob
                    bob /rentaltrust Villa
                    bob /trust Villa dave
                    bob /trust Villa dave
                    admin /trust Villa erin
                    dave break 2 63 2
                    bob /rentaluntrust Villa dave
                    bob /untrust Villa dave
                    bob /untrust Villa
                    dave break 3 63 3
                    """).await("[carl] [NorveMex] You are not the tenant of Villa.")
                    .await("You can't trust or untrust yourself.")
                    .await("Usage: /rentaltrust <property> <player>")
                    .await("dave may now build in Villa.")
                    .await("dave is already trusted in Villa.")
                    .await("[admin] [NorveMex] erin may now build in Villa.")
                    .await("break at 2 63 2 allowed")
                    .await("dave may no longer build in Villa.")
                    .await("dave is not trusted in Villa.")
                    .await("Usage: /rentaluntrust <property> <player>")
                    .await("break at 3 63 3 cancelled");
            server.stop();
        }
    }

    @Test
    void tabCompletesCommandsPropertiesPlayersAndTypes() throws Exception {
        try (StandIn server = StandIn.start(folder, null)) {
            server.send(StandIn.VILLA).await("Property Villa created.");
            server.send("money bob 100\nbob /rent Villa").await("You rented Villa");
            // A trailing \s keeps the space, so the last argument is empty and every candidate
            // matches. carl, who rents nothing, gets empty lists for tp and trust. bob is never
            // offered himself, and dave is listed for untrust once he is trusted.
            server.send("""
                    bob tab /rent\s
                    bob tab /rent tp\s
                    carl tab /rent tp\s
                    bob tab /rent ex
                    bob tab /rentaltrust\s
                    carl tab /trust\s
                    bob tab /rentaltrust Villa\s
                    dave hold STONE
                    bob /trust Villa dave
                    bob tab /untrust Villa\s
                    admin tab /rentadmin set
                    admin tab /rentadmin settype Villa\s
                    admin tab /rentadmin create Home a
                    """).await("[bob] completions: extend, tp, Villa")
                    .await("[bob] completions: Villa")
                    .await("[carl] completions: \n")
                    .await("[bob] completions: extend\n")
                    .await("[bob] completions: Villa")
                    .await("[carl] completions: \n")
                    .await("[bob] completions: admin, carl")
                    .await("[bob] completions: dave")
                    .await("[admin] completions: setprice, setduration, settype")
                    .await("[admin] completions: HOUSE, APARTMENT, SHOP, PLOT")
                    .await("[admin] completions: APARTMENT");
            server.stop();
        }
    }

    @Test
    void expiredRentalIsEndedAndThePropertyFreed() throws Exception {
        // A 5-tick check interval and a 0-day duration make the rental expire almost at once.
        // Afterwards the property is free again for carl.
        try (StandIn server = StandIn.start(folder, "expiration-check-interval-ticks: 5\n")) {
            server.send("op admin\nadmin hold IRON_SHOVEL\nadmin left 0 60 0\nadmin right 10 70 10\n"
                    + "admin /rentadmin create Hut HOUSE 10 0").await("Property Hut created.");
            server.send("money bob 100\nbob /rent Hut").await("You rented Hut for 0 days");
            server.await("[NorveMex] Rental expired: property='Hut' tenant='bob'");
            server.send("bob /myrentals\nadmin /rentadmin info Hut").await("You have no active rentals.").await("Status: Available");
            server.send("money carl 100\ncarl /rent Hut").await("[carl] [NorveMex] You rented Hut");
            server.stop();
        }
    }

    @Test
    void withoutVaultRequiredRentingIsFree() throws Exception {
        // With vault.required false and no economy, rent and extend both succeed without a charge.
        try (StandIn server = StandIn.start(folder, "vault:\n  required: false\n", "--no-vault")) {
            server.send(StandIn.VILLA).await("Property Villa created.");
            server.send("bob /rent Villa").await("You rented Villa for 7 days");
            server.send("bob /rent extend Villa").await("Your rental of Villa was extended by 7 days.");
            server.stop();
        }
    }

    @Test
    void overlappingRegionsAllowedWhenConfigured() throws Exception {
        // With overlaps allowed, Annex may share blocks with Villa, which AdminTest shows being
        // refused by default.
        try (StandIn server = StandIn.start(folder, "allow-overlapping-regions: true\n")) {
            server.send(StandIn.VILLA).await("Property Villa created.");
            server.send("admin left 5 60 5\nadmin right 20 70 20\nadmin /rentadmin create Annex").await("Property Annex created.");
            server.stop();
        }
    }

    @Test
    void expirationRunsOnTheMainThreadWhenNotAsync() throws Exception {
        // With async-expiration-check false, the same 1200-tick task is scheduled on the main
        // thread.
        try (StandIn server = StandIn.start(folder, "async-expiration-check: false\n")) {
            server.send("tasks").await("Task of NorveMexFree: sync every 1200 ticks");
            server.stop();
        }
    }

    @Test
    void prefixGuiAndDefaultsComeFromConfig() throws Exception {
        // rows 9 gives a 54-slot chest in the expected output. The configured prefix replaces
        // [NorveMex] everywhere, and Cabin, created without price or days, takes the defaults
        // 12.50 and 2 days.
        try (StandIn server = StandIn.start(folder, """
                prefix: "&7<Rent> "
                gui:
                  rows: 9
                  title: "&aHomes"
                defaults:
                  price: 12.5
                  duration-days: 2
                """)) {
            server.send("op admin\nadmin hold IRON_SHOVEL\nadmin left 0 60 0\nadmin right 10 70 10\n"
                    + "admin /rentadmin create Cabin").await("[admin] <Rent> Property Cabin created.");
            server.send("admin /rentals").await("opened inventory \"Homes\" (54 slots)")
                    .await("Cabin | Type: HOUSE | Price: 12.50 | Duration: 2 days");
            String out = server.stop();
            assertFalse(out.contains("[admin] [NorveMex]"), out);
        }
    }
}
