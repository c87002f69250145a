/*
 * Checks four Operations pages against the server's seeded state: turning a station group off,
 * pausing and restarting a station group, switching to maintenance mode and back, and adding pods
 * once both services are stopped. Each test waits for a page's data to load before it acts. For
 * the pod test, the services are stopped by POSTs sent directly through NetworkHelper, not through
 * the tool's own pages.
 */
package com.evdera.admintool;

import com.evdera.admintool.Model.StationStatus;
import com.evdera.admintool.Network.NetworkHelper;


import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StationsAndModesTest extends ToolTest {

    @Test
    void turningAGroupOffMovesItToTheTurnOnChoice() throws Exception {
        openOperation("Update Stations");
        // The choice box is looked up once; its items list is read live in the waits below.
        ChoiceBox<?> turnOn = robot.lookup("#stationOnChoiceBox").queryAs(ChoiceBox.class);
        // Group 3 is expected among the turn-on choices from the start, so seeing it shows the
        // lists have loaded.
        waitUntil(() -> turnOn.getItems().contains("Picking Group: 3"));
        robot.clickOn("#stationOffChoiceBox").clickOn("Picking Group: 2");
        robot.clickOn("Turn Off");
        // Once group 2 is off, it must move into the turn-on choices.
        waitUntil(() -> turnOn.getItems().contains("Picking Group: 2"));
        waitUntil(() -> "101, 201".equals(text("#stationLabel")));
    }

    @Test
    void pauseOrderPauseAndStartShowInTheTable() throws Exception {
        openOperation("Station Operations");
        @SuppressWarnings("unchecked")
        TableView<StationStatus> table = robot.lookup("#stationStatusTable").queryAs(TableView.class);
        // Four station groups are expected in the seeded table.
        waitUntil(() -> table.getItems().size() == 4);

        runOnFirstGroup("Pause");
        waitUntil(() -> "STOP".equals(table.getItems().get(0).getStatus()));
        // Only the selected first group changes; the second stays RUNNING.
        assertEquals("RUNNING", table.getItems().get(1).getStatus());
        runOnFirstGroup("Order Pause");
        // Order Pause changes orderStatus, a field kept apart from status.
        waitUntil(() -> "STOP".equals(table.getItems().get(0).getOrderStatus()));
        runOnFirstGroup("Start");
        // Start must bring both fields back to RUNNING.
        waitUntil(() -> "RUNNING".equals(table.getItems().get(0).getStatus())
                && "RUNNING".equals(table.getItems().get(0).getOrderStatus()));
    }

    /** Selects the first group, runs the action, confirms it and closes the result. */
    private static void runOnFirstGroup(String action) {
        // Clicks the first row cell found, which the table checks above read as item 0.
        robot.clickOn(robot.lookup(".table-row-cell").nth(0).queryAs(javafx.scene.Node.class));
        // The first OK confirms the action; the next one dismisses the result dialog.
        robot.clickOn(action).clickOn("OK");
        robot.clickOn("OK");
    }

    @Test
    void changeModeSwitchesToMaintenanceAndBack() throws Exception {
        openOperation("Change Modes");
        // The mode starts out as production, so the first click turns maintenance on.
        waitUntil(() -> "production".equals(text("#currentModeLabel")));
        robot.clickOn("#changeModeButton");
        waitUntil(() -> "maintenance".equals(text("#currentModeLabel")));
        robot.clickOn("#changeModeButton");
        waitUntil(() -> "production".equals(text("#currentModeLabel")));
        // The page prefixes the server's status message with "Status Message: ".
        assertEquals("Status Message: Maintenance mode is off", text("#statusLabel"));
    }

    @Test
    void addPodsWaitsForBothServicesToStop() throws Exception {
        openOperation("Add Pods to Storage");
        Label warning = robot.lookup("#warningLabel").queryAs(Label.class);
        // While the services run, the button is disabled and the warning is shown.
        assertTrue(robot.lookup("#addPodsButton").query().isDisabled());
        assertTrue(warning.isVisible());

        // Stopped as the Restart Services page stops them.
        NetworkHelper.makePostRequest("local/wms/stop", "{}");
        NetworkHelper.makePostRequest("local/botservice/stop", "{}");
        // Leaving and reopening the page makes it read the services' state again.
        robot.clickOn("Back").clickOn("Add Pods to Storage");
        waitUntil(() -> !robot.lookup("#addPodsButton").query().isDisabled());
        assertFalse(robot.lookup("#warningLabel").query().isVisible());
        // OK confirms adding the pods.
        robot.clickOn("#addPodsButton").clickOn("OK");
        waitUntil(() -> robot.lookup("#successLabel").query().isVisible());
        assertEquals("Pods added successfully! Please restart botservice to confirm changes.", text("#successLabel"));
    }
}
