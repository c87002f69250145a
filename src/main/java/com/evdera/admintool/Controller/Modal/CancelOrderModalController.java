/*
 * Shows one delivery order in a modal and, once the user confirms, posts its request number to the
 * server's cancel-and-close endpoint. setSelectedOrder must be called after FXML loading: it
 * stores the order that runCompletionTask later reads, starts a background fetch of the incomplete
 * item count, and fills the detail labels. submitChange shows a blocking confirmation, and only
 * its Yes button starts runCompletionTask. That task swaps in the loading overlay, posts off the
 * FX thread, and then either fires an adjustment event and closes the window, or shows the error
 * overlay. Every UI change made from a worker thread goes through Platform.runLater.
 */
package com.evdera.admintool.Controller.Modal;

import com.google.gson.JsonObject;
import com.evdera.admintool.Controller.BasicController;
import com.evdera.admintool.Model.CustomEvent;
import com.evdera.admintool.Model.DeliveryOrder;
import com.evdera.admintool.Model.EventBus;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

public class CancelOrderModalController extends BasicController {
    // The button that closes the dialog
    @FXML private Button closeButton;

    // Labels displaying order details
    @FXML private Label orderNumberLabel;
    @FXML private Label storeNumberLabel;
    @FXML private Label priorityLabel;
    @FXML private Label stationGroupLabel;
    @FXML private Label incompleteItemCountLabel;

    // Progress indicator for loading tasks
    @FXML private ProgressIndicator progressIndicator;

    // The currently selected delivery order
    private DeliveryOrder selectedOrder;

    // Main content container
    @FXML private VBox mainContent;

    // Loading overlay
    @FXML private VBox loadingContent;

    // Error overlay
    @FXML private VBox errorContent;

    // Prepare the modal UI once the FXML elements have been loaded
    @FXML
    private void initialize() {
        progressIndicator.setProgress(-1); // Indeterminate progress
        // Only mainContent starts visible; the loading and error overlays are shown later by
        // runCompletionTask.
        loadingContent.setVisible(false);
        errorContent.setVisible(false);
    }

    // Load the number of incomplete items for the given request in a background thread
    private void loadIncompleteItemCount(String requestNo) {
        new Thread(() -> {
            try {
                // The request number is URL-encoded as UTF-8 so that characters such as spaces or
                // & stay inside the query value, e.g. "A B" becomes "A+B".
                JsonObject response = fetchData("local/order/info?requestNo=" + URLEncoder.encode(requestNo, StandardCharsets.UTF_8));
                int count = response.get("incompleteCount").getAsInt();
                System.out.println(response);
                // count is an effectively final local, so the runLater lambda can capture it after
                // the worker has read it.
                Platform.runLater(() ->
                        incompleteItemCountLabel.setText("Unfinished Items: " + count)
                );
            } catch (IOException ex) {
                ex.printStackTrace();
                Platform.runLater(() ->
                        incompleteItemCountLabel.setText("Failed to fetch item status.")
                );
            }
        }).start();
    }

    @FXML
    protected void submitChange() {
        Alert confirmDialog = new Alert(Alert.AlertType.CONFIRMATION);
        confirmDialog.setTitle("Complete Order Confirmation");
        confirmDialog.setHeaderText("Are you sure you want to complete this order?");
        confirmDialog.setContentText("This will mark all incomplete items as COMPLETE.");

        ButtonType confirm = new ButtonType("Yes", ButtonBar.ButtonData.OK_DONE);
        ButtonType cancel = new ButtonType("Cancel", ButtonBar.ButtonData.CANCEL_CLOSE);
        // setAll replaces the alert's default buttons, so the reply can be matched by identity
        // against this confirm instance.
        confirmDialog.getButtonTypes().setAll(confirm, cancel);

        // showAndWait blocks this handler until the alert closes. Any result other than the
        // confirm button leaves the order untouched.
        confirmDialog.showAndWait().ifPresent(response -> {
            if (response == confirm) {
                runCompletionTask();
            }
        });
    }

    // Execute the cancel-and-close request in the background and update UI accordingly
    private void runCompletionTask() {
        new Thread(() -> {
            try {
                // Show loading overlay, hide main content
                Platform.runLater(() -> {
                    mainContent.setVisible(false);
                    loadingContent.setVisible(true);
                });

                JsonObject body = new JsonObject();
                // selectedOrder comes from setSelectedOrder, and the request number is the only
                // field sent.
                body.addProperty("requestNo", selectedOrder.getRequestNo());

                JsonObject completeResp = fetchPostData("local/order/cancelAndClose", body);
                // Any positive status counts as success; zero or a negative value shows the error
                // overlay.
                int status = completeResp.get("status").getAsInt();

                Platform.runLater(() -> {
                    progressIndicator.setVisible(false);
                    if (status > 0) {
                        // Success - Notify UI and close dialog
                        fireEvent();
                        // The event is fired first, then the window is closed through
                        // closeButton's scene.
                        closeDialog();

                    } else {
                        // Failure - Show error overlay
                        incompleteItemCountLabel.setText("Failed to complete the order.");
                        // mainContent is still hidden, so the error overlay takes the place of the
                        // form.
                        errorContent.setVisible(true);
                    }
                });
            } catch (IOException ex) {
                ex.printStackTrace();
                Platform.runLater(() -> {
                    progressIndicator.setVisible(false);
                    // A network failure sets a different message than a refusal from the server,
                    // so the two outcomes can be told apart.
                    incompleteItemCountLabel.setText("Error completing order.");
                    errorContent.setVisible(true);
                });
            }
        }).start();
    }

    // Initialize modal with details of the selected order and load item count
    public void setSelectedOrder(DeliveryOrder order) {
        this.selectedOrder = order;
        // The fetch starts before the labels are filled. Its result arrives later through runLater
        // and only touches incompleteItemCountLabel.
        loadIncompleteItemCount(order.getRequestNo());
        orderNumberLabel.setText(order.getOrderNumber());
        storeNumberLabel.setText(order.getAccountNumber());
        // String.valueOf turns the priority into text before it is shown.
        priorityLabel.setText(String.valueOf(order.getPriority()));
        stationGroupLabel.setText(order.getStationGroupid());
    }

    // Closes the modal window
    @FXML
    protected void closeDialog() {
        // The Stage is found through closeButton's scene, so the button must be in this dialog's
        // scene graph.
        Stage stage = (Stage) closeButton.getScene().getWindow();
        stage.close();
    }

    @FXML
    private void fireEvent() {
        // Broadcasts on the shared EventBus singleton so that listeners for
        // DELIVERY_ORDER_ADJUSTMENT can react; the payload is a fixed string.
        EventBus.getInstance().fireEvent(CustomEvent.DELIVERY_ORDER_ADJUSTMENT, "API Completed");
    }
}
