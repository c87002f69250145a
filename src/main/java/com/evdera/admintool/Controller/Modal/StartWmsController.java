/*
 * Shows a modal that asks the backend to start the WMS, posting an empty JSON object as the body.
 * The start handler hides the buttons and shows a spinner straight away on the calling thread. A
 * worker thread then makes the call, and the result is applied through Platform.runLater. On
 * status 1, the restart state advances only during a full restart that is on the WMS start step. A
 * completion event then fires and the dialog closes.
 */
package com.evdera.admintool.Controller.Modal;

import com.google.gson.JsonObject;
import com.evdera.admintool.Controller.BasicController;
import com.evdera.admintool.Model.CustomEvent;
import com.evdera.admintool.Model.EventBus;
import com.evdera.admintool.Model.RestartServiceState;
import com.evdera.admintool.Model.States.StartWMSState;

import java.io.IOException;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.stage.Stage;

public class StartWmsController extends BasicController {

    @FXML
    private ProgressIndicator progressIndicator;
    @FXML
    private Button startButton;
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
    protected void startWms(){

        // These updates run directly rather than through runLater, which relies on the FXML
        // handler being called on the FX thread.
        progressIndicator.setVisible(true);
        startButton.setVisible(false);
        closeButton.setVisible(false);
        new Thread(() -> {
            try{
                JsonObject jsonObject = fetchPostData("local/wms/start", new JsonObject());
                int status = jsonObject.get("status").getAsInt();


                // The spinner is hidden and the start button restored before the status is
                // checked, so a status other than 1 leaves the dialog open for another try.
                Platform.runLater(() -> {
                    progressIndicator.setVisible(false);
                    startButton.setVisible(true);
                    if(status == 1){
                        // This guard advances the shared restart sequence only when this dialog is
                        // the current step of a full restart.
                        if(RestartServiceState.isFullRestartFlag() && RestartServiceState.currentState instanceof StartWMSState){
                            updateNextState();
                        }
                        fireEvent();
                        closeDialog();
                    }
                });


            } catch (IOException e) {
                // After an IOException the start button stays hidden, so only the close button is
                // offered.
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

    @FXML
    private void fireEvent() {
        EventBus.getInstance().fireEvent(CustomEvent.WMS_API_COMPLETION, "API Completed");
    }

}
