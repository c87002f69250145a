/*
 * Lists active station and PDA sessions in two tables and lets an operator end any of them. On
 * load, the columns are wired first; then both lists are fetched on background threads and placed
 * into the tables on the FX thread. Each row's Logout button posts a logout for that session's
 * user id and, if the request succeeds, fetches the same list again so the ended session drops
 * out. Both tables follow the same pattern with their own endpoints and handlers.
 */
package com.evdera.admintool.Controller;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evdera.admintool.AdminTool;
import com.evdera.admintool.Model.CustomEvent;
import com.evdera.admintool.Model.EventBus;
import com.evdera.admintool.Model.WmsSessionDTO;
import com.evdera.admintool.Network.NetworkHelper;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

public class SessionManagerController extends BasicController implements Initializable {

    @FXML
    private TableView<WmsSessionDTO> stationUsersTable;
    @FXML
    private TableColumn<WmsSessionDTO, String> stationUserCol;
    @FXML
    private TableColumn<WmsSessionDTO, String> stationSGCol;
    @FXML
    private TableColumn<WmsSessionDTO, Void> stationActionCol;

    @FXML
    private TableView<WmsSessionDTO> pdaUsersTable;
    @FXML
    private TableColumn<WmsSessionDTO, String> pdaUserCol;
    @FXML
    private TableColumn<WmsSessionDTO, String> pdaSGCol;
    @FXML
    private TableColumn<WmsSessionDTO, Void> pdaActionCol;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        setupTableColumns();
        // The two fetches run concurrently on their own threads, so either table may fill first.
        fetchStationSessions();
        fetchPdaSessions();
    }

    private void setupTableColumns() {
        // Station Users Table
        stationUserCol.setCellValueFactory(new PropertyValueFactory<>("User"));
        stationSGCol.setCellValueFactory(new PropertyValueFactory<>("Station"));

        // The action column carries no value (Void). Each cell owns one button, which is reused as
        // the cell is recycled across rows.
        stationActionCol.setCellFactory(col -> new TableCell<>() {
            private final Button btn = new Button("Logout");

            {
                btn.setOnAction(e -> {
                    // The row is looked up from the cell's index at click time rather than
                    // captured at creation, because a cell shows different rows as the table
                    // scrolls.
                    WmsSessionDTO item = getTableView().getItems().get(getIndex());
                    handleStationLogout(item);
                });
                btn.setStyle("-fx-background-color: #cc0000; -fx-text-fill: white;");
            }

            @Override
            protected void updateItem(Void unused, boolean empty) {
                super.updateItem(unused, empty);
                // Empty cells, past the end of the data, must drop the graphic, or a recycled cell
                // would keep a Logout button with no session behind it.
                if (empty) {
                    setGraphic(null);
                } else {
                    setGraphic(btn);
                }
            }
        });

        // PDA Users Table
        pdaUserCol.setCellValueFactory(new PropertyValueFactory<>("User"));
        pdaSGCol.setCellValueFactory(new PropertyValueFactory<>("Station"));

        pdaActionCol.setCellFactory(col -> new TableCell<>() {
            private final Button btn = new Button("Logout");

            {
                btn.setOnAction(e -> {
                    WmsSessionDTO item = getTableView().getItems().get(getIndex());
                    handlePdaLogout(item);
                });
                btn.setStyle("-fx-background-color: #cc0000; -fx-text-fill: white;");
            }

            @Override
            protected void updateItem(Void unused, boolean empty) {
                super.updateItem(unused, empty);
                if (empty) {
                    setGraphic(null);
                } else {
                    setGraphic(btn);
                }
            }
        });
    }

    private void fetchStationSessions() {
        // The fetch runs on its own thread, so a slow server does not freeze the view; the table
        // update is posted to the FX thread.
        new Thread(() -> {
            try {
                JsonObject obj = fetchData("local/session/station");
                // The sessions are read from a "results" array, and Gson maps each element to a
                // WmsSessionDTO.
                JsonArray array = obj.getAsJsonArray("results");
                WmsSessionDTO[] list = new Gson().fromJson(array, WmsSessionDTO[].class);
                // setAll replaces the whole table, so sessions the server no longer reports
                // disappear. On any failure the catch only logs, and the table keeps its previous
                // rows.
                Platform.runLater(() -> stationUsersTable.getItems().setAll(list));
            } catch (Exception e) {
                System.err.println("Audit refresh failed: " + e.getMessage());
            }
        }).start();
    }

    private void fetchPdaSessions() {
        new Thread(() -> {
            try {
                JsonObject obj = fetchData("local/session/pda");
                JsonArray array = obj.getAsJsonArray("results");
                WmsSessionDTO[] list = new Gson().fromJson(array, WmsSessionDTO[].class);
                Platform.runLater(() -> pdaUsersTable.getItems().setAll(list));
            } catch (Exception e) {
                System.err.println("Audit refresh failed: " + e.getMessage());
            }
        }).start();
    }

    private void handlePdaLogout(WmsSessionDTO session) {
        new Thread(() -> {
            try {
                // The user id goes into the path and the body is an empty JSON object. The refresh
                // below runs only if the POST does not throw.
                NetworkHelper.makePostRequest("local/session/" + session.getUserId() + "/pdaLogout", "{}");
                // This starts another thread from this background thread. The table update still
                // reaches the FX thread through Platform.runLater.
                fetchPdaSessions();
            } catch (Exception ex) {
                System.out.println("Failed to logout PDA session: " + ex.getMessage());
            }
        }).start();
    }

    private void handleStationLogout(WmsSessionDTO session) {
        new Thread(() -> {
            try {
                NetworkHelper.makePostRequest("local/session/" + session.getUserId() + "/stationLogout", "{}");
                fetchStationSessions();
            } catch (Exception ex) {
                System.out.println("Failed to logout station session: " + ex.getMessage());
            }
        }).start();
    }

    @FXML
    private void backToOperations() {
        // Swaps the center content to the operations view, then fires NAV_PAGE_UPDATE with the
        // page name so event bus listeners can react to the navigation.
        AdminTool.loadCenterContent("View/Context/operations-view.fxml");
        EventBus.getInstance().fireEvent(CustomEvent.NAV_PAGE_UPDATE, "Operations");
    }

}
