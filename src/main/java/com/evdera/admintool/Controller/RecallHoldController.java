/*
 * Lets an operator search inventory, pick an item and open a recall-hold modal for it, next to a
 * table of existing recall tasks. Typing in the search box is debounced; a background thread then
 * queries inventory and fills the left list. The task table loads on start and again whenever
 * RECALL_HOLD_UPDATED is fired. Double-clicking a search result opens the modal directly, while
 * double-clicking a task first looks up its barcode and opens the modal for the first match.
 * Network calls run on new threads and hand results back to the JavaFX thread with
 * Platform.runLater.
 */
package com.evdera.admintool.Controller;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evdera.admintool.AdminTool;
import com.evdera.admintool.Controller.Modal.RecallHoldModalController;
import com.evdera.admintool.Model.CustomEvent;
import com.evdera.admintool.Model.EventBus;
import com.evdera.admintool.Model.InventoryItem;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.Modality;
import javafx.util.Duration;

public class RecallHoldController extends BasicController implements Initializable {

    // Selectable Item List
    @FXML
    private TextField searchField;
    @FXML
    private ListView<InventoryItem> selectableItemList;
    @FXML
    private ProgressIndicator leftLoadingIndicator;
    @FXML
    private ProgressIndicator rightLoadingIndicator;

    // Task List
    @FXML
    private TableView<RecallItem> taskTableView;
    @FXML
    private TableColumn<RecallItem, String> skuColumn;
    @FXML
    private TableColumn<RecallItem, String> barcodeColumn;
    @FXML
    private TableColumn<RecallItem, String> timestampColumn;
    @FXML
    private Button submitButton;
    @FXML
    private Button cancelAllButton;

    // Observable lists
    private final ObservableList<InventoryItem> searchResults = FXCollections.observableArrayList();
    /**
     * Backs taskTableView from initialize on, so replacing its contents with setAll redraws the
     * table.
     */
    private final ObservableList<RecallItem> taskList = FXCollections.observableArrayList();

    // Debounce timer
    private PauseTransition pause;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        setupTableColumns();
        setupSearchListener();
        taskTableView.setItems(taskList);
        leftLoadingIndicator.setVisible(false);
        rightLoadingIndicator.setVisible(false);
        loadRecallHistory();
        setupListeners();
        // Reloads the task table whenever RECALL_HOLD_UPDATED is fired; the handler ignores the
        // event data.
        EventBus.getInstance().addEventHandler(CustomEvent.RECALL_HOLD_UPDATED, (data) -> loadRecallHistory());
    }

    private void setupTableColumns() {
        // PropertyValueFactory resolves each name to a RecallItem getter, e.g. productCode to
        // getProductCode. Renaming a getter therefore leaves the column blank without a compile
        // error.
        skuColumn.setCellValueFactory(new PropertyValueFactory<>("productCode"));
        barcodeColumn.setCellValueFactory(new PropertyValueFactory<>("barcode"));
        timestampColumn.setCellValueFactory(new PropertyValueFactory<>("timestamp"));
    }

    private void setupSearchListener() {
        // Debounce for 300ms while typing
        pause = new PauseTransition(Duration.millis(300));
        searchField.textProperty().addListener((obs, oldVal, newVal) -> {
            // The finish handler is replaced on each change, so it captures the newest text;
            // typing "ab" quickly searches only "ab". Blank or whitespace-only text runs no search
            // and leaves the previous results in the list.
            pause.setOnFinished(e -> {
                if (!newVal.trim().isEmpty()) {
                    loadInventorySearchResults(newVal.trim());
                }
            });
            pause.playFromStart();
        });
    }

    private void setupListeners() {

        // Double-click to open the recall modal for the selected inventory
        selectableItemList.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                InventoryItem selected = selectableItemList.getSelectionModel().getSelectedItem();
                if (selected != null) openRecallModal(selected);
            }
        });

        // Double-click to look up the task's inventory and open the recall modal
        taskTableView.setOnMouseClicked(event -> {
            if (event.getClickCount() == 2) {
                RecallItem selectedTask = taskTableView.getSelectionModel().getSelectedItem();
                if (selectedTask != null) {
                    // A task holds only codes, so its inventory is fetched by barcode. The
                    // callback runs on the worker thread, which is why openRecallModal defers to
                    // Platform.runLater.
                    fetchInventoryByBarcode(selectedTask.getBarcode(), this::openRecallModal);
                }
            }
        });
    }

    private void openRecallModal(InventoryItem item) {
        // Called both from the FX thread and from fetchInventoryByBarcode's worker thread;
        // runLater makes the dialog open on the FX thread in both cases.
        Platform.runLater(() -> {
            try {
                showProgressDialog("View/Modal/recall-hold-modal-view.fxml", "Recall Hold Confirmation", (RecallHoldModalController c) -> c.setSelectedItem(item));
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    private void loadRecallHistory() {
        new Thread(() -> {
            try {
                JsonObject json = fetchData("local/order/recallHold");
                // Gson builds RecallItem objects from the items array, and setAll then replaces
                // the whole task list rather than appending to it.
                RecallItem[] recallHistory = new Gson().fromJson(json.getAsJsonArray("items"), RecallItem[].class);

                Platform.runLater(() -> taskList.setAll(recallHistory));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }

    private void loadInventorySearchResults(String query) {
        // Runs on the FX thread, because the debounce timer's handler calls this method. The
        // indicator is hidden again on both success and IO failure.
        leftLoadingIndicator.setVisible(true);
        new Thread(() -> {
            try {
                JsonObject json = fetchData("local/inventory/info?query=" + URLEncoder.encode(query, StandardCharsets.UTF_8));
                JsonArray items = json.getAsJsonArray("items");
                List<InventoryItem> results = new ArrayList<>();

                for (JsonElement element : items) {
                    InventoryItem item = new Gson().fromJson(element, InventoryItem.class);
                    results.add(item);
                }

                Platform.runLater(() -> {
                    searchResults.setAll(results);
                    // Setting the same list again has no further effect; the first call is what
                    // attaches searchResults to the ListView.
                    selectableItemList.setItems(searchResults);
                    leftLoadingIndicator.setVisible(false);
                });
            } catch (IOException e) {
                e.printStackTrace();
                Platform.runLater(() -> leftLoadingIndicator.setVisible(false));
            }
        }).start();
    }

    private void fetchInventoryByBarcode(String barcode, Consumer<InventoryItem> callback) {
        new Thread(() -> {
            try {
                JsonObject json = fetchData("local/inventory/info?query=" + URLEncoder.encode(barcode, StandardCharsets.UTF_8));
                JsonArray items = json.getAsJsonArray("items");
                // No match means no callback, so the double-click does nothing; with several
                // matches, only the first is used. An IO failure likewise opens nothing.
                if (!items.isEmpty()) {
                    InventoryItem item = new Gson().fromJson(items.get(0), InventoryItem.class);
                    callback.accept(item);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * The FXML root must be a DialogPane. The consumer receives the loaded controller before the
     * dialog is shown, so data such as the selected item is in place when it appears. showAndWait
     * then blocks until the user closes the dialog.
     */
    private <T> void showProgressDialog(String fxmlFile, String title, Consumer<T> controllerConsumer) throws IOException {
        FXMLLoader loader = new FXMLLoader(AdminTool.class.getResource(fxmlFile));
        DialogPane dialogPane = loader.load();

        T controller = loader.getController();
        if (controllerConsumer != null && controller != null) {
            controllerConsumer.accept(controller);
        }

        Dialog<ButtonType> dialog = new Dialog<>();
        dialog.setDialogPane(dialogPane);
        dialog.initModality(Modality.APPLICATION_MODAL);
        dialog.setTitle(title);
        dialog.showAndWait();
    }

    @FXML
    private void backToOperations() {
        AdminTool.loadCenterContent("View/Context/operations-view.fxml");
        EventBus.getInstance().fireEvent(CustomEvent.NAV_PAGE_UPDATE, "Operations");
    }

    /**
     * Immutable row for the task table, built by Gson from the recall history response. Its getter
     * names must match the names given to PropertyValueFactory.
     */
    public static class RecallItem {
        private final String productCode;
        private final String barcode;
        private final String timestamp;

        public RecallItem(String productCode, String barcode, String timestamp) {
            this.productCode = productCode;
            this.barcode = barcode;
            this.timestamp = timestamp;
        }

        public String getProductCode() {
            return productCode;
        }

        public String getBarcode() {
            return barcode;
        }

        public String getTimestamp() {
            return timestamp;
        }
    }
}
