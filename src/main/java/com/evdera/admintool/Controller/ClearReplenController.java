/*
 * Loads the replen tasks into a table whose first column holds a checkbox per row, and clears the
 * checked ones. Every network step runs in two halves: a blocking call inherited from
 * BasicController on a new thread, then UI changes queued with Platform.runLater. The checks live
 * on the ReplenOrder rows themselves, and clearSelected reads them from the table's items. A
 * successful clear calls handleRefresh, which replaces every row and so drops the old checks; a
 * failed clear leaves the rows and checks as they were.
 */
package com.evdera.admintool.Controller;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evdera.admintool.AdminTool;
import com.evdera.admintool.Model.CustomEvent;
import com.evdera.admintool.Model.EventBus;
import com.evdera.admintool.Model.ReplenOrder;

import java.io.IOException;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;

/**
 * Lists the replen tasks and clears the checked ones in one request. Network calls run on
 * background threads and report back through Platform.runLater.
 */
public class ClearReplenController extends BasicController {

    /**
     * Rows are ReplenOrder objects; the selected flag on each row is what clearSelected reads.
     */
    @FXML
    private TableView<ReplenOrder> replenTable;

    @FXML
    private ProgressBar progressBar;

    @FXML
    private Button refreshButton;

    @FXML
    private void initialize() {
        // A negative progress makes the bar indeterminate, so it only needs to be shown and hidden
        // after this.
        progressBar.setProgress(-1);
        // The columns are set up before the first load is started.
        generateColumns();
        handleRefresh();
    }

    @FXML
    protected void handleRefresh() {
        progressBar.setVisible(true);
        // The button stays disabled until the load ends in success or IOException, so a click
        // cannot start a second load while this one runs.
        refreshButton.setDisable(true);

        // fetchData blocks, so it runs here rather than on the JavaFX thread.
        new Thread(() -> {
            try {
                JsonObject response = fetchData("local/order/replen");
                // Gson maps each element of the "results" array to one ReplenOrder.
                ReplenOrder[] tasks = new Gson().fromJson(response.getAsJsonArray("results"), ReplenOrder[].class);

                // JavaFX controls may only be changed on the application thread, hence runLater.
                Platform.runLater(() -> {
                    // setAll replaces the whole list, so checks made on the previous rows are
                    // gone.
                    replenTable.getItems().setAll(tasks);
                    progressBar.setVisible(false);
                    refreshButton.setDisable(false);
                });
            } catch (IOException ex) {
                ex.printStackTrace();
                // On failure the table keeps its earlier rows; only the bar and the button are
                // reset.
                Platform.runLater(() -> {
                    progressBar.setVisible(false);
                    refreshButton.setDisable(false);
                });
            }
        }).start();
    }

    private void generateColumns() {
        // selectedProperty() hands out a detached copy, so each check is written back through
        // setSelected.
        TableColumn<ReplenOrder, Boolean> selectCol = new TableColumn<>("Clear");
        selectCol.setCellValueFactory(c -> {
            BooleanProperty selected = c.getValue().selectedProperty();
            selected.addListener((obs, oldVal, newVal) -> c.getValue().setSelected(newVal));
            return selected;
        });
        // CheckBoxTableCell ties each checkbox to the property that the value factory returns, and
        // it only reacts to clicks when the table is editable.
        selectCol.setCellFactory(CheckBoxTableCell.forTableColumn(selectCol));

        TableColumn<ReplenOrder, String> requestNoCol = new TableColumn<>("Request No");
        requestNoCol.setCellValueFactory(c -> c.getValue().requestNoProperty());
        TableColumn<ReplenOrder, String> stationCol = new TableColumn<>("Station Group");
        stationCol.setCellValueFactory(c -> c.getValue().stationGroupIdProperty());
        TableColumn<ReplenOrder, Number> priorityCol = new TableColumn<>("Priority");
        priorityCol.setCellValueFactory(c -> c.getValue().priorityProperty());
        TableColumn<ReplenOrder, Number> productsCol = new TableColumn<>("Products");
        productsCol.setCellValueFactory(c -> c.getValue().productsProperty());
        TableColumn<ReplenOrder, Number> qtyCol = new TableColumn<>("Quantity");
        qtyCol.setCellValueFactory(c -> c.getValue().qtyProperty());
        TableColumn<ReplenOrder, String> createTimeCol = new TableColumn<>("Created");
        createTimeCol.setCellValueFactory(c -> c.getValue().createTimeProperty());
        TableColumn<ReplenOrder, String> statusCol = new TableColumn<>("Status");
        statusCol.setCellValueFactory(c -> c.getValue().statusProperty());

        // This is needed for the checkboxes to be clickable; the other columns use default cells,
        // which never edit.
        replenTable.setEditable(true);
        // Any columns declared in the view are replaced by these, in this order.
        replenTable.getColumns().setAll(List.of(selectCol, requestNoCol, stationCol, priorityCol, productsCol,
                qtyCol, createTimeCol, statusCol));
    }

    @FXML
    protected void clearSelected() {
        // Request numbers are collected in table order, from checked rows only.
        JsonArray requestNos = new JsonArray();
        for (ReplenOrder task : replenTable.getItems()) {
            if (task.getSelected()) {
                requestNos.add(task.getRequestNo());
            }
        }
        // Nothing checked: nothing to ask and nothing sent.
        if (requestNos.isEmpty()) {
            return;
        }

        Alert confirm = new Alert(AlertType.CONFIRMATION);
        confirm.setTitle("Clear Replen Tasks");
        confirm.setHeaderText(null);
        // For example, three checked rows give "Clear 3 replen task(s)? This cannot be undone."
        confirm.setContentText("Clear " + requestNos.size() + " replen task(s)? This cannot be undone.");
        // showAndWait blocks until the dialog closes; closing it or choosing Cancel gives no OK,
        // and the method returns without sending.
        if (confirm.showAndWait().filter(ButtonType.OK::equals).isEmpty()) {
            return;
        }

        // Only the bar is shown here; the refresh button stays usable while the clear runs.
        progressBar.setVisible(true);
        new Thread(() -> {
            try {
                JsonObject body = new JsonObject();
                // The body looks like {"requestNos": ["REQ-1", "REQ-2"]}.
                body.add("requestNos", requestNos);
                int status = fetchPostData("local/order/clearReplen", body).get("status").getAsInt();

                Platform.runLater(() -> {
                    progressBar.setVisible(false);
                    // A status of 1 counts as success, and the list is reloaded; any other value
                    // keeps the rows and shows the error.
                    if (status == 1) {
                        handleRefresh();
                    } else {
                        showAlert("Unable to clear the replen tasks.");
                    }
                });
            } catch (IOException ex) {
                ex.printStackTrace();
                // When no answer came, the same message is shown as for a refused clear.
                Platform.runLater(() -> {
                    progressBar.setVisible(false);
                    showAlert("Unable to clear the replen tasks.");
                });
            }
        }).start();
    }

    @FXML
    private void backToOperations() {
        // Puts the operations view back in the centre, then fires NAV_PAGE_UPDATE with the page
        // name on the event bus.
        AdminTool.loadCenterContent("View/Context/operations-view.fxml");
        EventBus.getInstance().fireEvent(CustomEvent.NAV_PAGE_UPDATE, "Operations");
    }

    /**
     * showAlert blocks until the alert is dismissed; it is only called from runLater blocks, so it
     * runs on the JavaFX thread.
     */
    private void showAlert(String message) {
        Alert alert = new Alert(AlertType.ERROR);
        alert.setTitle("Failed");
        alert.setHeaderText(null);
        alert.setContentText(message);
        alert.showAndWait();
    }
}
