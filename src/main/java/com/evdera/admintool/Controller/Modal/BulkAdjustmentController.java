package com.evdera.admintool.Controller.Modal;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evdera.admintool.Controller.BasicController;
import com.evdera.admintool.Model.CustomEvent;
import com.evdera.admintool.Model.EventBus;
import com.evdera.admintool.Model.StationObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

/**
 * Modal that moves all delivery orders from one station group to another with a single request.
 */
public class BulkAdjustmentController extends BasicController {
    @FXML
    private Button closeButton;

    @FXML
    private Label stationRespLabel;

    @FXML
    private ProgressIndicator progressIndicator;

    @FXML
    private VBox mainContent;

    @FXML
    private VBox loadingContent;

    @FXML
    private VBox errorContent;

    @FXML
    private ChoiceBox<String> fromStationCB;

    @FXML
    private ChoiceBox<String> toStationCB;

    // Fields for station groups
    private Map<Integer, List<StationObject>> stationGroupMap;
    /**
     * Holds group ids as strings, only for groups whose first station has type "P1". Both choice
     * boxes are filled from it.
     */
    private ArrayList<String> stationGroupList;

    // Spawn entry point: Update indicator to indefinite loading state
    @FXML
    private void initialize() {
        progressIndicator.setProgress(ProgressIndicator.INDETERMINATE_PROGRESS);
        loadingContent.setVisible(false);
        errorContent.setVisible(false);

        // Create map and list
        stationGroupList = new ArrayList<>();
        stationGroupMap = new HashMap<>();

        // Fetch list of stations
        fetchStations();
    }

    //#region Station Methods
    private void fetchStations(){
        new Thread(() -> {
            try {
                // Fetch data from API
                JsonObject jsonObject = fetchData("local/botservice/stations");
                // The "stations" field holds JSON encoded as a string, so it is parsed a second
                // time with Gson below. An empty string leaves both choice boxes without options.
                String SIDs = jsonObject.get("stations").getAsString();

                // Ensure results 
                if (!SIDs.isEmpty())
                {

                    // Proces the json data into an array of StationObject
                    StationObject[] values = new Gson().fromJson(SIDs, StationObject[].class);

                    // Build station group map by station group id
                    buildStationGroupMap(values);

                    // Generate choice box options with station group id
                    buildChoiceBoxOptions();

                    Platform.runLater(() -> {
                        // Add all options to selection box
                        fromStationCB.getItems().addAll(stationGroupList);
                        // Both boxes default to the same first group, so submitting without
                        // changing either sends no request.
                        fromStationCB.setValue(stationGroupList.isEmpty() ? null : stationGroupList.get(0));

                        toStationCB.getItems().addAll(stationGroupList);
                        toStationCB.setValue(stationGroupList.isEmpty() ? null : stationGroupList.get(0));
                    });
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }).start();
    }
    
    /**
     * Helper method to build the list of station group ids
     * @param values of type StationObject
     */
    private void buildStationGroupMap(StationObject[] values){
        // Create a map where the key is the station group id and the value is a list of stations
        for(StationObject stationObject : values)
        {
            // Get id
            int groupId = stationObject.stationGroupId;

            // Save a reference to this station
            if (stationGroupMap.get(groupId) == null)
            {
                // Build list
                List<StationObject> stationGroupList = new ArrayList<>();
                // This local list shadows the String list field of the same name and becomes the
                // group's list. Stations are grouped in response order, e.g. group ids [3, 5, 3]
                // give {3: [first, third], 5: [second]}.
                stationGroupList.add(stationObject);

                // Add list to map
                this.stationGroupMap.put(groupId, stationGroupList);
            } else {
                // Use reference to map to add station to list
                this.stationGroupMap.get(groupId).add(stationObject);
            }
        }
    }

    /**
     * Helper method to generate an array of choice box items
     */
    private void buildChoiceBoxOptions(){
        // Add all options to selection box
        for(Map.Entry<Integer, List<StationObject>> kvp : stationGroupMap.entrySet())
        {
            // Check for a non-empty list
            if (!kvp.getValue().isEmpty()){
                // Check the type of the first-entry
                StationObject stationObject = kvp.getValue().get(0);
                // Only the first station in a group decides whether the whole group is offered.
                // HashMap iteration order means the option order is not guaranteed.
                if (stationObject.stationType.equals("P1")){
                    // Ids are stored as strings because the choice boxes and the request query
                    // both use them as text.
                    stationGroupList.add("" + kvp.getKey());
                }
            }
        }
    }
    //#endregion

    //#region Input Submission
    @FXML
    protected void submit(){
        // Hide main content and show progress indicator
        mainContent.setVisible(false);
        loadingContent.setVisible(true);

        // Determine if any changes are needed
        String fromStation = fromStationCB.getValue();
        String toStation = toStationCB.getValue();
        new Thread(() -> {
            try {
                // Ensure from is not equal to selected station and attempt to update each value
                int stationUpdateStatus;

                // Update station group if needed; with no group to choose from, the update fails
                if (fromStation == null || toStation == null) {
                    stationUpdateStatus = 0;
                } else if (!fromStation.equals(toStation)) {
                    // The ids are inserted into the query as they appear in the choice boxes. They
                    // come from the integer map keys.
                    JsonObject stationResp = fetchData("local/order/changeAllDeliveryStation?fromStation=" + fromStation + "&toStation=" + toStation);
                    stationUpdateStatus = stationResp.get("status").getAsInt();
                }
                else {
                    // Equal from and to groups skip the request and count as success, so the
                    // dialog still fires the event and closes.
                    stationUpdateStatus = 1;
                }

                Platform.runLater(() -> {
                    // Only status 1 is treated as success. The dialog stays open with the error
                    // content for anything else.
                    if (stationUpdateStatus != 1) {
                        // Stop progress indicator and show error labels
                        System.out.println("Failed to update");
                        stationRespLabel.setText("Station Group Update FAILED");
                        stationRespLabel.setTextFill(Color.web("#9e1111"));
                        progressIndicator.setVisible(false);
                        errorContent.setVisible(true);
                    } else {
                        // Update succeeded: notify listeners and close
                        System.out.println("Passed");
                        // The event fires before closing so listening views can refetch their
                        // order data.
                        fireEvent();
                        closeDialog();
                    }
                });
            } catch (IOException ex){
                Platform.runLater(() -> {
                    progressIndicator.setVisible(false);
                    stationRespLabel.setText("Station Group Update FAILED");
                    stationRespLabel.setTextFill(Color.web("#9e1111"));
                    errorContent.setVisible(true);
                });
                ex.printStackTrace();
            }
        }).start();
    }

    @FXML
    protected void closeDialog(){
        // Get the stage from the 'closeButton' and close the dialog
        Stage stage = (Stage) closeButton.getScene().getWindow();
        stage.close();
    }
    //#endregion

    //#region Completion Event
    @FXML
    private void fireEvent() {
        EventBus.getInstance().fireEvent(CustomEvent.DELIVERY_ORDER_ADJUSTMENT, "API Completed");
    }
    //#endregion
}
