package com.norvemex.free;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Region protection and the browse GUI. */
class ProtectionAndGuiTest {

    /**
     * A new empty folder per test, so the server's config and database start blank each time.
     */
    @TempDir
    Path folder;

    @Test
    void onlyTenantTrustedAndAdminBuildInsideARegion() throws Exception {
        try (StandIn server = StandIn.start(folder, null)) {
            server.send(StandIn.VILLA).await("Property Villa created.");
            // Nobody has rented Villa yet, and carl still may not break at 1 63 1, which lies
            // inside the 0 60 0 to 10 70 10 selection.
            server.send("carl break 1 63 1").await("[carl] [NorveMex] You can't build in Villa.").await("break at 1 63 1 cancelled");
            server.send("money bob 100\nbob /rent Villa").await("You rented Villa");
            // carl's place at 10 70 10 sits on the selection's far corner and is cancelled. carl's
            // break at 11 63 1 is one block past x = 10 and is allowed. bob builds as tenant, and
            // admin builds because it was opped in VILLA.
            server.send("""
                    carl place 10 70 10
                    carl break 11 63 1
                    bob break 1 63 1
                    admin place 2 64 2
                    """).await("place at 10 70 10 cancelled").await("break at 11 63 1 allowed")
                    .await("break at 1 63 1 allowed").await("place at 2 64 2 allowed");
            server.send("bob /trust Villa carl").await("carl may now build in Villa.");
            // This is the place at 10 70 10 that was cancelled before. Trusting carl is the only
            // step in between.
            server.send("carl place 10 70 10").await("place at 10 70 10 allowed");
            server.stop();
        }
    }

    @Test
    void browseGuiListsPropertiesAndAClickRentsOne() throws Exception {
        try (StandIn server = StandIn.start(folder, null)) {
            server.send(StandIn.VILLA).await("Property Villa created.");
            server.send("""
                    admin left 20 60 0
                    admin right 25 70 5
                    admin /rentadmin create Apartment APARTMENT 20 3
                    """).await("Property Apartment created.");
            // The 36-slot inventory shows Apartment, created second, in slot 0 and Villa in slot
            // 1. LIME_WOOL marks an available property.
            server.send("bob /rentals").await("opened inventory \"» NorveMex «\" (36 slots)")
                    .await("slot 0: LIME_WOOL Apartment | Type: APARTMENT | Price: 20.00 | Duration: 3 days | Status: Available"
                            + " | Region: (20, 60, 0) → (25, 70, 5) in world")
                    .await("slot 1: LIME_WOOL Villa | Type: HOUSE | Price: 50.00");
            // Slot 5 holds no listing. The click is cancelled, and the final assertFalse shows it
            // rented nothing.
            server.send("bob click 5").await("click cancelled");
            // bob is given 100 first, enough for Villa's 50.00. /rent with no name opens the same
            // listing.
            server.send("money bob 100\nbob /rent").await("slot 1: LIME_WOOL Villa");
            server.send("bob click 1").await("click cancelled").await("[bob] closed inventory")
                    .await("You rented Villa for 7 days for 50.00.");
            // Once rented, Villa's slot turns RED_WOOL with status Rented.
            server.send("bob /rentals").await("slot 1: RED_WOOL Villa | Type: HOUSE | Price: 50.00 | Duration: 7 days | Status: Rented");
            String out = server.stop();
            assertFalse(out.contains("You rented Apartment"), out);
        }
    }
}
