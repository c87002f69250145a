package com.evdera.admintool.Controller.Modal;

import com.evdera.admintool.Model.RestartServiceState;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.stage.Stage;

/**
 * Modal that asks before abandoning a full restart; confirming sends the sequence back to step 1.
 */
public class CancelResetController {
    @FXML private Button closeButton;

    @FXML
    private void cancelReset() {
        RestartServiceState.cancelReset();
        closeDialog();
    }

    @FXML
    private void closeDialog() {
        Stage stage = (Stage) closeButton.getScene().getWindow();
        stage.close();
    }
}
