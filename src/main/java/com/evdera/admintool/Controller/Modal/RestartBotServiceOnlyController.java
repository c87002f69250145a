/*
 * Backs a dialog that restarts the bot service through the local service. When it opens, it checks
 * in the background whether WMS processes are running; if any are, it shows a warning and disables
 * the restart button. A restart posts one request on a worker thread. Status 1 publishes a
 * completion event and closes the dialog, and any other result reveals the failure label and the
 * Close button.
 */
package com.evdera.admintool.Controller.Modal;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evdera.admintool.Controller.BasicController;
import com.evdera.admintool.Model.CustomEvent;
import com.evdera.admintool.Model.EventBus;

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

public class RestartBotServiceOnlyController extends BasicController implements Initializable {

    @FXML private ProgressIndicator progressIndicator;
    @FXML private Button restartButton;
    @FXML private Button closeButton;
    @FXML private Label apiFailLabel;
    @FXML private Label activeTaskLabel;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        // Starts the WMS check on its own thread; it reports back through runLater, so its warning
        // is applied on the FX thread.
        wmsStatusCheck();
        progressIndicator.setProgress(-1);
        progressIndicator.setVisible(false); // Initially hidden

        apiFailLabel.setVisible(false);
        activeTaskLabel.setVisible(false);
    }

    @FXML
    protected void restartBotService() {
        // Show progress and hide buttons before making the request
        progressIndicator.setVisible(true);
        // Both buttons are hidden during the request, so it cannot be sent twice and the dialog
        // cannot be closed partway through.
        restartButton.setVisible(false);
        closeButton.setVisible(false);
        new Thread(() -> {
            try {
                JsonObject jsonObject = fetchPostData("local/botservice/restart");
                // Status 1 means success; any other value shows the failure label.
                int status = jsonObject.get("status").getAsInt();

                // Update UI on JavaFX thread after the request completes
                Platform.runLater(() -> {
                    progressIndicator.setVisible(false); // Hide progress indicator
                    restartButton.setVisible(true); // Show restart button

                    if (status == 1) {
                        fireEvent();
                        closeDialog();
                    } else {
                        apiFailLabel.setVisible(true);
                        closeButton.setVisible(true);
                    }
                });
            } catch (IOException ex) {
                // On a network error the restart button stays hidden, and only Close is offered.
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
        EventBus.getInstance().fireEvent(CustomEvent.BOT_SERVICE_API_COMPLETION, "API Completed");
    }

    private void wmsStatusCheck() {
        new Thread(() -> {
            try {
                JsonObject jsonObject = fetchData("local/status/wms");
                // A non-empty PIDs array means WMS processes are running.
                JsonArray PIDs = jsonObject.getAsJsonArray("PIDs");
                Platform.runLater(() -> {
                    // Any PID blocks restarting; an empty array, or a check that fails and is only
                    // logged, leaves the button enabled.
                    if (!PIDs.isEmpty()) {
                        apiFailLabel.setText("Please Shutdown WMS before proceeding.");
                        apiFailLabel.setVisible(true);
                        restartButton.setDisable(true);
                    }
                });
            } catch (IOException ex) { ex.printStackTrace(); }
        }).start();
    }
}
