/*
 * Lists delivery orders from a backend endpoint in a JavaFX table and lets the user filter them by
 * order-number text, status and an inclusive date range, then act on the selection through modal
 * dialogs or export the visible rows to CSV. initialize builds the action buttons, the columns and
 * the filter listeners, then starts a background fetch whose results replace masterData on the FX
 * thread. filteredData wraps masterData, and applyFilter swaps its predicate whenever the search
 * text, status or date range changes. The status value also sets which buttons are visible and
 * enabled, and whether the table allows one or many selected rows. A DELIVERY_ORDER_ADJUSTMENT
 * event on the shared EventBus triggers a full reload.
 */
package com.evdera.admintool.Controller;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evdera.admintool.AdminTool;
import com.evdera.admintool.Controller.Modal.CancelOrderModalController;
import com.evdera.admintool.Controller.Modal.CompleteOrderModalController;
import com.evdera.admintool.Controller.Modal.OrderAdjustmentModalController;
import com.evdera.admintool.Controller.Modal.ShortOrdersController;
import com.evdera.admintool.Model.CustomEvent;
import com.evdera.admintool.Model.DeliveryOrder;
import com.evdera.admintool.Model.EventBus;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Extends BasicController, which supplies the fetchData call used by fetchDeliveryOrders.
 */
public class OrderAdjustmentController extends BasicController implements Initializable {
    @FXML
    private TextField searchField;
    @FXML
    private HBox buttonOptionsGroup;
    @FXML
    private Button refreshButton;
    /**
     * The four action buttons (submit, complete, short orders, cancel) are reassigned to new
     * instances in createActionButtons and added to buttonOptionsGroup, so those instances are the
     * ones the handlers and updateButtonStateForStatus work with.
     */
    @FXML
    private Button submitButton;
    @FXML
    private Button completeButton;
    @FXML
    private Button shortOrdersButton;
    @FXML
    private Button cancelOrderButton;
    @FXML
    private Button downloadCsvButton;
    @FXML
    private Button dateRangeButton;
    @FXML
    private Button autoShortSettingsButton;
    @FXML
    private HBox toolbarGroup;
    @FXML
    private VBox loadingGroup;

    /**
     * Inclusive bounds for the date filter; null leaves that side open. They start as the last
     * seven days and are replaced only when the date dialog is confirmed with OK.
     */
    private LocalDate startDate;
    private LocalDate endDate;

    @FXML
    private TableView<DeliveryOrder> orderTable;
    @FXML
    private ComboBox<String> statusFilter;

    /**
     * Backing list that the fetch replaces wholesale with setAll; the table never holds it
     * directly.
     */
    private ObservableList<DeliveryOrder> masterData = FXCollections.observableArrayList();

    /**
     * Live view over masterData. The table displays it and the CSV export reads it, so both always
     * match the current filter.
     */
    private FilteredList<DeliveryOrder> filteredData;
    @FXML
    private ProgressBar progressBar;

    @FXML
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // A progress of -1 makes the bar indeterminate. Setting managed to false as well as
        // visible removes the toolbar from layout until the first fetch finishes.
        progressBar.setProgress(-1);
        toolbarGroup.setVisible(false);
        toolbarGroup.setManaged(false);
        loadingGroup.setVisible(true);
        loadingGroup.setManaged(true);

        // Set up Combo Box
        statusFilter.getItems().addAll("ALL", "UN_ASSIGN", "ASSIGN", "COMPLETE", "PICKING", "CANCEL");
        // Set before setupFilterBindings attaches listeners, so this does not run applyFilter
        // while filteredData is still null.
        statusFilter.setValue("ALL");

        // Wrap ObservableList in FilteredList
        filteredData = new FilteredList<>(masterData, p -> true);
        orderTable.setItems(filteredData);
        // updateButtonStateForStatus runs a few lines later and switches this back to SINGLE for
        // the "ALL" status.
        orderTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        orderTable.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);

        // Must run before updateButtonStateForStatus, which dereferences the buttons created here.
        createActionButtons();
        updateButtonStateForStatus(statusFilter.getValue());

        // Default Date Range: Last 7 days
        startDate = LocalDate.now().minusDays(7);
        endDate = LocalDate.now();

        updateDateRangeButtonText();
        downloadCsvButton.setOnAction(e -> downloadCsvReport());

        setupFilterBindings();
        generateColumns();
        // The fetch is asynchronous, so applyFilter below runs on an empty list. The predicate it
        // installs stays in place and applies to rows that arrive later through setAll.
        fetchDeliveryOrders();
        applyFilter();
        // Any DELIVERY_ORDER_ADJUSTMENT event fired on the bus reloads the table through
        // handleRefresh.
        EventBus.getInstance().addEventHandler(CustomEvent.DELIVERY_ORDER_ADJUSTMENT, this::handleUpdate);
    }

    /**
     * The event payload is ignored; every event causes a full reload.
     */
    private void handleUpdate(CustomEvent event) {
        handleRefresh();
    }

    @FXML
    private void handleSelectDateRange() {

        // The pickers start from the current range, or from the seven-day default when a bound is
        // null. Only OK commits the values. If either picker's value is null, that side becomes
        // open in applyFilter and shows as "..." on the button. If start is after end, no dated
        // order can pass both checks.
        Dialog<ButtonType> dialog = new Dialog<>();
        dialog.setTitle("Select Date Range");

        DatePicker startPicker =
                new DatePicker(startDate != null ? startDate : LocalDate.now().minusDays(7));
        DatePicker endPicker =
                new DatePicker(endDate != null ? endDate : LocalDate.now());

        VBox content = new VBox(15);
        content.getChildren().addAll(
                new Label("Start Date"),
                startPicker,
                new Label("End Date"),
                endPicker);

        dialog.getDialogPane().setContent(content);
        dialog.getDialogPane().getButtonTypes()
                .addAll(ButtonType.OK, ButtonType.CANCEL);

        Optional<ButtonType> result = dialog.showAndWait();

        if (result.isPresent() && result.get() == ButtonType.OK) {
            startDate = startPicker.getValue();
            endDate = endPicker.getValue();
            updateDateRangeButtonText();
            applyFilter();
        }
    }

    @FXML
    protected void handleRefresh() {
        // Refresh stays disabled until the fetch callback re-enables it, so a second fetch cannot
        // be started while one is running.
        toolbarGroup.setVisible(false);
        toolbarGroup.setManaged(false);
        loadingGroup.setVisible(true);
        loadingGroup.setManaged(true);
        refreshButton.setDisable(true);
        fetchDeliveryOrders();
    }

    /**
     * The request runs on a new thread so the FX thread is not blocked. All changes to controls
     * and masterData go through Platform.runLater. Only IOException restores the toolbar. On
     * failure the previous rows stay in place.
     */
    private void fetchDeliveryOrders() {
        new Thread(() -> {
            try {
                JsonObject jsonObject = fetchData("local/order/pick");
                JsonArray unassignedOrders = jsonObject.getAsJsonArray("results");
                // Gson maps each element of the "results" array onto a DeliveryOrder by field
                // name.
                DeliveryOrder[] orders = new Gson().fromJson(unassignedOrders, DeliveryOrder[].class);
                Platform.runLater(() -> {
                    // Replacing the contents makes filteredData re-test every row against the
                    // current predicate.
                    masterData.setAll(orders);
                    if (orders.length == 0) {
                        orderTable.getItems().clear();
                    }
                    loadingGroup.setVisible(false);
                    loadingGroup.setManaged(false);
                    toolbarGroup.setVisible(true);
                    toolbarGroup.setManaged(true);
                    refreshButton.setDisable(false);
                });
            } catch (IOException e) {
                // The stack trace is the only record of the failure; the user just sees the
                // toolbar come back with the old data.
                e.printStackTrace();
                Platform.runLater(() -> {
                    loadingGroup.setVisible(false);
                    loadingGroup.setManaged(false);
                    toolbarGroup.setVisible(true);
                    toolbarGroup.setManaged(true);
                    refreshButton.setDisable(false);
                });
            }
        }).start();
    }

    /**
     * Both listeners fire on each keystroke and each status change. Each call rebuilds the
     * predicate and also resets button state and selection through applyFilter.
     */
    private void setupFilterBindings() {
        // Updating the predicate when search text or status changes
        searchField.textProperty().addListener((obs, oldVal, newVal) -> applyFilter());
        statusFilter.valueProperty().addListener((obs, oldVal, newVal) -> applyFilter());
    }

    /**
     * Clears the columns first so a repeated call does not duplicate them. Display order is set by
     * the addAll call, not by creation order.
     */
    private void generateColumns() {
        orderTable.getColumns().clear();

        TableColumn<DeliveryOrder, Integer> idCol = new TableColumn<>("ID");
        // asObject turns the primitive IntegerProperty into the ObservableValue<Integer> that a
        // TableColumn typed on Integer needs.
        idCol.setCellValueFactory(cellData -> cellData.getValue().idProperty().asObject());
        TableColumn<DeliveryOrder, String> orderNumberCol = new TableColumn<>("Order Number");
        orderNumberCol.setCellValueFactory(cellData -> cellData.getValue().orderNumberProperty());
        TableColumn<DeliveryOrder, String> stationCol = new TableColumn<>("Station Group");
        stationCol.setCellValueFactory(cellData -> cellData.getValue().stationGroupIdProperty());
        TableColumn<DeliveryOrder, Integer> accountNumberCol = new TableColumn<>("Store");
        accountNumberCol.setCellValueFactory(cellData -> cellData.getValue().accountNumberProperty().asObject());
        TableColumn<DeliveryOrder, Integer> priorityCol = new TableColumn<>("Priority");
        priorityCol.setCellValueFactory(cellData -> cellData.getValue().priorityProperty().asObject());
        TableColumn<DeliveryOrder, Integer> productsCol = new TableColumn<>("Products");
        productsCol.setCellValueFactory(cellData -> cellData.getValue().productsProperty().asObject());
        TableColumn<DeliveryOrder, String> qtyCol = new TableColumn<>("Quantity");
        qtyCol.setCellValueFactory(cellData -> cellData.getValue().qtyProperty());
        TableColumn<DeliveryOrder, String> cQtyCol = new TableColumn<>("Completed");
        cQtyCol.setCellValueFactory(cellData -> cellData.getValue().completedQtyProperty());
        TableColumn<DeliveryOrder, String> dateCol = new TableColumn<>("Date");
        dateCol.setCellValueFactory(cellData -> cellData.getValue().orderDateProperty());
        TableColumn<DeliveryOrder, String> statusCol = new TableColumn<>("Status");
        statusCol.setCellValueFactory(cellData -> cellData.getValue().statusProperty());

        // Shows Store and Priority before Station Group, and Completed before Quantity. The CSV
        // export uses its own order, with Station Group before Store.
        orderTable.getColumns().addAll(idCol, orderNumberCol, accountNumberCol, priorityCol, stationCol, productsCol,
                cQtyCol, qtyCol, dateCol, statusCol);
    }

    /**
     * Reads the three inputs once and captures them in a new predicate. Passing a new lambda
     * forces filteredData to re-test every row. Because updateButtonStateForStatus also runs, each
     * filter change clears the table selection.
     */
    private void applyFilter() {

        String searchText = searchField.getText().toLowerCase().trim();
        String selectedStatus = statusFilter.getValue();
        updateButtonStateForStatus(selectedStatus);

        filteredData.setPredicate(order -> {

            // 1. Search Filter
            String orderNo = order.getOrderNumber();

            // Case-insensitive substring match. For example, the search "ab" matches the order
            // number "XAB12". A row with a null order number passes only while the search box is
            // empty.
            boolean matchesSearch =
                    searchText.isEmpty() ||
                            (orderNo != null && orderNo.toLowerCase().contains(searchText));
            // 2. Status Filter
            boolean matchesStatus =
                    selectedStatus == null ||
                            "ALL".equalsIgnoreCase(selectedStatus) ||
                            selectedStatus.equalsIgnoreCase(order.getStatus());
            // 3. Date Range Filter
            boolean matchesDate = true;

            String orderDateStr = order.getOrderDate();

            // Only the first ten characters are parsed, so any time portion after the date is
            // dropped. LocalDate.parse expects ISO yyyy-MM-dd and throws DateTimeParseException
            // from inside the predicate when that prefix is in another format.
            if (orderDateStr != null && orderDateStr.length() >= 10) {

                // Extract only the date part (yyyy-MM-dd)
                String datePart = orderDateStr.substring(0, 10);

                LocalDate orderDate = LocalDate.parse(datePart);

                // Both bounds are inclusive. An order dated exactly on startDate or endDate
                // passes, so the default range covers eight calendar days, from today minus seven
                // through today.
                if (startDate != null) {
                    matchesDate = !orderDate.isBefore(startDate);
                }

                if (matchesDate && endDate != null) {
                    matchesDate = !orderDate.isAfter(endDate);
                }

            } else {
                // Missing or too short date → no match while a range is set
                if (startDate != null || endDate != null) {
                    matchesDate = false;
                }
            }

            // A row is shown only when all three tests pass.
            return matchesSearch && matchesStatus && matchesDate;
        });
    }

    @FXML
    protected void handleSelectedOrders(){
        // The selected rows are handed to the modal as this list, not as a copy made here.
        var selectedOrders = orderTable.getSelectionModel().getSelectedItems();
        if (selectedOrders == null || selectedOrders.isEmpty()) {
            return;
        }
        String currentStatus = statusFilter.getValue();
        // In ASSIGN and PICKING the modal is told to limit itself to priority changes; other
        // statuses get the full adjustment mode.
        boolean priorityOnly = "ASSIGN".equalsIgnoreCase(currentStatus) ||
                "PICKING".equalsIgnoreCase(currentStatus);
        try {
            // The consumer runs before the dialog is shown, so the modal controller already holds
            // the orders when it appears.
            showProgressDialog("View/Modal/adjustment-confirmation-modal-view.fxml", "Order Adjustments", (OrderAdjustmentModalController c) ->{
                c.setPriorityOnly(priorityOnly);
                c.setSelectedOrders(selectedOrders);
            });
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    @FXML
    private void openAutoShortSettings() {
        // Passes no consumer, so the settings controller is not configured before it is shown.
        try {
            showProgressDialog("View/Modal/auto-short-delivery-modal.fxml", "Auto Short Delivery Settings", null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The FXML root must be a DialogPane. The type of the caller's lambda parameter fixes T, and
     * the loaded controller is cast to it when accept runs. The method returns only after the
     * dialog closes, and the dialog's result is discarded.
     */
    private <T> void showProgressDialog(String fxmlFile, String title,
                                        java.util.function.Consumer<T> controllerConsumer) throws IOException {
        try {
            FXMLLoader fxmlloader = new FXMLLoader();
            // The path is resolved relative to the AdminTool class's package on the classpath.
            fxmlloader.setLocation(AdminTool.class.getResource(fxmlFile));
            DialogPane dialogPane = fxmlloader.load();
            T controller = fxmlloader.getController();
            if (controller != null && controllerConsumer != null) {
                controllerConsumer.accept(controller);
            }
            Dialog<ButtonType> dialog = new Dialog<>();
            dialog.setDialogPane(dialogPane);
            dialog.initModality(Modality.APPLICATION_MODAL);
            // A JavaFX Dialog closes from its window controls only when it has a cancel-type
            // button. This CANCEL button is added and then hidden, so the window can still close
            // without a visible Cancel button.
            dialog.getDialogPane().getButtonTypes().add(ButtonType.CANCEL);
            var cancelBtn = dialog.getDialogPane().lookupButton(ButtonType.CANCEL);
            if (cancelBtn != null) {
                cancelBtn.setVisible(false);
                cancelBtn.setManaged(false);
            }
            // Escape records CANCEL as the result and hides the dialog. Consuming the event stops
            // other handlers from reacting to the same key.
            dialog.getDialogPane().addEventHandler(javafx.scene.input.KeyEvent.KEY_PRESSED, e -> {
                if (e.getCode() == javafx.scene.input.KeyCode.ESCAPE) {
                    dialog.setResult(ButtonType.CANCEL);
                    dialog.hide(); // allow cancel
                    e.consume();
                }
            });
            Window w = dialog.getDialogPane().getScene().getWindow();
            // If the window is not a Stage, the close-request handler is skipped.
            if (w instanceof Stage stage) {
                stage.setOnCloseRequest(ev -> dialog.setResult(ButtonType.CANCEL));
            }
            dialog.setTitle(title);
            dialog.showAndWait();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void updateButtonStateForStatus(String status) {
        // Access the selection model
        TableView.TableViewSelectionModel<DeliveryOrder> selectionModel = orderTable.getSelectionModel();

        // Each case clears the selection and sets the selection mode. SINGLE is used for ALL and
        // for COMPLETE and unknown values; MULTIPLE is used for UN_ASSIGN, PICKING and ASSIGN.
        // shortOrdersButton only toggles visible, not managed, so it keeps its space in the button
        // row while hidden.
        switch (status.toUpperCase()) {
            case "ALL":
                // Cancel, submit and complete are shown but disabled
                cancelOrderButton.setVisible(true);
                cancelOrderButton.setManaged(true);
                cancelOrderButton.setDisable(true);

                submitButton.setVisible(true);
                submitButton.setManaged(true);
                submitButton.setDisable(true);

                completeButton.setVisible(true);
                completeButton.setManaged(true);
                completeButton.setDisable(true);

                shortOrdersButton.setDisable(true);
                shortOrdersButton.setVisible(false);

                selectionModel.clearSelection();
                selectionModel.setSelectionMode(SelectionMode.SINGLE);
                break;

            case "UN_ASSIGN":
                // Cancel, submit and short orders enabled, multiple selection
                cancelOrderButton.setVisible(true);
                cancelOrderButton.setManaged(true);
                cancelOrderButton.setDisable(false);

                submitButton.setVisible(true);
                submitButton.setManaged(true);
                submitButton.setDisable(false);

                completeButton.setVisible(false);
                completeButton.setManaged(false);

                shortOrdersButton.setDisable(false);
                shortOrdersButton.setVisible(true);

                selectionModel.clearSelection();
                selectionModel.setSelectionMode(SelectionMode.MULTIPLE);
                break;

            case "PICKING":
                // Submit and complete enabled, cancel hidden

                cancelOrderButton.setVisible(false);
                cancelOrderButton.setManaged(false);
                cancelOrderButton.setDisable(true);

                submitButton.setVisible(true);
                submitButton.setManaged(true);
                submitButton.setDisable(false);

                completeButton.setVisible(true);
                completeButton.setManaged(true);
                completeButton.setDisable(false);

                shortOrdersButton.setDisable(true);
                shortOrdersButton.setVisible(false);

                selectionModel.clearSelection();
                selectionModel.setSelectionMode(SelectionMode.MULTIPLE);
                break;

            case "ASSIGN":
                // Only submit shown and enabled
                submitButton.setVisible(true);
                submitButton.setManaged(true);
                submitButton.setDisable(false);

                cancelOrderButton.setVisible(false);
                cancelOrderButton.setManaged(false);
                cancelOrderButton.setDisable(true);

                completeButton.setVisible(false);
                completeButton.setManaged(false);

                shortOrdersButton.setDisable(true);
                shortOrdersButton.setVisible(false);

                selectionModel.clearSelection();
                selectionModel.setSelectionMode(SelectionMode.MULTIPLE);
                break;

            case "COMPLETE":
            // Any status without its own case, such as "CANCEL", gets the same read-only state as
            // COMPLETE.
            default:
                // Only submit shown, disabled
                submitButton.setVisible(true);
                submitButton.setManaged(true);
                submitButton.setDisable(true);

                cancelOrderButton.setVisible(false);
                cancelOrderButton.setManaged(false);
                cancelOrderButton.setDisable(true);

                completeButton.setVisible(false);
                completeButton.setManaged(false);

                shortOrdersButton.setDisable(true);
                shortOrdersButton.setVisible(false);

                selectionModel.clearSelection();
                selectionModel.setSelectionMode(SelectionMode.SINGLE);
                break;
        }
    }

    @FXML
    protected void handleCompleteOrder() {
        // Only the first selected order is passed on. In PICKING, where several rows can be
        // selected, the others are ignored.
        var selectedOrders = orderTable.getSelectionModel().getSelectedItems();

        if (selectedOrders == null || selectedOrders.isEmpty()) {
            return;
        }

        try {
            showProgressDialog("View/Modal/complete-order-modal-view.fxml", "Complete Order",
                    (CompleteOrderModalController c) -> c.setSelectedOrder(selectedOrders.getFirst()));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @FXML
    protected void handleCancelOrder() {
        // Cancel is enabled only in UN_ASSIGN. As with completion, only the first selected row
        // reaches the modal.
        var selectedOrders = orderTable.getSelectionModel().getSelectedItems();

        if (selectedOrders == null || selectedOrders.isEmpty()) {
            return;
        }
        try {
            showProgressDialog("View/Modal/cancel-order-modal-view.fxml", "Cancel Order",
                    (CancelOrderModalController c) -> c.setSelectedOrder(selectedOrders.getFirst()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @FXML
    protected void handleShortOrders() {
        // Unlike complete and cancel, the whole selection is passed to the short-orders modal.
        var selectedOrders = orderTable.getSelectionModel().getSelectedItems();

        if(selectedOrders == null || selectedOrders.isEmpty()){
            System.out.println("handling selected, but selected is null");
            return;
        }

        try {
            showProgressDialog("View/Modal/short-orders-confirmation-modal.fxml", "Short Orders", (ShortOrdersController c) -> c.setSelectedOrders(selectedOrders));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once from initialize. A second call would add another set of four buttons to
     * buttonOptionsGroup. The handlers wired here are how these buttons reach the handle methods.
     */
    private void createActionButtons() {
        cancelOrderButton = new Button("Cancel");
        cancelOrderButton.setPrefWidth(120);
        cancelOrderButton.getStyleClass().add("stable-button");
        cancelOrderButton.setOnAction(e -> handleCancelOrder());

        submitButton = new Button("Submit");
        submitButton.setPrefWidth(120);
        submitButton.getStyleClass().add("stable-button");
        submitButton.setOnAction(e -> handleSelectedOrders());

        completeButton = new Button("COMPLETE");
        completeButton.setPrefWidth(120);
        completeButton.getStyleClass().add("stable-button");
        completeButton.setOnAction(e -> handleCompleteOrder());

        shortOrdersButton = new Button("Short Orders");
        shortOrdersButton.setPrefWidth(180);
        shortOrdersButton.setPrefHeight(35);
        shortOrdersButton.getStyleClass().add("stable-button");
        shortOrdersButton.setOnAction(e -> handleShortOrders());

        buttonOptionsGroup.getChildren().addAll(cancelOrderButton, submitButton,
                completeButton, shortOrdersButton);
    }

    @FXML
    private void backToOperations() {
        // Swaps the main content area, then fires NAV_PAGE_UPDATE with the page name so navigation
        // listeners can update.
        AdminTool.loadCenterContent("View/Context/operations-view.fxml");
        EventBus.getInstance().fireEvent(CustomEvent.NAV_PAGE_UPDATE, "Operations");
    }

    /**
     * Exports only the rows the current filter shows. It warns and stops when there are none, and
     * stops silently if the user cancels the save dialog.
     */
    private void downloadCsvReport() {

        if (filteredData == null || filteredData.isEmpty()) {
            showAlert(Alert.AlertType.WARNING, "No Data", "No rows available to export.");
            return;
        }

        try {

            FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle("Save Orders Report");
            fileChooser.setInitialFileName("orders-report.csv");
            fileChooser.getExtensionFilters().add(
                    new FileChooser.ExtensionFilter("CSV Files", "*.csv"));

            // showSaveDialog returns null when the user dismisses the chooser.
            File file = fileChooser.showSaveDialog(orderTable.getScene().getWindow());
            if (file == null)
                return;

            // try-with-resources closes the writer even if a write fails part way.
            try (FileWriter writer = new FileWriter(file)) {

                // Header
                writer.append("ID,Order Number,Station Group,Store,Priority,Products,Completed,Quantity,Date,Status\n");

                for (DeliveryOrder order : filteredData) {

                    // Numeric fields are written unquoted. Text fields go through safeCsv so
                    // commas and quotes inside values do not shift the columns.
                    writer.append(String.valueOf(order.getId())).append(",");
                    writer.append(safeCsv(order.getOrderNumber())).append(",");
                    writer.append(safeCsv(order.getStationGroupid())).append(",");
                    writer.append(String.valueOf(order.getAccountNumber())).append(",");
                    writer.append(String.valueOf(order.getPriority())).append(",");
                    writer.append(String.valueOf(order.getProducts())).append(",");
                    writer.append(safeCsv(order.getCompletedQty())).append(",");
                    writer.append(safeCsv(order.getQty())).append(",");
                    writer.append(safeCsv(order.getOrderDate())).append(",");
                    writer.append(safeCsv(order.getStatus())).append("\n");
                }

                writer.flush();
            }

            showAlert(Alert.AlertType.INFORMATION, "Export Complete", "CSV report exported successfully.");

        } catch (Exception ex) {
            ex.printStackTrace();
            showAlert(Alert.AlertType.ERROR, "Export Failed", "Unable to export CSV report.");
        }
    }

    /**
     * Wraps the value in double quotes and doubles any quote inside it. For example, He said "hi"
     * becomes "He said ""hi""". A null value becomes an empty, unquoted field.
     */
    private String safeCsv(String value) {
        if (value == null)
            return "";
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }

    /**
     * The header is cleared so only the title and message show. showAndWait blocks until the user
     * closes the alert.
     */
    private void showAlert(Alert.AlertType type, String title, String message) {
        Alert alert = new Alert(type);
        alert.setTitle(title);
        alert.setHeaderText(null);
        alert.setContentText(message);
        alert.showAndWait();
    }

    /**
     * Shows a prompt when both bounds are null. Otherwise a missing side appears as "...". For
     * example, a start date with no end date renders as the start date followed by " → ...".
     */
    private void updateDateRangeButtonText() {

        if (startDate == null && endDate == null) {
            dateRangeButton.setText("Select Date Range");
            return;
        }

        String startText = startDate != null ? startDate.toString() : "...";
        String endText = endDate != null ? endDate.toString() : "...";

        dateRangeButton.setText(startText + " → " + endText);
    }
}
