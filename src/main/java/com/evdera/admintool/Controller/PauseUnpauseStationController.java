/*
 * Shows a table of station groups with their status, order status and update time, and sends bulk
 * pause, order-pause and start requests for the selected rows, or for every row when none are
 * selected. Loading runs on a background thread that fills the shared stationStatuses array, then
 * rebuilds the table on the JavaFX thread through Platform.runLater. Each action button calls
 * handleBulkStationStatusUpdate with a status key and a field key. After confirmation, that method
 * posts only the stations whose current value differs, and every result alert reloads the table
 * when it closes.
 */
package com.evdera.admintool.Controller;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.evdera.admintool.AdminTool;
import com.evdera.admintool.Model.CustomEvent;
import com.evdera.admintool.Model.EventBus;
import com.evdera.admintool.Model.StationStatus;

import java.io.IOException;
import java.net.URL;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;

public class PauseUnpauseStationController extends BasicController implements Initializable {

    @FXML
    private HBox buttonOptionsGroup;
    @FXML
    private HBox headerGroup;
    @FXML
    private Button refreshButton;
    @FXML
    private Button pauseAllButton;
    @FXML
    private Button orderPauseAllButton;
    @FXML
    private Button startAllButton;
    @FXML
    private Label stationTableLabel;

    /**
     * Last station list received from the server. It is null until the first successful load,
     * becomes an empty array when the server reports status -1, and keeps its old contents for any
     * other status code.
     */
    private StationStatus[] stationStatuses;

    /**
     * These keys index UIStatusValues and backendStatusValues in parallel: 0 gives "Pause"/"STOP"
     * and 1 gives "Unpause"/"RUNNING".
     */
    private static final int STATUS_KEY_START = 1;
    private static final int STATUS_KEY_PAUSE = 0;

    /**
     * Indexed by statusKey. These are the words shown in the confirmation dialog, and also the
     * values compared against each station's current field to decide whether it needs the change.
     */
    private String UIStatusValues[] = {"Pause", "Unpause"};
    /**
     * Indexed by fieldKey, in step with backendFieldValues: 0 is the order status field and 1 is
     * the station status field.
     */
    private String UIFieldValues[] = {"Order Status", "Status"};

    /**
     * Indexed by statusKey and sent as the "status" value of the update request, e.g. key 1 sends
     * RUNNING.
     */
    private String backendStatusValues[] = {"STOP", "RUNNING"};
    private String backendFieldValues[] = {"orderStatus", "status"};

    @FXML
    private TableView<StationStatus> stationStatusTable;

    @FXML
    private ProgressBar progressBar;

    @FXML
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // A negative progress makes the bar indeterminate, so it animates without a value and its
        // visibility alone signals that a request is running.
        progressBar.setProgress(-1);
        progressBar.setVisible(false);
        // The buttons are added to buttonOptionsGroup here. The refresh that follows only starts a
        // thread, so the table fills in after initialize has returned.
        createActionButtons();
        handleRefresh();
        // This text is set at once and is later overwritten by the refresh thread's UI step, which
        // may add the no-activity suffix.
        stationTableLabel.setText("Station Operational Status");
    }

    @FXML
    protected void handleRefresh() {
        fetchStationStatus();
    }

    private void fetchStationStatus() {
        // The network call runs off the JavaFX thread, and every control change in here is wrapped
        // in Platform.runLater because controls may only be touched on that thread.
        new Thread(() -> {
            try {
                Platform.runLater(() -> {
                    progressBar.setVisible(true);
                    headerGroup.setVisible(false);
                    // Disabling refresh blocks a second load from this button while the request is
                    // running.
                    refreshButton.setDisable(true);
                });

                JsonObject json = fetchData("local/report/stationOperationStatus");
                int status = json.get("status").getAsInt();

                // Status 1 means data came back. A missing or non-array "data" member is treated
                // as an empty list, so Gson yields an empty array.
                if (status == 1) {
                    JsonArray data = json.has("data") && json.get("data").isJsonArray()
                            ? json.getAsJsonArray("data")
                            : new JsonArray();
                    stationStatuses = new Gson().fromJson(data, StationStatus[].class);
                } else if (status == -1) {
                    // Status -1 clears the list. Any other code keeps the previous array, so the
                    // table is redrawn with the old rows.
                    stationStatuses = new StationStatus[0];
                }

                // Update UI on JavaFX Application Thread
                Platform.runLater(() -> {
                    generateStationStatusTable();

                    // Null covers the case where no load has ever filled the array, e.g. the first
                    // response had a status other than 1 or -1.
                    if (stationStatuses == null || stationStatuses.length == 0) {
                        stationTableLabel.setText("Station Operational Status: No station activity");
                    } else {
                        stationTableLabel.setText("Station Operational Status");
                    }
                    headerGroup.setVisible(true);
                    progressBar.setVisible(false);
                    refreshButton.setDisable(false);
                });

            } catch (IOException ex) {
                // On IO failure the array and the table keep their last contents; only the loading
                // state is undone, so refresh can be tried again.
                ex.printStackTrace();
                Platform.runLater(() -> {
                    headerGroup.setVisible(true);
                    progressBar.setVisible(false);
                    refreshButton.setDisable(false);
                });
            }
        }).start();
    }

    /**
     * Rebuilds all four columns from scratch on every call, so the column set never grows across
     * refreshes. Each column reads a StationStatus property, so cells follow later changes to
     * those properties.
     */
    private void generateStationStatusTable() {
        stationStatusTable.getItems().clear();
        stationStatusTable.getColumns().clear();

        TableColumn<StationStatus, String> stationGroupCol = new TableColumn<>("Station Group ID");
        stationGroupCol.setCellValueFactory(cell -> cell.getValue().stationGroupIdProperty());

        TableColumn<StationStatus, String> statusCol = new TableColumn<>("Station Status");
        statusCol.setCellValueFactory(cell -> cell.getValue().statusProperty());

        TableColumn<StationStatus, String> orderStatusCol = new TableColumn<>("Order Status");
        orderStatusCol.setCellValueFactory(cell -> cell.getValue().orderStatusProperty());

        TableColumn<StationStatus, String> updateTimeCol = new TableColumn<>("Update Time");
        updateTimeCol.setCellValueFactory(cell -> cell.getValue().updateTimeProperty());

        stationStatusTable.getColumns().addAll(stationGroupCol, statusCol, orderStatusCol, updateTimeCol);
        // With a null array, the table stays empty after the clear above.
        if (stationStatuses != null) stationStatusTable.setItems(FXCollections.observableArrayList(stationStatuses));
    }

    /**
     * statusKey picks Pause (0) or Unpause (1), and fieldKey picks order status (0) or status (1).
     * For the Start button, keys 1 and 1 give fieldName status, otherField orderStatus and
     * desiredCode RUNNING, and both fields are sent. For Pause, keys 0 and 1 send only status,
     * with STOP.
     */
    @FXML
    protected void handleBulkStationStatusUpdate(int statusKey, int fieldKey) {
        // If there are no stations, abort
        if (stationStatusTable.getItems().isEmpty()) return;

        // Determine the rows we should act on
        ObservableList<StationStatus> selectedItems =
                stationStatusTable.getSelectionModel().getSelectedItems().isEmpty()
                        ? stationStatusTable.getItems()
                        : stationStatusTable.getSelectionModel().getSelectedItems();

        // Build comma-separated station label for the confirmation dialog
        StringBuilder stationsLabel = new StringBuilder();
        for (int i = 0; i < selectedItems.size(); i++) {
            if (i > 0) stationsLabel.append(", ");
            stationsLabel.append(selectedItems.get(i).getStationGroupId());
        }

        // UI and backend values for the chosen keys
        final String desiredText = UIStatusValues[statusKey];   // "Pause" / "Unpause"
        final String desiredCode = backendStatusValues[statusKey]; // "STOP" / "RUNNING"
        final String fieldName   = backendFieldValues[fieldKey];   // "status" or "orderStatus"
        final String otherField  = "status".equalsIgnoreCase(fieldName) ? "orderStatus" : "status";
        final boolean isStart    = (statusKey == STATUS_KEY_START);

        // Confirmation dialog
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("Confirmation");
        alert.setHeaderText("");
        String context = String.format(
                "Are you sure you want to update %s of Stations [%s] to %s?",
                UIFieldValues[fieldKey], stationsLabel, desiredText
        );
        alert.setContentText(context);

        Optional<ButtonType> result = alert.showAndWait();
        // Cancelling or closing the dialog does nothing, and no refresh follows.
        if (result.isPresent() && result.get() == ButtonType.OK) {

            // Primary field: collect stations that still need the change
            JsonArray idsForPrimary = new JsonArray();

            for (StationStatus s : selectedItems) {
                String current = "status".equalsIgnoreCase(fieldName) ? s.getStatus() : s.getOrderStatus();
                // The comparison is against the UI word desiredText (Pause or Unpause), ignoring
                // case. A null current value always counts as needing the change.
                if (current != null && current.equalsIgnoreCase(desiredText)) {
                    continue; // Already in desired state
                }
                idsForPrimary.add(new JsonPrimitive(s.getStationGroupId()));
            }

            // Secondary field: only for START button
            JsonArray idsForOther = new JsonArray();
            // Only the Start action fills this second list, so Start sends RUNNING for both status
            // and orderStatus, while each pause button sends STOP for just its own field.
            if (isStart) {
                for (StationStatus s : selectedItems) {
                    String currentOther = "status".equalsIgnoreCase(otherField) ? s.getStatus() : s.getOrderStatus();
                    if (currentOther != null && currentOther.equalsIgnoreCase(desiredText)) {
                        continue; // Other field already in desired state
                    }
                    idsForOther.add(new JsonPrimitive(s.getStationGroupId()));
                }
            }

            // If nothing actionable on either field, inform user and stop
            if (idsForPrimary.size() == 0 && idsForOther.size() == 0) {
                // This alert's close handler still triggers a refresh, as do the success and error
                // alerts.
                showInfoAlert("No changes needed, All selected stations already have the requested value(s).");
                return;
            }

            // Show progress after confirmation, then perform requests
            progressBar.setVisible(true);

            // The two POSTs run one after another on this thread. A status other than 1 from
            // either makes ok false but does not stop the second request, while an IOException
            // skips whatever has not been sent yet.
            new Thread(() -> {
                boolean ok = true;
                try {
                    // Update primary field only for stations not already in desired state
                    if (!idsForPrimary.isEmpty()) {
                        JsonObject postBody1 = new JsonObject();
                        postBody1.add("stationGroupIds", idsForPrimary);
                        postBody1.addProperty("status", desiredCode);
                        postBody1.addProperty("field", fieldName);

                        JsonObject resp1 = fetchPostData("local/wms/updateStationStatus", postBody1);
                        int r1 = resp1.get("status").getAsInt();
                        ok = ok && (r1 == 1);
                    }

                    // If START, also update the other field for stations not already in desired state
                    if (!idsForOther.isEmpty()) {
                        JsonObject postBody2 = new JsonObject();
                        postBody2.add("stationGroupIds", idsForOther);
                        postBody2.addProperty("status", desiredCode);
                        postBody2.addProperty("field", otherField);

                        JsonObject resp2 = fetchPostData("local/wms/updateStationStatus", postBody2);
                        int r2 = resp2.get("status").getAsInt();
                        ok = ok && (r2 == 1);
                    }

                    // Copied to a final local because the lambda below can only capture
                    // effectively final variables.
                    final boolean finalOk = ok;
                    Platform.runLater(() -> {
                        progressBar.setVisible(false);
                        if (finalOk) showSuccessAlert(); else showErrorAlert();
                    });
                } catch (IOException ex) {
                    Platform.runLater(() -> {
                        progressBar.setVisible(false);
                        showErrorAlert();
                    });
                    ex.printStackTrace();
                }
            }).start();
        }
    }


    /**
     * Each of the three alerts reloads the table when closed, so the grid is fetched again after
     * any bulk action, whether it succeeded or not.
     */
    private void showErrorAlert() {
        Alert alert = new Alert(Alert.AlertType.ERROR);
        alert.setTitle("Error");
        alert.setHeaderText("");
        alert.setContentText("Failed to Update Status");
        alert.setOnHidden(event -> handleRefresh());
        alert.showAndWait();
    }

    private void showSuccessAlert() {
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle("Success");
        alert.setHeaderText("");
        alert.setContentText("Status Updated");
        alert.setOnHidden(event -> handleRefresh());
        alert.showAndWait();
    }

    private void showInfoAlert(String msg) {
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle("Info");
        alert.setHeaderText("");
        alert.setContentText(msg);
        alert.setOnHidden(event -> handleRefresh());
        alert.showAndWait();
    }

    private void createActionButtons() {
        pauseAllButton = new Button("Pause");
        pauseAllButton.setPrefWidth(120);
        pauseAllButton.getStyleClass().add("stable-button");
        pauseAllButton.setOnAction(e -> handleBulkStationStatusUpdate(STATUS_KEY_PAUSE, 1));

        orderPauseAllButton = new Button("Order Pause");
        orderPauseAllButton.setPrefWidth(120);
        orderPauseAllButton.setPrefHeight(60);
        orderPauseAllButton.setWrapText(true);
        orderPauseAllButton.getStyleClass().add("stable-button");
        orderPauseAllButton.setOnAction(e -> handleBulkStationStatusUpdate(STATUS_KEY_PAUSE, 0));

        startAllButton = new Button("Start");
        startAllButton.setPrefWidth(120);
        startAllButton.getStyleClass().add("stable-button");
        startAllButton.setOnAction(e -> handleBulkStationStatusUpdate(STATUS_KEY_START, 1));

        buttonOptionsGroup.getChildren().addAll(pauseAllButton, orderPauseAllButton, startAllButton);
    }

    /**
     * Swaps the center view for the operations page and fires NAV_PAGE_UPDATE with that page's
     * title for listeners of the event.
     */
    @FXML
    private void backToOperations() {
        AdminTool.loadCenterContent("View/Context/operations-view.fxml");
        EventBus.getInstance().fireEvent(CustomEvent.NAV_PAGE_UPDATE, "Operations");
    }
}
