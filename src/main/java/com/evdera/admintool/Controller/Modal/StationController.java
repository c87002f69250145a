/*
 * Shows a modal that turns the stations off through a GET request, unlike the POST calls in the
 * start and stop dialogs. The turn-off handler shows a spinner and hides the buttons, then runs
 * the request on a worker thread and applies the result through Platform.runLater. On status 1, it
 * advances the restart state, publishes a station-update event and closes the window. Any other
 * status only restores the turn-off button.
 */
package com.evdera.admintool.Controller.Modal;

import com.google.gson.JsonObject;
import com.evdera.admintool.Controller.BasicController;
import com.evdera.admintool.Model.CustomEvent;
import com.evdera.admintool.Model.EventBus;

import java.io.IOException;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.stage.Stage;

public class StationController extends BasicController {
    @FXML
    private ProgressIndicator progressIndicator;
    @FXML
    private Button turnOffButton;
    @FXML
    private Button closeButton;
    @FXML
    private Label apiFailLabel;

    @FXML
    private void initialize(){
        progressIndicator.setProgress(-1);
        progressIndicator.setVisible(false);
        apiFailLabel.setVisible(false);
    }

    @FXML
    protected void turnOffStations(){

        progressIndicator.setVisible(true);
        turnOffButton.setVisible(false);
        closeButton.setVisible(false);
        new Thread(() -> {

            try {
                JsonObject jsonObject = fetchData("local/botservice/stationoff");
                int status = jsonObject.get("status").getAsInt();

                Platform.runLater(() -> {
                    progressIndicator.setVisible(false);
                    turnOffButton.setVisible(true);

                    if(status == 1){
                        // The state advances without checking the full-restart flag or the current
                        // step, unlike the guarded calls in the start and stop dialogs.
                        updateNextState();
                        fireStationEvent();
                        closeDialog();
                    }
                });

            } catch (IOException e) {
                // On an IOException the turn-off button stays hidden, leaving the failure label
                // and the close button.
                Platform.runLater(() -> {
                    apiFailLabel.setVisible(true);
                    closeButton.setVisible(true);
                    progressIndicator.setVisible(false);
                    e.printStackTrace();
                });
            }

        }).start();

    }

    @FXML
    private void closeDialog() {
        Stage stage = (Stage) closeButton.getScene().getWindow();
        stage.close();
    }

    private void fireStationEvent(){
        // Listeners registered for STATION_UPDATE_COMPLETION are notified once the stations are
        // reported off.
        EventBus.getInstance().fireEvent(CustomEvent.STATION_UPDATE_COMPLETION, "API Completed");
    }


}
