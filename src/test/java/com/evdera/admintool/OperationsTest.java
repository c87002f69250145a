package com.evdera.admintool;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OperationsTest extends ToolTest {

    private static boolean shown(String query) {
        return robot.lookup(query).query().isVisible();
    }

    @Test
    void buttonsFollowTheFlagsAndTheSearch() throws Exception {
        openPage("operator", "operator123", "Operations");
        waitUntil(() -> !shown("#changeModesButton"));
        assertFalse(shown("#addPodsToStorageButton"));
        assertTrue(shown("#adjustOrdersButton"));

        type("#searchField", "station");
        assertTrue(shown("#updateStationsButton"));
        assertTrue(shown("#pauseUnpauseStationButton"));
        assertFalse(shown("#adjustOrdersButton"));
        assertFalse(shown("#recallHoldButton"));
    }
}
