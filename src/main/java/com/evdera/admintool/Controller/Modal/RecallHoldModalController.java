/*
 * Backs a dialog for one inventory item. After confirmation, it asks the local service to process
 * a recall hold for the item's barcode and shows the resulting order status changes in a table
 * that can be saved as CSV. setSelectedItem fills the labels and image and must run before
 * submitting, because the request uses the item's barcode. The request runs on a worker thread,
 * and its response becomes ChangeLogEntry rows held in one observable list that both the table and
 * the export read. On success, a recall-hold event is also published on the shared bus.
 */
package com.evdera.admintool.Controller.Modal;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evdera.admintool.Controller.BasicController;
import com.evdera.admintool.Model.CustomEvent;
import com.evdera.admintool.Model.EventBus;
import com.evdera.admintool.Model.InventoryItem;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

public class RecallHoldModalController extends BasicController {

    @FXML private Button closeButton;
    @FXML private Button exportButton;
    @FXML private Label nameLabel;
    @FXML private Label skuBarcodeLabel;
    @FXML private Label instructionLabel;
    @FXML private Label apiResponseLabel;
    /**
     * Set by setSelectedItem; its barcode is the only input to the request.
     */
    private InventoryItem selectedItem;

    @FXML private ImageView productImageView;
    @FXML private ProgressIndicator progressIndicator;

    @FXML
    private TableView<ChangeLogEntry> changeLogTable;

    @FXML private TableColumn<ChangeLogEntry, Integer> stationColumn;
    @FXML private TableColumn<ChangeLogEntry, String> orderColumn;
    @FXML private TableColumn<ChangeLogEntry, String> accountColumn;
    @FXML private TableColumn<ChangeLogEntry, String> oldStatusColumn;
    @FXML private TableColumn<ChangeLogEntry, String> newStatusColumn;

    @FXML
    private VBox mainContent;

    @FXML
    private VBox loadingContent;

    @FXML
    private VBox errorContent;

    @FXML
    private VBox resultContent;

    /**
     * One list shared by the table and the CSV export, so an export writes exactly the rows last
     * shown. Before any run it is empty, and an export then writes only the header.
     */
    private final ObservableList<ChangeLogEntry> changeLogEntries = FXCollections.observableArrayList();

    @FXML
    private void initialize() {
        // Puts the spinner into indeterminate mode.
        progressIndicator.setProgress(-1);
        loadingContent.setVisible(false);
        errorContent.setVisible(false);
        productImageView.setVisible(true); // Image always visible
    }

    @FXML
    protected void submitChange() {
        Alert confirmDialog = new Alert(Alert.AlertType.CONFIRMATION);
        confirmDialog.setTitle("Complete Order Confirmation");
        confirmDialog.setHeaderText("Are you sure you want to complete this order?");
        confirmDialog.setContentText("This will mark all 'UN_ASSIGNED' items as COMPLETE.");

        ButtonType confirm = new ButtonType("Yes", ButtonBar.ButtonData.OK_DONE);
        ButtonType cancel = new ButtonType("Cancel", ButtonBar.ButtonData.CANCEL_CLOSE);
        confirmDialog.getButtonTypes().setAll(confirm, cancel);

        // showAndWait blocks until the user answers; choosing Cancel or closing the dialog sends
        // no request.
        confirmDialog.showAndWait().ifPresent(response -> {
            if (response == confirm) {
                runCompletionTask();
            }
        });
    }

    private void runCompletionTask() {
        new Thread(() -> {
            // This code runs on the worker, so the switch to the loading view is posted to the FX
            // thread.
            Platform.runLater(() -> {
                mainContent.setVisible(false);
                loadingContent.setVisible(true);
            });

            try {
                // The barcode is URL-encoded as UTF-8 so characters such as spaces or ampersands
                // cannot break the query string.
                JsonObject result = fetchData("local/order/processRecallHold?barcode=" + URLEncoder.encode(selectedItem.getBarcode(), StandardCharsets.UTF_8));
                JsonArray resultItems = result.getAsJsonArray("items");
                // Only the first element of items is read. It is an object whose values each
                // describe one changed order; its keys are not used.
                JsonObject changes = resultItems.get(0).getAsJsonObject();

                List<ChangeLogEntry> entries = new ArrayList<>();
                // Each value must carry all five fields; a missing field throws, which lands in
                // the catch below and shows the error view.
                for (String key : changes.keySet()) {
                    JsonObject obj = changes.getAsJsonObject(key);
                    entries.add(new ChangeLogEntry(
                            obj.get("orderNumber").getAsString(),
                            obj.get("accountNumber").getAsString(),
                            obj.get("stationId").getAsInt(),
                            obj.get("oldStatus").getAsString(),
                            obj.get("newStatus").getAsString()
                    ));
                }

                // The event is fired only after the entries are in the table and the result view
                // is shown.
                Platform.runLater(() -> {
                    showChangeLogReport(entries);
                    loadingContent.setVisible(false);
                    mainContent.setVisible(false);
                    errorContent.setVisible(false);
                    resultContent.setVisible(true);
                    fireEvent();
                });
            } catch (Exception e) {
                // Catches every exception type, including a malformed or empty response, so any
                // failure shows the error view.
                e.printStackTrace();
                Platform.runLater(() -> {
                    progressIndicator.setVisible(false);
                    errorContent.setVisible(true);
                });
            }
        }).start();
    }

    @FXML
    private void exportChangeLog() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Save Report");
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("CSV", "*.csv"));
        // The save dialog is owned by this dialog's window and returns null when the user cancels,
        // in which case nothing is written.
        File file = fileChooser.showSaveDialog(productImageView.getScene().getWindow());

        if (file != null) {
            // try-with-resources closes the writer. PrintWriter does not throw on writes, so the
            // catch sees only a failure to open the file.
            try (PrintWriter writer = new PrintWriter(file)) {
                writer.println("Station ID,Order Number,Account Number,Old Status,New Status");
                for (ChangeLogEntry entry : changeLogEntries) {
                    // Rows follow the header's column order, station id first, with fields joined
                    // by commas as they are. For example, station 7, order A1 and account B2 give
                    // "7,A1,B2," followed by the two statuses.
                    writer.printf("%d,%s,%s,%s,%s%n",
                            entry.stationId,
                            entry.orderNumber,
                            entry.accountNumber,
                            entry.oldStatus,
                            entry.newStatus);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setSelectedItem(InventoryItem item) {
        this.selectedItem = item;
        // item must be non-null and the FXML fields already injected, so this runs after the view
        // is loaded.
        this.nameLabel.setText(item.getName());
        this.skuBarcodeLabel.setText(item.toString());

        // The placeholder shows at once and stays if there is no URL or loading fails.
        Image placeholder = new Image(getClass().getResourceAsStream("/com/evdera/admintool/images/NoImage.png"));
        productImageView.setImage(placeholder);

        String rawUrl = item.getImageUrl();
        if (rawUrl != null && !rawUrl.isEmpty()) {
            String url = rawUrl.startsWith("http://") ? rawUrl.replaceFirst("http://", "https://") : rawUrl;

            // Passing true loads the image in the background, so this call returns before the
            // image is ready.
            Image realImage = new Image(url, true);

            realImage.progressProperty().addListener((obs, oldVal, newVal) -> {
                // Swaps in the image only once it is fully loaded without error; runLater keeps
                // the swap on the FX thread.
                if (newVal.doubleValue() >= 1.0 && !realImage.isError()) {
                    Platform.runLater(() -> productImageView.setImage(realImage));
                }
            });

            realImage.errorProperty().addListener((obs, wasError, isError) -> {
                // Load errors are only logged, and the placeholder remains.
                if (isError) System.err.println("Failed to load image from: " + url);
            });
        }
    }

    private void showChangeLogReport(List<ChangeLogEntry> entries) {
        changeLogEntries.setAll(entries);

        // Each column reads one public field of its row's entry.
        stationColumn.setCellValueFactory(data -> new SimpleObjectProperty<>(data.getValue().stationId));
        orderColumn.setCellValueFactory(data -> new SimpleStringProperty(data.getValue().orderNumber));
        accountColumn.setCellValueFactory(data -> new SimpleStringProperty(data.getValue().accountNumber));
        oldStatusColumn.setCellValueFactory(data -> new SimpleStringProperty(data.getValue().oldStatus));
        newStatusColumn.setCellValueFactory(data -> new SimpleStringProperty(data.getValue().newStatus));

        changeLogTable.setItems(changeLogEntries);
    }

    @FXML
    protected void closeDialog() {
        Stage stage = (Stage) closeButton.getScene().getWindow();
        stage.close();
    }

    @FXML
    private void fireEvent() {
        EventBus.getInstance().fireEvent(CustomEvent.RECALL_HOLD_UPDATED, "Recall Hold Completed");
    }

    /**
     * Plain holder for one changed order, read by the table columns and the CSV export.
     */
    public static class ChangeLogEntry {
        public String orderNumber;
        public String accountNumber;
        public int stationId;
        public String oldStatus;
        public String newStatus;

        public ChangeLogEntry(String orderNumber, String accountNumber, int stationId, String oldStatus, String newStatus) {
            this.orderNumber = orderNumber;
            this.accountNumber = accountNumber;
            this.stationId = stationId;
            this.oldStatus = oldStatus;
            this.newStatus = newStatus;
        }
    }
}
