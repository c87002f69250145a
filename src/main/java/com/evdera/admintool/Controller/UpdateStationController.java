/*
 * Lets an operator switch whole station groups on or off through a local bot-service API. At
 * startup a background thread fetches the stations, groups them by group id, and sorts one label
 * per group into an operational list and a non-operational list. Those lists then fill the two
 * choice boxes on the FX thread: the "turn on" box lists groups that are off, and the "turn off"
 * box lists groups that are on. A button press locks the controls and posts the ids of every
 * station in the chosen group. It then clears all state and fetches again, so the boxes show the
 * new status.
 */
package com.evdera.admintool.Controller;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evdera.admintool.AdminTool;
import com.evdera.admintool.Model.CustomEvent;
import com.evdera.admintool.Model.EventBus;
import com.evdera.admintool.Model.StationObject;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ProgressIndicator;

public class UpdateStationController extends BasicController implements Initializable {
    @FXML
    private ChoiceBox<String> stationOnChoiceBox, stationOffChoiceBox;
    @FXML
    private ProgressIndicator progressIndicator;
    @FXML
    private Button stationOnButton, stationOffButton;

    private ArrayList<String> onStations;
    private ArrayList<String> offStations;
    private Map<Integer, List<StationObject>> stationGroupMap;

    @FXML
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // A progress of -1 makes the indicator indeterminate; it stays hidden until lockControls
        // shows it.
        progressIndicator.setProgress(-1f);
        progressIndicator.setVisible(false);

        this.onStations = new ArrayList<>();
        this.offStations = new ArrayList<>();
        this.stationGroupMap = new HashMap<>();

        fetchStations();
    }

    private void fetchStations(){
        new Thread(() -> {
            try {
                // This runs on its own thread so the request does not block the UI; every control
                // change is deferred to Platform.runLater below.
                JsonObject jsonObject = fetchData("local/botservice/stations");
                // The "stations" field holds a JSON array encoded as a string, so Gson parses it a
                // second time; an empty string skips parsing, leaves both lists empty, and so
                // disables both boxes and buttons.
                String SIDs = jsonObject.get("stations").getAsString();
                StationObject[] values;

                if (SIDs.length() > 0) {
                    values = new Gson().fromJson(SIDs, StationObject[].class);

                    buildStationGroupMap(values);
                    buildChoiceBoxOptions();
                }

                Platform.runLater(() -> {
                    this.stationOnChoiceBox.getItems().clear();
                    this.stationOffChoiceBox.getItems().clear();

                    // When a list is empty its box and button are disabled; otherwise the first
                    // label is preselected so handleStation never reads a null value from an
                    // enabled box.
                    if (offStations.size() > 0){
                        this.stationOnChoiceBox.setDisable(false);
                        this.stationOnButton.setDisable(false);
                        this.stationOnChoiceBox.getItems().addAll(offStations);
                        this.stationOnChoiceBox.setValue(stationOnChoiceBox.getItems().get(0));
                    } else {
                        this.stationOnChoiceBox.setDisable(true);
                        this.stationOnButton.setDisable(true);
                    }
                    if (onStations.size() > 0){
                        this.stationOffChoiceBox.setDisable(false);
                        this.stationOffButton.setDisable(false);
                        this.stationOffChoiceBox.getItems().addAll(onStations);
                        this.stationOffChoiceBox.setValue(stationOffChoiceBox.getItems().get(0));
                    } else {
                        this.stationOffChoiceBox.setDisable(true);
                        this.stationOffButton.setDisable(true);
                    }
                });
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }).start();
    }

    /**
     * Buckets stations by stationGroupId, appending to an existing list. For example, stations
     * with group ids 3, 3 and 5 give {3: [a, b], 5: [c]}.
     */
    private void buildStationGroupMap(StationObject[] values){
        for (StationObject stationObject : values) {
            int groupId = stationObject.stationGroupId;

            if (stationGroupMap.get(groupId) == null) {
                List<StationObject> stationGroupList = new ArrayList<>();
                stationGroupList.add(stationObject);

                this.stationGroupMap.put(groupId, stationGroupList);
            } else {
                stationGroupMap.get(groupId).add(stationObject);
            }
        }
    }

    /**
     * Each group gets one label, built from its first station only: "Picking" when stationType is
     * "P1", otherwise "Replenish", followed by "Group: <id>". For example, group 4 whose first
     * station is P1 and has isOperational 1 becomes "Picking Group: 4" in onStations.
     */
    private void buildChoiceBoxOptions(){
        for (Map.Entry<Integer, List<StationObject>> kvp : stationGroupMap.entrySet()) {
            if (kvp.getValue().size() > 0){
                StationObject stationObject = kvp.getValue().get(0);

                String type = stationObject.stationType.equals("P1") ? "Picking" : "Replenish";
                String sGid = "Group: " + kvp.getKey();

                String label = type + " " + sGid;

                if (stationObject.isOperational > 0) {
                    this.onStations.add(label);
                } else {
                    this.offStations.add(label);
                }
            }
        }
    }

    /**
     * The lists and map are replaced, not just cleared, so the next fetchStations starts empty;
     * without this, labels from earlier fetches would pile up in the boxes.
     */
    private void clearData(){
        this.onStations = new ArrayList<>();
        this.offStations = new ArrayList<>();
        this.stationGroupMap = new HashMap<>();

        this.stationOnChoiceBox.getItems().clear();
        this.stationOffChoiceBox.getItems().clear();

        progressIndicator.setVisible(false);
    }

    private void lockControls(){
        this.stationOnChoiceBox.setDisable(true);
        this.stationOffChoiceBox.setDisable(true);
        this.stationOffButton.setDisable(true);
        this.stationOnButton.setDisable(true);

        this.progressIndicator.setVisible(true);
    }

    public void handleTurnOnStation(){
        handleStation(true);
    }

    public void handleTurnOffStation(){
        handleStation(false);
    }

    public void handleStation(boolean turnOn){
        // disable the controls to prevent multiple calls
        lockControls();

        // The selection is read here on the FX thread, before the work moves to the pool thread.
        String choiceBoxValue = turnOn ? stationOnChoiceBox.getValue() : stationOffChoiceBox.getValue();
        Executors.newCachedThreadPool().submit(() -> {
            var jsonObject = new JsonObject();

            try {
                // This relies on the label format from buildChoiceBoxOptions: "Picking Group: 4"
                // split on spaces gives ["Picking", "Group:", "4"], so index 2 is the group id
                // used as the map key.
                String[] labelParts = choiceBoxValue.split(" ");

                List<StationObject> stations = stationGroupMap.get(Integer.parseInt(labelParts[2]));

                // Joins the group's station ids with '|'. For example, ids 12 and 15 give "12|15",
                // which is appended to the stationon/ or stationoff/ path; the request body is an
                // empty JSON object.
                String stationsEndpoint = stations.stream()
                        .map(station -> Integer.toString(station.stationID))
                        .collect(Collectors.joining("|"));

                fetchPostData("local/botservice/station"+ (turnOn ? "on" : "off") +"/" + stationsEndpoint, jsonObject);
                // Clearing and then fetching again rebuilds both lists, which re-enables the
                // controls; the completion event then tells other listeners that the API call
                // finished.
                Platform.runLater(() -> {
                    clearData();

                    fetchStations();

                    fireStationEvent();
                });
            } catch (IOException ex) {
                ex.printStackTrace();

                // Reload the lists, which hides the spinner and unlocks the controls again
                Platform.runLater(() -> {
                    clearData();
                    fetchStations();
                });
            }
        });
    }

    @FXML
    private void fireStationEvent(){
        EventBus.getInstance().fireEvent(CustomEvent.STATION_UPDATE_COMPLETION, "API Completed");
    }

    /**
     * Swaps the main content back to the operations view and fires a navigation event named
     * "Operations".
     */
    @FXML
    private void backToOperations(){
        AdminTool.loadCenterContent("View/Context/operations-view.fxml");

        EventBus.getInstance().fireEvent(CustomEvent.NAV_PAGE_UPDATE, "Operations");
    }
}
