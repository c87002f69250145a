/*
 * Drives a menu of operation buttons. After FXML injection, initialize wires the search field to a
 * filter. It also queues a pass on the JavaFX application thread that ties each button's layout
 * space to its visibility, shows or hides each button by feature flag, and removes hidden nodes
 * from the tile pane. Typing then hides and shows the remaining buttons by their label text. Each
 * button handler swaps the main window's centre content to one FXML view through AdminTool and
 * publishes a page-name navigation event on the shared EventBus singleton.
 */
package com.evdera.admintool.Controller;

import com.evdera.admintool.AdminTool;
import com.evdera.admintool.Model.CustomEvent;
import com.evdera.admintool.Model.EventBus;
import com.evdera.admintool.Utility.FeatureConfig;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.TilePane;

public class OperationController extends BasicController {

    @FXML
    private TextField searchField;

    @FXML
    private TilePane buttonTilePane;

    @FXML
    private Button recallHoldButton;

    @FXML
    private Button adjustOrdersButton;

    @FXML
    private Button updateStationsButton;

    @FXML
    private Button pauseUnpauseStationButton;

    @FXML
    private Button changeModesButton;

    @FXML
    private Button clearReplenTasksButton;

    @FXML
    private Button addPodsToStorageButton;

    @FXML
    private Button createUserButton;

    @FXML
    private Button auditInventoryButton;

    @FXML
    private Button sessionManagerButton;

    @FXML
    private Button manageRobotsButton;

    @FXML
    private void initialize() {
        // The listener receives the full new text, so every keystroke filters against the query as
        // a whole rather than narrowing the previous result, and deleting characters brings
        // buttons back.
        searchField.textProperty().addListener((observable, oldValue, newValue) -> filterButtons(newValue));
        fetchFeatureFlags();
    }

    private void fetchFeatureFlags() {
        // runLater queues the work for a later turn of the JavaFX application thread, so it runs
        // after initialize has returned rather than during FXML loading.
        Platform.runLater(() -> {
            // Bind `managedProperty` to `visibleProperty` for proper layout handling
            recallHoldButton.managedProperty().bind(recallHoldButton.visibleProperty());
            // Binding before any setVisible call means a button hidden by its flag also gives up
            // its tile slot at once.
            adjustOrdersButton.managedProperty().bind(adjustOrdersButton.visibleProperty());
            updateStationsButton.managedProperty().bind(updateStationsButton.visibleProperty());
            changeModesButton.managedProperty().bind(changeModesButton.visibleProperty());
            clearReplenTasksButton.managedProperty().bind(clearReplenTasksButton.visibleProperty());
            addPodsToStorageButton.managedProperty().bind(addPodsToStorageButton.visibleProperty());
            createUserButton.managedProperty().bind(createUserButton.visibleProperty());
            pauseUnpauseStationButton.managedProperty().bind(pauseUnpauseStationButton.visibleProperty());
            auditInventoryButton.managedProperty().bind(auditInventoryButton.visibleProperty());
            sessionManagerButton.managedProperty().bind(sessionManagerButton.visibleProperty());
            manageRobotsButton.managedProperty().bind(manageRobotsButton.visibleProperty());

            // Toggle visibility based on feature flags
            recallHoldButton.setVisible(FeatureConfig.isEnabled("recallHold"));
            adjustOrdersButton.setVisible(FeatureConfig.isEnabled("adjustOrders"));
            updateStationsButton.setVisible(FeatureConfig.isEnabled("updateStations"));
            changeModesButton.setVisible(FeatureConfig.isEnabled("changeModes"));
            clearReplenTasksButton.setVisible(FeatureConfig.isEnabled("clearReplenTasks"));
            addPodsToStorageButton.setVisible(FeatureConfig.isEnabled("addPodsToStorage"));
            createUserButton.setVisible(FeatureConfig.isEnabled("createUser"));
            pauseUnpauseStationButton.setVisible(FeatureConfig.isEnabled("pauseUnpauseStation"));
            auditInventoryButton.setVisible(FeatureConfig.isEnabled("auditInventory"));
            // Flag keys need not match field or handler names: this button follows the
            // "sessionManagement" key, and the robots button follows "modifyRobotState".
            sessionManagerButton.setVisible(FeatureConfig.isEnabled("sessionManagement"));
            manageRobotsButton.setVisible(FeatureConfig.isEnabled("modifyRobotState"));
            // A button the flags hide leaves the pane, so the search cannot show it again.
            buttonTilePane.getChildren().removeIf(node -> !node.isVisible());
        });
    }

    /**
     * Matching is a case-insensitive substring test on the button text, so a query "POD" keeps a
     * button whose label contains "pods". An empty query matches every button the flags left in the
     * pane. Only Button children are touched; any other node in the pane is left as it is.
     */
    private void filterButtons(String query) {
        buttonTilePane.getChildren().forEach(node -> {
            if (node instanceof Button) {
                Button button = (Button) node;
                String buttonText = button.getText().toLowerCase();
                // Visibility is recomputed for every Button on each call, so a button hidden by an
                // earlier query reappears as soon as the query matches again.
                button.setVisible(buttonText.contains(query.toLowerCase()));
                // A bound managed property already follows visibility and cannot be set
                if (!button.managedProperty().isBound()) {
                    // This is reached only for a Button whose managed property is unbound, such as
                    // one not among the eleven fields; those eleven are bound once the flag pass
                    // has run.
                    button.setManaged(buttonText.contains(query.toLowerCase()));
                }
            }
        });
    }

    @FXML
    protected void adjustOrders() {
        // The view is requested before the event fires, so listeners see the page label after the
        // centre content has been asked to change.
        AdminTool.loadCenterContent("View/order-adjustment-view.fxml");
        // The page label is a display string such as "Orders", which is not the FXML file name;
        // each handler pairs one view path with one label.
        fireEvent("Orders");
    }

    @FXML
    protected void updateStations() {
        AdminTool.loadCenterContent("View/update-stations-view.fxml");
        fireEvent("Stations");
    }

    @FXML
    protected void changeModes() {
        AdminTool.loadCenterContent("View/change-mode-view.fxml");
        fireEvent("Change Modes");
    }

    @FXML
    protected void clearReplenTasks() {
        AdminTool.loadCenterContent("View/clear-replen-view.fxml");
        fireEvent("Replen Tasks");
    }

    @FXML
    protected void addPodsToStorage() {
        AdminTool.loadCenterContent("View/add-pods-view.fxml");
        fireEvent("Add Pods");
    }

    @FXML
    protected void createUser() {
        AdminTool.loadCenterContent("View/user-management-view.fxml");
        fireEvent("Users");
    }

    @FXML
    protected void recallHold() {
        AdminTool.loadCenterContent("View/recall-hold-view.fxml");
        fireEvent("Recall Hold");
    }

    @FXML
    protected void pauseUnpauseStation() {
        AdminTool.loadCenterContent("View/pause-unpause-station-view.fxml");
        fireEvent("Station Operations");
    }

    @FXML
    protected void auditInventory() {
        AdminTool.loadCenterContent("View/inventory-audit-view.fxml");
        fireEvent("Audit Inventory");
    }

    @FXML
    protected void sessionManager() {
        AdminTool.loadCenterContent("View/session-manager-view.fxml");
        fireEvent("Session Manager");
    }

    @FXML
    protected void modifyRobotState() {
        AdminTool.loadCenterContent("View/robot-management-view.fxml");
        fireEvent("Robot Manager");
    }

    /**
     * Every handler routes through here, so all navigation events share the NAV_PAGE_UPDATE type
     * and differ only in the label passed as their payload.
     */
    private void fireEvent(String newPage) {
        EventBus.getInstance().fireEvent(CustomEvent.NAV_PAGE_UPDATE, newPage);
    }
}
