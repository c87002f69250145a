/*
 * Edits a server-side on/off setting and a list of daily HH:MM times for auto short delivery,
 * shown in a modal dialog. initialize binds the ListView to the shared times list, then loadConfig
 * reads the current state on a worker thread and posts it back with Platform.runLater. Adding and
 * removing times changes only the local list, and nothing reaches the server until handleSubmit
 * posts the whole list. handleToggle asks the server to flip the state and displays the state the
 * server returns. A logout event on the EventBus closes the dialog.
 */
package com.evdera.admintool.Controller.Modal;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evdera.admintool.Controller.BasicController;
import com.evdera.admintool.Model.CustomEvent;
import com.evdera.admintool.Model.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.stage.Stage;

public class AutoShortDeliveryModalController extends BasicController {

    @FXML private DialogPane root;
    @FXML private ToggleButton enabledToggle;
    @FXML private Label toggleStatusLabel;
    @FXML private ListView<String> timesList;
    @FXML private TextField newTimeField;
    @FXML private Label statusLabel;

    /**
     * Backing list for timesList and every handler. It is changed only on the FX thread, either
     * directly in a handler or through runLater. It is re-sorted after each load or add, so
     * zero-padded HH:MM strings end up in time order by plain string order, e.g. "09:30" before
     * "14:00".
     */
    private final ObservableList<String> times = FXCollections.observableArrayList();

    // Initialize the UI controller and subscribe to session termination events.
    @FXML
    private void initialize() {
        timesList.setItems(times);
        loadConfig();

        // closeDialog wraps the close in runLater, so the window is closed on the FX thread
        // whichever thread fires the logout event.
        EventBus.getInstance().addEventHandler(CustomEvent.LOGOUT_EVENT, e -> closeDialog());
    }

    // Close the dialog window associated with this modal.
    private void closeDialog() {
        Platform.runLater(() -> {
            // If the pane is not yet attached to a scene, or the scene has no window, nothing is
            // closed.
            if (root != null && root.getScene() != null) {
                Stage stage = (Stage) root.getScene().getWindow();
                if (stage != null) stage.close();
            }
        });
    }

    // Fetch the current auto short delivery configuration from the server.
    private void loadConfig() {
        new Thread(() -> {
            try {
                JsonObject resp = fetchData("local/autoShortDelivery/config");
                // A missing enabled key counts as off, and a missing times key counts as an empty
                // array, so a sparse response still loads.
                boolean enabled = resp.has("enabled") && resp.get("enabled").getAsBoolean();
                JsonArray timesArr = resp.has("times") ? resp.getAsJsonArray("times") : new JsonArray();
                List<String> loaded = new ArrayList<>();
                // Each element is taken with getAsString as the server sent it; the HH:MM pattern
                // check in handleAddTime is not applied to loaded values.
                timesArr.forEach(item -> loaded.add(item.getAsString()));

                Platform.runLater(() -> {
                    setToggleState(enabled);
                    times.setAll(loaded);
                    FXCollections.sort(times);
                });
            } catch (IOException e) {
                // On failure the toggle keeps its FXML default state and the list stays empty.
                Platform.runLater(() -> statusLabel.setText("Failed to load config."));
            }
        }).start();
    }

    // Toggle the auto short delivery service on or off on the server.
    @FXML
    private void handleToggle() {
        new Thread(() -> {
            try {
                // The POST body is empty because the server decides the new state. The UI is then
                // set from the response, not from the button's own selection.
                JsonObject resp = fetchPostData("local/autoShortDelivery/toggle", new JsonObject());
                boolean enabled = resp.has("enabled") && resp.get("enabled").getAsBoolean();
                Platform.runLater(() -> {
                    setToggleState(enabled);
                    statusLabel.setText("Toggled " + (enabled ? "ON" : "OFF"));
                });
            } catch (IOException e) {
                Platform.runLater(() -> statusLabel.setText("Toggle failed."));
            }
        }).start();
    }

    // Add a new HH:MM time entry to the local times list after validation.
    @FXML
    private void handleAddTime() {
        String val = newTimeField.getText().trim();
        // Hours run 00 to 23 and minutes 00 to 59, so a value like "25:99" is refused.
        if (!val.matches("([01]\\d|2[0-3]):[0-5]\\d")) {
            statusLabel.setText("Time must be HH:MM");
            return;
        }
        // A duplicate is skipped without a message: re-adding "08:00" while it is listed still
        // clears the field and the status.
        if (!times.contains(val)) {
            times.add(val);
            FXCollections.sort(times);
        }
        newTimeField.clear();
        statusLabel.setText("");
    }

    // Remove the selected time entry from the local times list.
    @FXML
    private void handleRemoveTime() {
        // With nothing selected this does nothing; otherwise remove by value deletes the first
        // entry equal to the selection.
        String selected = timesList.getSelectionModel().getSelectedItem();
        if (selected != null) times.remove(selected);
    }

    // Submit the current list of times to the server.
    @FXML
    private void handleSubmit() {
        // An empty list is never sent to the server.
        if (times.isEmpty()) {
            statusLabel.setText("Add at least one time.");
            return;
        }
        statusLabel.setText("Saving...");
        JsonObject body = new JsonObject();
        JsonArray arr = new JsonArray();
        // The body is built on the FX thread before the worker starts, so edits made while the
        // request runs are not part of this save.
        times.forEach(arr::add);
        body.add("times", arr);

        new Thread(() -> {
            try {
                JsonObject resp = fetchPostData("local/autoShortDelivery/times", body);
                // Only status 1 counts as success; a missing status defaults to 0 and shows "Save
                // failed.".
                int status = resp.has("status") ? resp.get("status").getAsInt() : 0;
                Platform.runLater(() -> statusLabel.setText(status == 1 ? "Saved." : "Save failed."));
            } catch (IOException e) {
                Platform.runLater(() -> statusLabel.setText("Error saving times."));
            }
        }).start();
    }

    // Update the toggle button and status label to reflect the current enabled state.
    private void setToggleState(boolean enabled) {
        // Called only from runLater blocks, so it runs on the FX thread. setSelected does not
        // change the button text, so the text and the label are set explicitly.
        enabledToggle.setSelected(enabled);
        enabledToggle.setText(enabled ? "ON" : "OFF");
        toggleStatusLabel.setText(enabled ? "Service is running" : "Service is stopped");
        toggleStatusLabel.setStyle(enabled
                ? "-fx-text-fill: green; -fx-font-size: 12px;"
                : "-fx-text-fill: gray; -fx-font-size: 12px;");
    }
}
