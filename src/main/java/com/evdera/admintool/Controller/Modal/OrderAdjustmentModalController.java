/*
 * Backs a dialog that changes the priority and, unless limited to priority only, the delivery
 * station group of a batch of delivery orders. On load it starts a background fetch of stations,
 * groups them by station group id, and fills the choice box with "-1" plus each group whose first
 * station has type P1. setSelectedOrders must then be called to fill the summary list and to seed
 * the slider and choice box from the first order. submitChange runs on a worker thread and sends
 * one request per changed field per order. It then either fires a refresh event and closes, or
 * shows failure counts.
 */
package com.evdera.admintool.Controller.Modal;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evdera.admintool.Controller.BasicController;
import com.evdera.admintool.Model.CustomEvent;
import com.evdera.admintool.Model.DeliveryOrder;
import com.evdera.admintool.Model.EventBus;
import com.evdera.admintool.Model.StationObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.Slider;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

public class OrderAdjustmentModalController extends BasicController {

    @FXML private Button closeButton;
    @FXML private Label orderIdLabel;
    @FXML private Label adjustedPriorityLabel;
    @FXML private Label priorityRespLabel;
    @FXML private Label stationRespLabel;
    @FXML private Slider prioritySlider;
    @FXML private ProgressIndicator progressIndicator;

    /**
     * Set by setSelectedOrders; submitChange iterates it on the worker thread, so it must be set
     * before the submit button is used.
     */
    private List<DeliveryOrder> selectedOrders;
    /**
     * The one target priority sent for every order. The slider listener in initialize keeps it in
     * step with the slider, and setSelectedOrders seeds it from the first selected order.
     */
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
    private ChoiceBox<String> stationGroupsCB;

    @FXML
    private HBox stationGroupRow;

    /**
     * Maps each station group id to its stations. It is filled on the fetch thread, and only the
     * first station of each group is inspected when building the choices.
     */
    private Map<Integer, List<StationObject>> stationGroupMap;
    /**
     * Backing strings for the choice box: "-1" for any station, then each qualifying group id as
     * text.
     */
    private ArrayList<String> stationGroupList;

    /**
     * When true, submitChange sends only priority requests, and setPriorityOnly hides the station
     * group row.
     */
    private boolean priorityOnly = false;

    @FXML
    private void initialize() {
        // A negative progress value puts the indicator into indeterminate mode.
        progressIndicator.setProgress(-1);
        loadingContent.setVisible(false);
        errorContent.setVisible(false);
        // Slider moves drive selectedPriority and its label; intValue truncates fractional
        // positions, so 4.7 becomes 4.
        prioritySlider.valueProperty().addListener((observable, oldValue, newValue) -> {
            selectedPriority = newValue.intValue();
            adjustedPriorityLabel.setText("Adjusted Priority: " + selectedPriority);
        });

        stationGroupList = new ArrayList<>();
        stationGroupMap = new HashMap<>();
        // Called after the collections exist, because the fetch thread fills them.
        fetchStations();
    }

    private void fetchStations() {
        new Thread(() -> {
            try {
                JsonObject jsonObject = fetchData("local/botservice/stations");
                // The stations field holds a JSON array encoded as a string, so it is parsed a
                // second time below; an empty string leaves the choice box with no options.
                String SIDs = jsonObject.get("stations").getAsString();

                if(!SIDs.isEmpty()) {
                    StationObject[] values = new Gson().fromJson(SIDs, StationObject[].class);
                    buildStationGroupMap(values);

                    buildChoiceBoxOptions();
                }
            } catch (IOException ex) {
                // Fetch failures are only logged, which leaves the choice box with no options.
                ex.printStackTrace();
            }
        }).start();
    }

    private void buildStationGroupMap(StationObject[] values) {
        // Groups stations in arrival order; the first station seen for a group decides whether
        // buildChoiceBoxOptions offers that group.
        for(StationObject stationObject : values) {
            int groupId = stationObject.stationGroupId;
            if (stationGroupMap.get(groupId) == null) {
                List<StationObject> stationGroupList = new ArrayList<>();
                stationGroupList.add(stationObject);
                stationGroupMap.put(groupId,stationGroupList);
            } else
                stationGroupMap.get(groupId).add(stationObject);
        }
    }

    private void buildChoiceBoxOptions() {
        stationGroupList.clear();
        // The list is cleared first so a rebuild does not duplicate entries in it.
        stationGroupList.add("-1"); //adds the 'any station' option
        for(Map.Entry<Integer, List<StationObject>> kvp : stationGroupMap.entrySet()) {
            if(!kvp.getValue().isEmpty()) {
                StationObject stationObject = kvp.getValue().get(0);
                // Only groups whose first station has type P1 are offered. For groups 3 with a P1
                // first station and 5 with another type first, the list holds "-1" and "3".
                if(stationObject.stationType.equals("P1"))
                    this.stationGroupList.add(""+kvp.getKey());
            }
        }

        // Update ChoiceBox on the JavaFX Application Thread
        Platform.runLater(() -> {
            // This method runs on the fetch thread, so the control is changed only inside runLater
            // on the FX thread.
            stationGroupsCB.getItems().addAll(this.stationGroupList);
            // Re-applies any value already set, such as the first order's group from
            // setSelectedOrders, now that the options are present.
            if (stationGroupsCB.getValue() != null)
                stationGroupsCB.setValue(stationGroupsCB.getValue());
        });
    }

    @FXML
    protected void submitChange() {
        // Switches to the loading view on the FX thread before the worker starts.
        mainContent.setVisible(false);
        loadingContent.setVisible(true);

        // Read here on the FX thread and captured for use by the worker.
        String chosenStationGroup = stationGroupsCB.getValue();
        new Thread(() -> {
            try {
                String selectedStationGroup = chosenStationGroup;
                // No choice falls back to "-1", the any-station option.
                if(selectedStationGroup == null) selectedStationGroup = "-1";

                //Prepare Errors
                int failedPriority = 0;
                int failedStation = 0;

                //Loop through the orders and update them
                for(DeliveryOrder order : selectedOrders) {
                    //Priority Change
                    int priorityUpdateStatus = 1;
                    // Both statuses start at 1, the success code, so a field that needs no request
                    // never counts as a failure.
                    int stationUpdateStatus = 1;
                    // A priority request is sent only when the order's current priority differs
                    // from the target.
                    if(selectedPriority != order.getPriority()) {
                        JsonObject body = new JsonObject();
                        body.addProperty("orderId", order.getId());
                        body.addProperty("priority", selectedPriority);
                        JsonObject priorityResp = fetchPostData("local/order/updatePriority", body);
                        // Any status other than 1 is counted as a failure below.
                        priorityUpdateStatus = priorityResp.get("status").getAsInt();
                    }

                    //Station Group Change
                    if(!priorityOnly && !selectedStationGroup.equals(order.getStationGroupid())) {
                        // Skipped in priority-only mode, or when the chosen group string equals
                        // the order's current group.
                        JsonObject body = new JsonObject();
                        body.addProperty("orderId", order.getId());
                        body.addProperty("stationGroupId", selectedStationGroup);
                        JsonObject stationGroupResp = fetchPostData("local/order/changeDeliveryStation", body);
                        stationUpdateStatus = stationGroupResp.get("status").getAsInt();
                    }

                    //Increment Errors
                    if(priorityUpdateStatus != 1) failedPriority++;
                    // Failures are counted per field, not per order, so an order that fails both
                    // adds one to each count.
                    if(stationUpdateStatus != 1) failedStation++;
                }

                // Pass values to effectively final variables for use in lambda expression
                final int fp = failedPriority;
                final int fs = failedStation;

                //Re-fire the event to refresh the table and close the window only if no errors occurred.
                Platform.runLater(() -> {
                    // Example: with 3 orders, one failed priority update and no station failures,
                    // the labels read "All Stations Updated" in green and "1 Priority Update(s)
                    // Failed" in red, and the dialog stays open.
                    if(fp > 0 || fs > 0) {
                        stationRespLabel.setText((fs == 0) ? "All Stations Updated" : fs + " Station Update(s) Failed");
                        priorityRespLabel.setText((fp == 0) ? "All Priorities Updated" : fp + " Priority Update(s) Failed");
                        stationRespLabel.setTextFill((fs == 0) ? Color.GREEN : Color.web("#9e1111"));
                        priorityRespLabel.setTextFill((fp == 0) ? Color.GREEN : Color.web("#9e1111"));
                        progressIndicator.setVisible(false);
                        errorContent.setVisible(true);
                    } else {
                        fireEvent(); //Update the Order Table to show the changes immediately
                        closeDialog();
                    }
                });
            } catch (IOException ex) {
                // An IOException from any request ends the loop, so later orders are not sent, and
                // both labels report failure.
                ex.printStackTrace();
                Platform.runLater(() -> {
                    progressIndicator.setVisible(false);
                    stationRespLabel.setText("Station Request Failed");
                    priorityRespLabel.setText("Priority Request Failed");
                    stationRespLabel.setTextFill(Color.web("#9e1111"));
                    priorityRespLabel.setTextFill(Color.web("#9e1111"));
                    errorContent.setVisible(true);
                });
            }
        }).start();
    }

    @FXML
    protected void closeDialog() {
        // Closes the stage that hosts the close button, which is this dialog.
        Stage stage = (Stage) closeButton.getScene().getWindow();
        stage.close();
    }

    // Hides the station group row when only the priority may be changed.
    public void setPriorityOnly(boolean priorityOnly) {
        // submitChange reads this flag to skip station requests. setManaged(false) also removes
        // the row from layout, so it takes no space.
        this.priorityOnly = priorityOnly;
        stationGroupRow.setVisible(!priorityOnly);
        stationGroupRow.setManaged(!priorityOnly);
    }

    // Setter to receive selected orders from the controller.
    public void setSelectedOrders(List<DeliveryOrder> orders) {
        // A null or empty list changes only the label, leaving the summary list, slider and choice
        // box as they were.
        this.selectedOrders = orders;
        // Display a summary in the ListView.
        if (orders != null && !orders.isEmpty()) {
            ObservableList<String> displayList = FXCollections.observableArrayList();
            for (DeliveryOrder order : orders) {
                displayList.add("Order #" + order.getOrderNumber() + " Priority: " + order.getPriority()  + " Station: " + order.getStationGroupid());
            }
            selectedOrdersList.setItems(displayList);
            orderIdLabel.setText("Selected Orders: " + orders.size());
            // Set initial priority and station group based on first order.
            DeliveryOrder first = orders.get(0);
            // All orders receive one priority, seeded from the first order. Setting the slider
            // below may also fire its listener, which writes the same value.
            selectedPriority = first.getPriority();
            adjustedPriorityLabel.setText("Adjusted Priority: " + selectedPriority);
            prioritySlider.setValue(selectedPriority);

            // This may set a group that is not yet among the options while the station fetch is
            // still running; buildChoiceBoxOptions re-applies it later.
            stationGroupsCB.setValue(first.getStationGroupid());
        } else {
            orderIdLabel.setText("No orders selected.");
        }
    }

    @FXML
    private void fireEvent() {
        // Published on the shared bus instance so other views can react to the adjustment.
        EventBus.getInstance().fireEvent(CustomEvent.DELIVERY_ORDER_ADJUSTMENT, "API Completed");
    }
}
