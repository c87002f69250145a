package com.evdera.admintool.Controller;

import com.evdera.admintool.Model.CustomEvent;
import com.evdera.admintool.Model.DialogUtils;
import com.evdera.admintool.Model.EventBus;
import com.evdera.admintool.Model.RestartServiceState;
import com.evdera.admintool.Model.StatusItem;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;

/**
 * The StepButtonController class is part of the Administration Tool. It is responsible for handling the interactions
 * with step buttons, managing their states, and displaying dialogs for the different steps of the full restart process.
 * <p>
 * Methods:
 * - initialize(): Initializes the controller, adds event handlers, and sets up UI components.
 * - initializeButtons(int state, StatusItem statusItem): Initializes the buttons for different steps based on their states.
 * - showProgressDialog(String fxmlFile, String title): Displays a modal dialog for the specified step.
 * - handleStateChange(CustomEvent customEvent): Event handler for handling state change events.
 * - changeState(int state, StatusItem statusItem): Updates the button states based on the current state.
 */
public class StepButtonController {
    @FXML
    private Button cancelButton;
    @FXML
    private VBox buttonList;
    /**
     * LinkedHashMap keeps insertion order, so forEach visits steps 1 to 9 in order. That order is
     * the order the buttons appear in buttonList.
     */
    private final Map<Integer, StatusItem> stateMap;

    public StepButtonController() {
        stateMap = new LinkedHashMap<>();
    }

    @FXML
    private void initialize() {
        EventBus.getInstance().addEventHandler(CustomEvent.RESET_SERVICE_STATE_CHANGE, this::handleStateChange);

        stateMap.put(1, new StatusItem("View/Modal/stop-wms-modal-view.fxml", "Step 1", new Button("1. Stop WMS")));
        stateMap.put(2, new StatusItem("View/Modal/turn-off-station-modal-view.fxml", "Step 2", new Button("2. Turn Off Stations")));
        stateMap.put(3, new StatusItem("View/Modal/stop-botservice-modal-view.fxml", "Step 3", new Button("3. Stop Bot Service")));
        stateMap.put(4, new StatusItem("View/Modal/add-platforms-modal-view.fxml", "Step 4", new Button("4. Add Platforms to Storage")));
        stateMap.put(5, new StatusItem("View/Modal/start-botservice-modal-view.fxml", "Step 5", new Button("5. Start Bot Service")));
        stateMap.put(6, new StatusItem("View/Modal/mm-modal-view.fxml", "Step 6", new Button("6. Use MM/Return Platforms to Storage")));
        stateMap.put(7, new StatusItem("View/Modal/restart-botservice-modal-view.fxml", "Step 7", new Button("7. Restart Bot Service")));
        stateMap.put(8, new StatusItem("View/Modal/start-wms-modal-view.fxml", "Step 8", new Button("8. Start WMS")));
        stateMap.put(9, new StatusItem("View/Modal/change-mode-modal-view.fxml", "Step 9", new Button("9. Switch to Production Mode")));

        // Adds the buttons in step order and enables only the one that matches the current restart
        // state.
        stateMap.forEach(this::initializeButtons);

        // Added after the step buttons so it sits last. It is not in stateMap, so state changes
        // never disable it.
        cancelButton = new Button("Cancel");
        cancelButton.getStyleClass().add("cancel-button");
        cancelButton.setOnAction(e -> {
            try {
                showProgressDialog("View/Modal/cancel-reset-modal-view.fxml", "Cancel Reset");
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        });
        buttonList.getChildren().add(cancelButton);
    }

    private void initializeButtons(int state, StatusItem statusItem) {
        Button button = statusItem.getButton();
        button.getStyleClass().add("step-list-button");
        buttonList.getChildren().add(button);

        // Only the current step is clickable. If the current state matches none of 1 to 9, every
        // step button stays disabled.
        if (state != RestartServiceState.getCurrentState()) {
            button.setDisable(true);
        }

        // Step 1 sets the full-restart flag before its dialog opens, marking the start of a full
        // restart.
        if (state == 1) {
            button.setOnAction(e -> {
                try {
                    RestartServiceState.setFullRestartFlag(true);
                    showProgressDialog(statusItem.getFxmlFile(), statusItem.getTitle());
                } catch (IOException ex) {
                    throw new RuntimeException(ex);
                }
            });
        } else {
            button.setOnAction(e -> {
                try {
                    showProgressDialog(statusItem.getFxmlFile(), statusItem.getTitle());
                } catch (IOException ex) {
                    throw new RuntimeException(ex);
                }
            });
        }
    }

    private void showProgressDialog(String fxmlFile, String title) throws IOException {
        DialogUtils.showCustomDialog(fxmlFile, title);
    }

    /**
     * The event payload is ignored. The current state is read again from RestartServiceState.
     */
    private void handleStateChange(CustomEvent customEvent) {
        stateMap.forEach(this::changeState);
    }

    private void changeState(int state, StatusItem statusItem) {
        Button button = statusItem.getButton();

        if (state != RestartServiceState.getCurrentState()) {
            button.setDisable(true);
        } else {
            button.setDisable(false);
        }
    }
}
