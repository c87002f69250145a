/*
 * Backs a dialog that asks the local service to short a batch of delivery orders in a single
 * request. setSelectedOrders supplies the orders and fills the summary list, and submitChange
 * sends their order numbers on a worker thread. A status of 1 publishes the same delivery order
 * adjustment event the adjustment dialog uses, then closes the dialog. Otherwise the label reports
 * either a partial result listing the failed order numbers or the service's first error message.
 */
package com.evdera.admintool.Controller.Modal;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evdera.admintool.Controller.BasicController;
import com.evdera.admintool.Model.CustomEvent;
import com.evdera.admintool.Model.DeliveryOrder;
import com.evdera.admintool.Model.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

public class ShortOrdersController extends BasicController {

    @FXML private Button closeButton;
    @FXML private Label orderIdLabel;
    @FXML private Label shortOrderRespLabel;
    @FXML private ProgressIndicator progressIndicator;

    /**
     * Set by setSelectedOrders; submitChange reads it on the worker thread, so it must be set
     * before submitting.
     */
    private List<DeliveryOrder> selectedOrders;
    private int selectedPriority;

    @FXML
    private VBox mainContent;

    @FXML
    private VBox loadingContent;

    @FXML
    private VBox errorContent;

    @FXML
    private ListView<String> selectedOrdersList; // Displays summary of selected orders

    @FXML
    private void initialize() {
        // Puts the spinner into indeterminate mode.
        progressIndicator.setProgress(-1);
        loadingContent.setVisible(false);
        errorContent.setVisible(false);
    }

    @FXML
    protected void submitChange() {
        new Thread(() -> {
            try {
                // The view switch is posted to the FX thread from the worker, so it may appear
                // after the request body is already being built.
                Platform.runLater(() -> {
                    mainContent.setVisible(false);
                    loadingContent.setVisible(true);
                    progressIndicator.setVisible(true);
                });

                JsonObject requestBody = new JsonObject();
                JsonArray orderNumbersArray = new JsonArray();
                
                // All order numbers go into one array; an empty selection sends an empty array.
                for(DeliveryOrder order : selectedOrders) {
                    orderNumbersArray.add(order.getOrderNumber());
                }
                
                requestBody.add("orderNumbers", orderNumbersArray);

                JsonObject response = fetchPostData("local/order/shortOrders", requestBody);
                int status = response.get("status").getAsInt();
                // processed and failed are optional in the response and default to 0 and an empty
                // list.
                int processed = response.has("processed") ? response.get("processed").getAsInt() : 0;
                List<String> failedOrders = new ArrayList<>();
                if(response.has("failed")) {
                    response.getAsJsonArray("failed").forEach(e -> failedOrders.add(e.getAsString()));
                }

                Platform.runLater(() -> {
                    progressIndicator.setVisible(false);
                    
                    // Status 1 ends here: the event fires and the dialog closes without showing
                    // the result label.
                    if(status == 1) {
                        fireEvent();
                        closeDialog();
                        return;
                    }

                    // Partial success: processed 2 with failed [A7, B9] shows "Processed: 2 |
                    // Failed: A7, B9" in amber.
                    if (processed > 0) {
                        shortOrderRespLabel.setText("Processed: " + processed + " | Failed: " + String.join(", ", failedOrders));
                        shortOrderRespLabel.setTextFill(Color.web("#e6a100"));
                    } else {
                        // When nothing was processed, only the msg of the first errors entry is
                        // shown; the generic text covers a response without errors.
                        if (response.has("errors")) {
                            String errorMsg = response.getAsJsonArray("errors").get(0).getAsJsonObject().get("msg").getAsString();
                            shortOrderRespLabel.setText(errorMsg);
                        } else {
                            shortOrderRespLabel.setText("Short Order Request Failed");
                        }
                        shortOrderRespLabel.setTextFill(Color.web("#9e1111"));
                    }
                    
                    errorContent.setVisible(true);
                });
            } catch (IOException ex) {
                // Network errors are logged and reported with the generic failure text.
                ex.printStackTrace();
                Platform.runLater(() -> {
                    progressIndicator.setVisible(false);
                    shortOrderRespLabel.setText("Short Order Request Failed");
                    shortOrderRespLabel.setTextFill(Color.web("#9e1111"));
                    errorContent.setVisible(true);
                });
            }
        }).start();
    }

    @FXML
    protected void closeDialog() {
        Stage stage = (Stage) closeButton.getScene().getWindow();
        stage.close();
    }

    // Setter to receive selected orders from the controller.
    public void setSelectedOrders(List<DeliveryOrder> orders) {
        // Stored even when null or empty; in that case only the label reflects it.
        this.selectedOrders = orders;
        // Display a summary in the ListView.
        if (orders != null && !orders.isEmpty()) {
            ObservableList<String> displayList = FXCollections.observableArrayList();
            for (DeliveryOrder order : orders) {
                // Each row shows the order number, quantity and date. The list is for display
                // only; submitChange reads selectedOrders.
                displayList.add("Order #" + order.getOrderNumber() + " Quantity: " + order.getQty() + " Date: " + order.getOrderDate());
            }
            selectedOrdersList.setItems(displayList);
            orderIdLabel.setText("Selected Orders: " + orders.size());
        } else {
            orderIdLabel.setText("No orders selected.");
        }
    }

    @FXML
    private void fireEvent() {
        // The same event type the order adjustment dialog fires, so the same listeners refresh
        // after shorting.
        EventBus.getInstance().fireEvent(CustomEvent.DELIVERY_ORDER_ADJUSTMENT, "API Completed");
    }
}
