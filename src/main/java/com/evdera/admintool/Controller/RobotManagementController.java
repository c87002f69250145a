/*
 * Shows robot statuses from the backend in a table with a per-row Kill button, and lets the user
 * register a new robot by numeric id. Fetching, killing and registering each start a new thread
 * for the request and post UI work back with Platform.runLater. A successful kill or registration
 * triggers a fresh fetch. masterData is the one list bound to the table, and fetches replace its
 * contents rather than the list itself.
 */
package com.evdera.admintool.Controller;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evdera.admintool.AdminTool;
import com.evdera.admintool.Model.CustomEvent;
import com.evdera.admintool.Model.EventBus;
import com.evdera.admintool.Model.RobotStatus;

import java.util.Optional;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputDialog;

public class RobotManagementController extends BasicController {

    @FXML
    private TableView<RobotStatus> robotTable;

    @FXML
    private ProgressBar progressBar;

    @FXML
    private Label responseLabel;

    /**
     * It is bound once in initialize and only ever mutated on the FX thread, so the table stays
     * attached to it.
     */
    private final ObservableList<RobotStatus> masterData = FXCollections.observableArrayList();

    @FXML
    private void initialize() {
        progressBar.setProgress(-1);
        progressBar.setVisible(false);
        generateColumns();
        robotTable.setItems(masterData);
        fetchRobotStatuses();
    }

    @FXML
    protected void handleRefresh() {
        fetchRobotStatuses();
    }

    private void fetchRobotStatuses() {
        // This runs directly on the FX thread, since every caller is initialize, the refresh
        // handler or a runLater block.
        progressBar.setVisible(true);

        new Thread(() -> {
            try {
                JsonObject response = fetchData("local/botservice/botstatus");
                JsonArray results = response.getAsJsonArray("results");
                // Gson maps each result element onto a RobotStatus; robots can come back null,
                // which the check below turns into an empty table.
                RobotStatus[] robots = new Gson().fromJson(results, RobotStatus[].class);

                Platform.runLater(() -> {
                    masterData.clear();
                    if (robots != null) {
                        masterData.addAll(robots);
                    }
                    progressBar.setVisible(false);
                });
            } catch (Exception ex) {
                ex.printStackTrace();
                Platform.runLater(() -> {
                    progressBar.setVisible(false);
                    showAlert(AlertType.ERROR, "Load Failed", "Unable to fetch robot statuses.");
                });
            }
        }).start();
    }

    private void generateColumns() {
        robotTable.getColumns().clear();

        TableColumn<RobotStatus, Number> robotIdCol = new TableColumn<>("Robot Id");
        robotIdCol.setCellValueFactory(c -> c.getValue().robotIdProperty());
        // The four width factors add to 1.0 (0.25 + 0.30 + 0.20 + 0.25), so the columns together
        // fill the table width.
        robotIdCol.prefWidthProperty().bind(robotTable.widthProperty().multiply(0.25));

        TableColumn<RobotStatus, Number> taskIdCol = new TableColumn<>("Task Id");
        taskIdCol.setCellValueFactory(c -> c.getValue().taskIdProperty());
        taskIdCol.prefWidthProperty().bind(robotTable.widthProperty().multiply(0.30));

        TableColumn<RobotStatus, Number> errorCodeCol = new TableColumn<>("Error Code");
        errorCodeCol.setCellValueFactory(c -> c.getValue().errorCodeProperty());
        errorCodeCol.prefWidthProperty().bind(robotTable.widthProperty().multiply(0.20));

        TableColumn<RobotStatus, Void> actionCol = new TableColumn<>("Action");
        actionCol.prefWidthProperty().bind(robotTable.widthProperty().multiply(0.25));

        // Cells are recycled across rows, so each cell creates one Kill button and reuses it for
        // whatever row it currently shows.
        actionCol.setCellFactory(col -> new TableCell<>() {

            private final Button killButton = new Button("Kill");

            {
                killButton.setOnAction(event -> {
                    // The row is looked up at click time through getIndex, because the cell may
                    // have been moved to a different row since it was built.
                    RobotStatus robot =
                            getTableView().getItems().get(getIndex());

                    Alert confirm = new Alert(AlertType.CONFIRMATION);
                    confirm.setTitle("Confirm Kill");
                    confirm.setHeaderText(null);
                    confirm.setContentText(
                            "Kill Robot " + robot.getRobotId() + "? This cannot be undone."
                    );

                    // Only OK proceeds; Cancel or closing the dialog sends nothing.
                    confirm.showAndWait().ifPresent(response -> {
                        if (response == ButtonType.OK) {
                            killRobot(robot.getRobotId());
                        }
                    });
                });
            }

            @Override
            protected void updateItem(Void item, boolean empty) {
                super.updateItem(item, empty);

                // Clearing the graphic on empty cells stops a recycled cell from showing a stale
                // button.
                if (empty) {
                    setGraphic(null);
                    return;
                }

                RobotStatus robot =
                        getTableView().getItems().get(getIndex());

                // Only rows whose error code equals 299 get the button; all other rows show
                // nothing in this column.
                boolean isOffline = robot.getErrorCode() == 299;

                setGraphic(isOffline ? killButton : null);
            }
        });

        robotTable.getColumns().addAll(
                robotIdCol, taskIdCol, errorCodeCol, actionCol
        );
    }


    private void killRobot(int robotId) {
        new Thread(() -> {
            try {
                JsonObject body = new JsonObject();
                body.addProperty("robotId", robotId);
                JsonObject response = fetchPostData("local/botservice/kill", body);
                // A status of 1 means success; any other value shows the failure alert without
                // refetching.
                int status = response.get("status").getAsInt();
                Platform.runLater(() -> {
                    if (status == 1) {
                        showAlert(AlertType.INFORMATION, "Success",
                                "Robot " + robotId + " killed successfully.");
                        // This refetch runs inside runLater, so its direct progress-bar update
                        // happens on the FX thread.
                        fetchRobotStatuses();
                    } else {
                        showAlert(AlertType.ERROR, "Failed", "Unable to kill robot.");
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
                Platform.runLater(() ->
                        showAlert(AlertType.ERROR, "Network Error", "Unable to kill robot.")
                );
            }
        }).start();
    }

    @FXML
    protected void openRegisterBotModal() {
        TextInputDialog dialog = new TextInputDialog();
        dialog.setTitle("Register Robot");
        dialog.setHeaderText(null);
        dialog.setContentText("Robot Id:");

        Optional<String> result = dialog.showAndWait();
        // Cancelling the dialog yields an empty Optional and ends here with no message.
        if (result.isEmpty()) return;

        String value = result.get().trim();
        if (value.isEmpty()) {
            showAlert(AlertType.WARNING, "Validation Error", "Robot Id is required.");
            return;
        }

        int robotId;
        try {
            // Input is trimmed first, so " 12 " registers robot 12, while "12a" or a value beyond
            // int range throws and shows the numeric warning.
            robotId = Integer.parseInt(value);
        } catch (Exception e) {
            showAlert(AlertType.WARNING, "Validation Error", "Robot Id must be numeric.");
            return;
        }

        registerRobot(robotId);
    }

    private void registerRobot(int robotId) {
        new Thread(() -> {
            try {
                JsonObject body = new JsonObject();
                body.addProperty("robotId", robotId);
                JsonObject response = fetchPostData("local/botservice/register", body);
                int status = response.get("status").getAsInt();
                Platform.runLater(() -> {
                    if (status == 1) {
                        showAlert(AlertType.INFORMATION, "Success",
                                "Robot " + robotId + " registered successfully.");
                        fetchRobotStatuses();
                    } else {
                        showAlert(AlertType.ERROR, "Failed", "Unable to register robot.");
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
                Platform.runLater(() ->
                        showAlert(AlertType.ERROR, "Network Error", "Unable to register robot.")
                );
            }
        }).start();
    }

    @FXML
    private void backToOperations() {
        AdminTool.loadCenterContent("View/Context/operations-view.fxml");
        EventBus.getInstance().fireEvent(CustomEvent.NAV_PAGE_UPDATE, "Operations");
    }

    /**
     * The alert is modal and blocks its caller until closed, so background threads reach it only
     * through runLater.
     */
    private void showAlert(AlertType type, String title, String message) {
        Alert alert = new Alert(type);
        alert.setTitle(title);
        alert.setHeaderText(null);
        alert.setContentText(message);
        alert.showAndWait();
    }
}
