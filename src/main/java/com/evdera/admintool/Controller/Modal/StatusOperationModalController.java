/*
 * Shows a modal for moving every delivery order from one station group to another. On open, a
 * worker thread fetches the station list, groups the stations by group id and fills two choice
 * boxes with the ids of the "P1" groups. Submit reads both choices on the FX thread, then calls
 * the change endpoint in the background. It treats identical choices as an immediate success
 * without any request. On success it publishes a delivery-adjustment event and closes. On failure
 * it swaps the loading pane for an error pane.
 */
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

public class StatusOperationModalController extends BasicController {

    @FXML private Button closeButton;
    @FXML private Label stationRespLabel;
    @FXML private ProgressIndicator progressIndicator;
    @FXML private VBox mainContent;
    @FXML private VBox loadingContent;
    @FXML private VBox errorContent;
    @FXML private ChoiceBox<String> fromStationCB;
    @FXML private ChoiceBox<String> toStationCB;

    /**
     * Keyed by stationGroupId; each list keeps stations in the order the response listed them. It
     * is written only by the fetch worker thread.
     */
    private Map<Integer, List<StationObject>> stationGroupMap = new HashMap<>();
    /**
     * Holds group ids as strings for both choice boxes. Their order follows HashMap iteration, so
     * it is not guaranteed to be sorted.
     */
    private ArrayList<String> stationGroupList;

    @FXML
    private void initialize(){
        progressIndicator.setProgress(-1);
        loadingContent.setVisible(false);
        errorContent.setVisible(false);

        stationGroupList = new ArrayList<>();
        // The fetch is asynchronous, so both boxes start empty. A submit before they fill reads
        // null values and goes down the failure branch.
        fetchStations();
    }

    private void fetchStations(){

        new Thread(() -> {
            try {
                JsonObject jsonObject = fetchData("local/wms/updateStationStatus");
                // "stations" holds a JSON array encoded as a string, so it is parsed a second time
                // with Gson below. An empty string leaves both boxes empty.
                String SIDs = jsonObject.get("stations").getAsString();

                //Build Station Group Map
                if(!SIDs.isEmpty()){
                    StationObject[] values = new Gson().fromJson(SIDs, StationObject[].class);
                    // The map must be built before the options, because the options are derived
                    // from its entries.
                    buildStationGroupMap(values);

                    buildChoiceBoxOptions();

                    Platform.runLater(() -> {
                        fromStationCB.getItems().addAll(stationGroupList);
                        // Both boxes default to the first group, so an untouched dialog submits
                        // equal values, which submit treats as success.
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
     * Buckets stations by group. For example, stations with group ids 3, 3 and 5 give {3: [first,
     * second], 5: [third]}.
     */
    private void buildStationGroupMap(StationObject[] values){
        for (StationObject stationObject: values) {
            int groupId = stationObject.stationGroupId;

            if(stationGroupMap.get(groupId) == null){
                // This local variable hides the field of the same name; it holds the
                // StationObjects of one group, not the choice-box strings.
                List<StationObject> stationGroupList = new ArrayList<>();
                stationGroupList.add(stationObject);

                stationGroupMap.put(groupId, stationGroupList);
            }else{
                stationGroupMap.get(groupId).add(stationObject);
            }
        }
    }

    /**
     * A group is offered when the first station in its list has stationType "P1". For example,
     * group 3 listed as [P1, X] is included, while group 5 listed as [X, P1] is not.
     */
    private void buildChoiceBoxOptions(){
        for (Map.Entry<Integer, List<StationObject>> kvp : stationGroupMap.entrySet()) {
            if(!kvp.getValue().isEmpty()){
                StationObject stationObject = kvp.getValue().get(0);

                if(stationObject.stationType.equals("P1")){
                    // String concatenation turns the Integer key into its text form; for example,
                    // 3 becomes "3".
                    stationGroupList.add(""+ kvp.getKey() );
                }
            }
        }
    }

    @FXML
    protected void submit(){
        mainContent.setVisible(false);
        loadingContent.setVisible(true);
        // Both values are read here on the FX thread, before the worker starts, so the thread
        // never touches the controls.
        String fromStation = fromStationCB.getValue();
        String toStation = toStationCB.getValue();
        new Thread(() -> {
            try {
                int stationUpdateStatus;

                //Fail if no station group could be chosen; skip if origin and destination are the same
                if(fromStation == null || toStation == null){
                    stationUpdateStatus = 0;
                }else if(!fromStation.equals(toStation)){
                    // Both group ids go into the query string exactly as shown in the boxes.
                    JsonObject stationResp = fetchData("local/order/changeAllDeliveryStation?fromStation="+ fromStation + "&toStation="+ toStation);
                    stationUpdateStatus = stationResp.get("status").getAsInt();
                }else{
                    stationUpdateStatus = 1;
                }



                Platform.runLater(() -> {
                        // Any status other than 1 shows the error pane. mainContent stays hidden,
                        // so the choices are not shown again.
                        if(stationUpdateStatus != 1){
                            System.out.println("Failed to update");
                            stationRespLabel.setText("Station Group Update FAILED");
                            stationRespLabel.setTextFill(Color.web("#9e1111"));
                            progressIndicator.setVisible(false);
                            errorContent.setVisible(true);
                        }else{
                            System.out.println("Passed");
                            fireEvent();

                            closeDialog();
                        }

                });


            } catch (IOException ex) {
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
    protected void closeDialog() {
        Stage stage = (Stage) closeButton.getScene().getWindow();
        stage.close();
    }

    @FXML
    private void fireEvent() {
        // Notifies DELIVERY_ORDER_ADJUSTMENT listeners after a move succeeds, including a move
        // skipped because both groups were the same.
        EventBus.getInstance().fireEvent(CustomEvent.DELIVERY_ORDER_ADJUSTMENT, "API Completed");
    }
}
