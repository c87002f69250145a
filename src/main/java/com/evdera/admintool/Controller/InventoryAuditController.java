/*
 * Shows the inventory audit batches and starts a new audit from a SKU field and a station group
 * choice. At start the controller launches two independent loads: one fills the choice box with
 * group ids and the other fills the table. Either may finish first. startAudit posts the SKU and
 * group and, on a status of 1, clears the field and reloads the table. Otherwise the server's
 * message or a fixed text goes into messageLabel, which also reports missing input.
 */
package com.evdera.admintool.Controller;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evdera.admintool.AdminTool;
import com.evdera.admintool.Model.AuditBatchDTO;
import com.evdera.admintool.Model.CustomEvent;
import com.evdera.admintool.Model.EventBus;
import com.evdera.admintool.Model.StationObject;

import java.io.IOException;
import java.util.List;
import java.util.TreeSet;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;

/**
 * Lists the inventory audit batches and starts a new audit of one SKU at a picking station group.
 * Network calls run on background threads and report back through Platform.runLater.
 */
public class InventoryAuditController extends BasicController {

    /**
     * Columns are bound to AuditBatchDTO by property name, so a renamed getter leaves its column
     * blank.
     */
    @FXML
    private TableView<AuditBatchDTO> auditTable;

    @FXML
    private TextField skuField;

    /**
     * Holds group ids as text, lowest first; empty until fetchStationGroups completes.
     */
    @FXML
    private ChoiceBox<String> stationGroupChoiceBox;

    /**
     * Holds both input errors and failures from the server; it is cleared on every valid attempt.
     */
    @FXML
    private Label messageLabel;

    @FXML
    private ProgressBar progressBar;

    @FXML
    private void initialize() {
        // A negative progress makes the bar indeterminate.
        progressBar.setProgress(-1);
        generateColumns();
        // Until this load completes the choice box has no value, and startAudit refuses with the
        // prompt message.
        fetchStationGroups();
        handleRefresh();
    }

    @FXML
    protected void handleRefresh() {
        // Rows are replaced only when a load succeeds.
        progressBar.setVisible(true);

        new Thread(() -> {
            try {
                JsonObject response = fetchData("local/inventory/audit");
                // Each element of "results" becomes one AuditBatchDTO.
                AuditBatchDTO[] batches = new Gson().fromJson(response.getAsJsonArray("results"), AuditBatchDTO[].class);

                Platform.runLater(() -> {
                    auditTable.getItems().setAll(batches);
                    progressBar.setVisible(false);
                });
            } catch (IOException ex) {
                ex.printStackTrace();
                // On failure the bar is hidden and the table keeps whatever rows it had.
                Platform.runLater(() -> progressBar.setVisible(false));
            }
        }).start();
    }

    /**
     * Offers the picking (P1) station groups; "stations" holds the station list as JSON text.
     */
    private void fetchStationGroups() {
        new Thread(() -> {
            try {
                // The value of "stations" is a string, parsed a second time below.
                String stations = fetchData("local/botservice/stations").get("stations").getAsString();
                // A TreeSet sorts the ids and drops repeats; P1 stations in groups 3, 1 and 3 give
                // 1 and 3.
                TreeSet<Integer> groups = new TreeSet<>();
                for (StationObject station : new Gson().fromJson(stations, StationObject[].class)) {
                    if ("P1".equals(station.stationType)) {
                        groups.add(station.stationGroupId);
                    }
                }

                Platform.runLater(() -> {
                    // Ids are added in ascending order, so selectFirst picks the lowest group;
                    // only initialize calls this method, so the box starts empty.
                    groups.forEach(group -> stationGroupChoiceBox.getItems().add(String.valueOf(group)));
                    stationGroupChoiceBox.getSelectionModel().selectFirst();
                });
            } catch (IOException ex) {
                // A failed load leaves the choice box empty, so no audit can be started.
                ex.printStackTrace();
            }
        }).start();
    }

    private void generateColumns() {
        TableColumn<AuditBatchDTO, String> batchCol = new TableColumn<>("Batch");
        // PropertyValueFactory finds batchIdProperty() or getBatchId() on the row by reflection;
        // the other columns work the same way.
        batchCol.setCellValueFactory(new PropertyValueFactory<>("batchId"));
        TableColumn<AuditBatchDTO, String> skuCol = new TableColumn<>("SKU");
        skuCol.setCellValueFactory(new PropertyValueFactory<>("sku"));
        TableColumn<AuditBatchDTO, String> stationCol = new TableColumn<>("Station Group");
        stationCol.setCellValueFactory(new PropertyValueFactory<>("stationGroupId"));
        TableColumn<AuditBatchDTO, String> statusCol = new TableColumn<>("Status");
        statusCol.setCellValueFactory(new PropertyValueFactory<>("status"));
        TableColumn<AuditBatchDTO, String> podsCol = new TableColumn<>("Pods");
        podsCol.setCellValueFactory(new PropertyValueFactory<>("podsStr"));

        auditTable.getColumns().setAll(List.of(batchCol, skuCol, stationCol, statusCol, podsCol));
    }

    @FXML
    protected void startAudit() {
        // Trimming makes a SKU of only spaces count as empty.
        String sku = skuField.getText().trim();
        String stationGroupId = stationGroupChoiceBox.getValue();
        // Without a SKU or a station group there is nothing to audit, so nothing is sent.
        if (sku.isEmpty() || stationGroupId == null) {
            messageLabel.setText("Enter a SKU and choose a station group.");
            return;
        }
        messageLabel.setText("");
        progressBar.setVisible(true);

        new Thread(() -> {
            try {
                JsonObject body = new JsonObject();
                body.addProperty("sku", sku);
                // The group id is sent as the text shown in the box, for example {"sku":
                // "SKU-100", "stationGroupId": "1"}.
                body.addProperty("stationGroupId", stationGroupId);
                JsonObject response = fetchPostData("local/inventory/audit/create", body);
                int status = response.get("status").getAsInt();

                Platform.runLater(() -> {
                    progressBar.setVisible(false);
                    // The SKU is cleared only on success, so a refused SKU stays in the field to
                    // correct.
                    if (status == 1) {
                        skuField.clear();
                        handleRefresh();
                    } else {
                        // The server's "msg" is shown when the response has one, and the fixed
                        // text when it does not.
                        messageLabel.setText(response.has("msg") ? response.get("msg").getAsString() : "Unable to start the audit.");
                    }
                });
            } catch (IOException ex) {
                ex.printStackTrace();
                Platform.runLater(() -> {
                    progressBar.setVisible(false);
                    // No answer from the server gives the fixed text.
                    messageLabel.setText("Unable to start the audit.");
                });
            }
        }).start();
    }

    @FXML
    private void backToOperations() {
        // Returns to the operations view and fires NAV_PAGE_UPDATE with "Operations" on the event
        // bus.
        AdminTool.loadCenterContent("View/Context/operations-view.fxml");
        EventBus.getInstance().fireEvent(CustomEvent.NAV_PAGE_UPDATE, "Operations");
    }
}
