/*
 * Restarts the bot service from a modal: the handler swaps the buttons for a spinner and calls the
 * restart endpoint off the FX thread. A status of 1 advances the state, publishes a completion
 * event and closes the window; any other status or an I/O error shows the failure label and the
 * close button.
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

public class RestartBotServiceController extends BasicController {

    @FXML
    private ProgressIndicator progressIndicator;

    @FXML
    private Button restartButton, closeButton;

    @FXML
    private Label apiFailLabel, activeTaskLabel;

    @FXML
    private void initialize() {
        // A progress of -1 makes the indicator indeterminate, since no real progress is known.
        progressIndicator.setProgress(-1);
        progressIndicator.setVisible(false);
        apiFailLabel.setVisible(false);
        activeTaskLabel.setVisible(false);
    }

    @FXML
    protected void restartBotService() {
        progressIndicator.setVisible(true);
        restartButton.setVisible(false);
        closeButton.setVisible(false);
        // The request runs on its own thread so the dialog stays responsive; UI changes return
        // through Platform.runLater, as JavaFX nodes must be touched on the FX application thread.
        new Thread(() -> {
            try {
                JsonObject jsonObject = fetchData("local/botservice/restart");
                int status = jsonObject.get("status").getAsInt();

                Platform.runLater(() -> {
                    progressIndicator.setVisible(false);
                    restartButton.setVisible(true);
                    if (status == 1) {
                        updateNextState();
                        fireEvent();
                        closeDialog();
                    } else {
                        apiFailLabel.setVisible(true);
                        closeButton.setVisible(true);
                    }
                });
            } catch (IOException ex) {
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
        // This works even while closeButton is hidden, since invisible nodes stay in the scene.
        Stage stage = (Stage) closeButton.getScene().getWindow();
        stage.close();
    }

    @FXML
    private void fireEvent() {
        EventBus.getInstance().fireEvent(CustomEvent.BOT_SERVICE_API_COMPLETION, "API Completed");
    }

}
