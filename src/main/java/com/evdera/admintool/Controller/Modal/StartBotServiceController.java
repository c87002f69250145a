/*
 * Shows a modal that asks the backend to start the bot service and reports back whether it worked.
 * Pressing the button swaps the controls for a spinner. A worker thread then posts to the start
 * endpoint and reads an integer status, and every UI change goes through Platform.runLater. On
 * status 1, the shared restart state moves forward only if a full restart is running and is on the
 * bot-service start step. A completion event is then published and the window closes. Any other
 * status brings the buttons back, and an IOException shows the failure label.
 */
package com.evdera.admintool.Controller.Modal;

import com.google.gson.JsonObject;
import com.evdera.admintool.Controller.BasicController;
import com.evdera.admintool.Model.CustomEvent;
import com.evdera.admintool.Model.EventBus;
import com.evdera.admintool.Model.RestartServiceState;
import com.evdera.admintool.Model.States.StartBotServiceState;

import java.io.IOException;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.stage.Stage;

public class StartBotServiceController extends BasicController {

    @FXML private ProgressIndicator progressIndicator;
    @FXML private Button restartButton;
    @FXML private Button closeButton;
    @FXML private Label apiFailLabel;
    @FXML private Label activeTaskLabel;

    @FXML
    private void initialize(){
        // A negative progress puts the indicator in indeterminate mode, because the request
        // reports no amount of progress.
        progressIndicator.setProgress(-1);
        progressIndicator.setVisible(false);
        apiFailLabel.setVisible(false);
        activeTaskLabel.setVisible(false);
    }

    @FXML
    protected void startBotService() {

        Platform.runLater(() -> {
            progressIndicator.setVisible(true);
            restartButton.setVisible(false);
            closeButton.setVisible(false);
            apiFailLabel.setVisible(false);
        });

        // The request blocks, so it runs off the FX thread to keep the dialog responsive while
        // waiting.
        new Thread(() -> {
            try {

                JsonObject jsonObject = fetchPostData("local/botservice/start");

                // Only status 1 counts as success; any other integer takes the retry path below.
                int status = jsonObject.get("status").getAsInt();

                Platform.runLater(() -> {
                   if(status == 1){
                       // The instanceof check stops the restart sequence from advancing when this
                       // dialog is opened at some other step, or outside a full restart.
                       if(RestartServiceState.isFullRestartFlag() && RestartServiceState.currentState instanceof StartBotServiceState){
                           updateNextState();
                       }
                       // The event is published before the window closes, so listeners hear of the
                       // completion even though this controller's stage goes away right after.
                       fireEvent();
                       closeDialog();
                   }else{
                       progressIndicator.setVisible(false);
                       restartButton.setVisible(true);
                       closeButton.setVisible(true);
                   }
                });

            } catch (IOException ex) {
                // Only the close button is restored here; the restart button stays hidden after a
                // connection failure.
                Platform.runLater(() -> {
                    apiFailLabel.setVisible(true);
                    progressIndicator.setVisible(false);
                    closeButton.setVisible(true);
                });
                ex.printStackTrace();
            }
        }).start();
    }

    @FXML
    private void closeDialog() {
        // The window is reached through any node in the scene; closeButton works even while it is
        // hidden.
        Stage stage = (Stage) closeButton.getScene().getWindow();
        stage.close();
    }

    @FXML
    private void fireEvent() {
        EventBus.getInstance().fireEvent(CustomEvent.BOT_SERVICE_API_COMPLETION, "API Completed");
    }
}
