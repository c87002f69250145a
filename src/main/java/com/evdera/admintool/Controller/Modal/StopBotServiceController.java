/*
 * Shows a modal that asks the backend to stop the bot service. It refuses to proceed while the WMS
 * still reports running processes. Implementing Initializable makes initialize(URL,
 * ResourceBundle) the FXML hook, and that hook first starts a background WMS status check. If the
 * check finds process IDs, it shows a warning and disables the action button. The stop handler
 * posts to the stop endpoint on a worker thread. On status 1, it advances the restart state only
 * during a full restart that is on this step, fires a completion event and closes. Any other
 * status, or an IOException, shows the failure label and the close button.
 */
package com.evdera.admintool.Controller.Modal;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evdera.admintool.Controller.BasicController;
import com.evdera.admintool.Model.CustomEvent;
import com.evdera.admintool.Model.EventBus;
import com.evdera.admintool.Model.RestartServiceState;
import com.evdera.admintool.Model.States.StopBotServiceState;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.stage.Stage;

public class StopBotServiceController extends BasicController implements Initializable {

    @FXML private ProgressIndicator progressIndicator;
    @FXML private Button restartButton;
    @FXML private Button closeButton;
    @FXML private Label apiFailLabel;
    @FXML private Label activeTaskLabel;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle){
        // The check's UI update is queued with runLater from a worker thread. It can only run
        // after initialize returns, so the label hiding below does not erase the warning.
        wmsStatusCheck();

        progressIndicator.setProgress(-1);
        progressIndicator.setVisible(false);
        apiFailLabel.setVisible(false);
        activeTaskLabel.setVisible(false);
    }

    @FXML
    protected void stopBotService(){

        // These updates run directly, relying on the FXML handler being called on the FX thread.
        progressIndicator.setVisible(true);
        restartButton.setVisible(false);
        closeButton.setVisible(false);
        new Thread(() -> {
            try {
                JsonObject jsonObject = fetchPostData("local/botservice/stop");
                int status = jsonObject.get("status").getAsInt();

                Platform.runLater(() -> {
                    progressIndicator.setVisible(false);
                    restartButton.setVisible(true);

                    if(status == 1){
                        // This guard advances the shared restart sequence only when this dialog is
                        // the current step of a full restart.
                        if(RestartServiceState.isFullRestartFlag() && RestartServiceState.currentState instanceof StopBotServiceState){
                            updateNextState();
                        }
                        fireEvent();
                        closeDialog();
                    } else {
                        // The label shows its FXML text, or the WMS warning if the status check
                        // has already replaced the text.
                        apiFailLabel.setVisible(true);
                        closeButton.setVisible(true);
                    }
                });


            } catch (IOException ex) {
                // The restart button stays hidden after a connection failure; only close is
                // offered.
                Platform.runLater(() -> {
                    apiFailLabel.setVisible(true);
                    closeButton.setVisible(true);
                    progressIndicator.setVisible(false);

                    ex.printStackTrace();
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
        // This is the same event the start dialog fires, so listeners get it after both a start
        // and a stop.
        EventBus.getInstance().fireEvent(CustomEvent.BOT_SERVICE_API_COMPLETION, "API Completed");
    }

    private void wmsStatusCheck(){

        new Thread(() -> {
            try {
                JsonObject jsonObject = fetchData("local/status/wms");

                // A non-empty PIDs array is taken to mean the WMS is still running.
                JsonArray PIDs = jsonObject.getAsJsonArray("PIDs");

                Platform.runLater(() -> {
                    if(!PIDs.isEmpty()){
                        apiFailLabel.setText("Please Shutdown WMS before proceeding.");
                        apiFailLabel.setVisible(true);
                        // The button is disabled rather than hidden, and nothing in this class
                        // enables it again. Later visibility changes therefore leave it unusable
                        // for the life of the dialog.
                        restartButton.setDisable(true);
                    }
                });
            } catch (IOException ex) {
                // If the check itself fails, no warning appears and the button stays enabled.
                ex.printStackTrace();
            }
        }).start();

    }
}
