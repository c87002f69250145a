/*
 * Checks the Operations page for the operator role: buttons its feature flags hide stay hidden,
 * and the search field narrows the visible buttons to those that match.
 */
package com.evdera.admintool;

import javafx.scene.Node;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OperationsTest extends ToolTest {

    /**
     * False both when no node matches and when the node exists but is hidden.
     */
    private static boolean shown(String query) {
        return robot.lookup(query).tryQuery().map(Node::isVisible).orElse(false);
    }

    @Test
    void buttonsFollowTheFlagsAndTheSearch() throws Exception {
        openPage("operator", "operator123", "Operations");
        // Waits for the flags to take effect before any button is checked.
        waitUntil(() -> !shown("#changeModesButton"));
        assertFalse(shown("#addPodsToStorageButton"));
        assertTrue(shown("#adjustOrdersButton"));

        type("#searchField", "station");
        // A search for "station" must show both station buttons and hide the unrelated ones.
        assertTrue(shown("#updateStationsButton"));
        assertTrue(shown("#pauseUnpauseStationButton"));
        assertFalse(shown("#adjustOrdersButton"));
        assertFalse(shown("#recallHoldButton"));
        // A search never brings back a button the role's flags hide.
        type("#searchField", "mode");
        assertFalse(shown("#changeModesButton"));
    }
}
