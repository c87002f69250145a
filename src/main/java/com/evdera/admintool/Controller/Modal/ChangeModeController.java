package com.evdera.admintool.Controller.Modal;

import com.google.gson.JsonObject;
import com.evdera.admintool.Controller.BasicController;
import com.evdera.admintool.Model.CustomEvent;
import com.evdera.admintool.Model.EventBus;
import com.evdera.admintool.Model.RestartServiceState;

import java.io.IOException;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.stage.Stage;

// Controller responsible for managing the "Change Mode" modal dialog
// It handles triggering the backend mode change and manages UI state (loading, success, error)
public class ChangeModeController extends BasicController {
    // UI component references bound to the FXML file
    @FXML private ProgressIndicator progressIndicator;
    @FXML private Button closeButton;
    @FXML private Button changeModeButton;
    @FXML private Label apiFailLabel;

    // Called automatically after FXML is loaded
    @FXML
    private void initialize() {
        // Set progressIndicator to indeterminate mode
        // Hide UI elements not needed initially
        progressIndicator.setProgress(-1);
        progressIndicator.setVisible(false);
        apiFailLabel.setVisible(false);
    }

    // Called when the "Change Mode" button is clicked
    // Makes an API call in a background thread and handles the result
    @FXML
    protected void changeMode() {
        // The blocking fetch runs off the FX thread, and the result branch is posted back with
        // runLater.
        // Show loading indicator and hide input buttons
        progressIndicator.setVisible(true);
        changeModeButton.setVisible(false);
        closeButton.setVisible(false);
        new Thread(() -> {
            try {
                // Call backend API to change mode
                JsonObject jsonObject = fetchData("local/maintenanceoff");
                // false means maintenance mode was switched off, and any other value is treated as
                // the mode change failing.
                Boolean isMaintenanceMode = jsonObject.get("isMaintenanceMode").getAsBoolean();

                Platform.runLater(() -> {
                    if(!isMaintenanceMode){
                        // This order runs the state update, then notifies listeners, then closes
                        // the dialog.
                        updateNextState();
                        fireModeChange();
                        closeDialog();
                    } else{
                        // Mode change failed based on API response
                        RestartServiceState.modeChangeFail();
                        progressIndicator.setVisible(false);
                        // Only Close comes back after a failure. Change Mode stays hidden, so the
                        // change cannot be retried from this dialog.
                        closeButton.setVisible(true);
                        apiFailLabel.setVisible(true);
                    }
                });

            } catch (IOException ex) {
                Platform.runLater(() -> {
                    // Handle network/API error and log stack trace
                    RestartServiceState.modeChangeFail();
                    progressIndicator.setVisible(false);
                    closeButton.setVisible(true);
                    apiFailLabel.setVisible(true);
                    ex.printStackTrace();
                });
            }
        }).start(); // Start background thread
    }

    // Closes the modal dialog
    @FXML
    private void closeDialog() {
        Stage stage = (Stage) closeButton.getScene().getWindow();
        stage.close();
    }

    // Notifies the application that a mode change has occurred
    // Triggers event bus notification to update UI or state
    @FXML
    private void fireModeChange() {
        // The message text is fixed regardless of the reply.
        EventBus.getInstance().fireEvent(CustomEvent.MODE_CHANGE_COMPLETION, "Mode changed to Production");
    }
}
