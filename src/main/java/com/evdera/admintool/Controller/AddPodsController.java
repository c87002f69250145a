/*
 * Gates adding pods to storage on both services being stopped, then posts the add request after
 * the user confirms. On load a worker thread queries the bot service and WMS status endpoints, and
 * the button is enabled only when neither reports any PIDs; until then the warning stays visible.
 * The add action runs the POST on a worker thread and posts each UI change back to the FX thread.
 * It swaps the button for the spinner while the request is in flight, then restores the button
 * with a success or failure label.
 */
package com.evdera.admintool.Controller;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evdera.admintool.AdminTool;
import com.evdera.admintool.Model.CustomEvent;
import com.evdera.admintool.Model.EventBus;

import java.io.IOException;
import java.util.Optional;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;

public class AddPodsController extends BasicController {

    @FXML
    private ProgressIndicator progressIndicator;
    @FXML
    private Button addPodsButton;
    @FXML
    private Label warningLabel;
    @FXML
    private Label successLabel;

    /**
     * Both flags start false and are only ever set to true, either by a status check that finds
     * PIDs or by a failed check.
     */
    private boolean isBotServiceRunning = false;
    private boolean isWmsRunning = false;

    @FXML
    private void initialize() {
        // A negative progress value makes the indicator spin indefinitely, since the request
        // duration is unknown.
        progressIndicator.setProgress(-1.0);
        progressIndicator.setVisible(false);

        successLabel.setVisible(false);
        warningLabel.setText("Please try again after stopping WMS and Bot Service.");
        // Starts disabled and warned so the button cannot be used before the status check
        // finishes; the worker enables it only when both flags remain false.
        addPodsButton.setDisable(true);

        warningLabel.setVisible(true);

        new Thread(() -> {
            handleLoadup();
            Platform.runLater(() -> {
                if (!isBotServiceRunning && !isWmsRunning) {
                    addPodsButton.setDisable(false);
                    warningLabel.setVisible(false);
                }
            });
        }).start();
    }

    @FXML
    protected void addPodsToStorage() {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("Confirm Action");
        alert.setHeaderText("Add Pods to Storage");
        alert.setContentText("Are you sure you want to add the pods to the storage area?");

        Optional<ButtonType> result = alert.showAndWait();
        // Closing the dialog or choosing Cancel gives an empty result or a different button, so no
        // request is sent.
        if (result.isPresent() && result.get() == ButtonType.OK) {
            new Thread(() -> {
                try {
                    Platform.runLater(() -> {
                        progressIndicator.setVisible(true);
                        addPodsButton.setVisible(false);
                    });
                    JsonObject jsonObject = fetchPostData("local/addPlatform");
                    if (jsonObject.has("status")) {
                        int status = jsonObject.get("status").getAsInt();
                        // Only status 1 counts as success; any other value shows the failure
                        // message.
                        if (status == 1) {
                            Platform.runLater(() -> {
                                progressIndicator.setVisible(false);
                                successLabel
                                        .setText("Pods added successfully! Please restart botservice to confirm changes.");
                                successLabel.setVisible(true);
                                addPodsButton.setVisible(true);
                            });
                        } else {
                            Platform.runLater(() -> {
                                progressIndicator.setVisible(false);
                                warningLabel.setText("Failed to add pods. Please try again.");
                                warningLabel.setVisible(true);
                                addPodsButton.setVisible(true);
                            });
                        }
                    }

                } catch (IOException ex) {
                    // A connection failure puts the button back so the user can retry.
                    Platform.runLater(() -> {
                        progressIndicator.setVisible(false);
                        warningLabel.setText("Error: Could not connect to server.");
                        warningLabel.setVisible(true);
                        addPodsButton.setVisible(true);
                    });
                    ex.printStackTrace();
                }
            }).start();
        }
    }

    /**
     * Runs on the worker thread. The flags written here are read in the runLater queued after this
     * returns. If either request throws IOException, both flags are set, as neither service is
     * confirmed stopped.
     */
    private void handleLoadup() {
        try {

            JsonObject botServiceJsonObject = fetchData("local/status/botservice");
            JsonArray botPIDs = botServiceJsonObject.getAsJsonArray("PIDs");

            JsonObject wmsJsonObject = fetchData("local/status/wms");
            JsonArray wmsPIDs = wmsJsonObject.getAsJsonArray("PIDs");

            if (!botPIDs.isEmpty()) {
                isBotServiceRunning = true;
            }

            if (!wmsPIDs.isEmpty()) {
                isWmsRunning = true;
            }

        } catch (IOException ex) {
            isBotServiceRunning = isWmsRunning = true;
            ex.printStackTrace();
        }
    }

    @FXML
    private void fireEvent() {
        // Tells listeners on the event bus that a bot service API call has completed.
        EventBus.getInstance().fireEvent(CustomEvent.BOT_SERVICE_API_COMPLETION, "API Completed");
    }

    @FXML
    private void backToOperations() {
        // Replaces only the center pane of the main view, then tells listeners the navigation now
        // points at Operations.
        AdminTool.loadCenterContent("View/Context/operations-view.fxml");
        EventBus.getInstance().fireEvent(CustomEvent.NAV_PAGE_UPDATE, "Operations");
    }
}
