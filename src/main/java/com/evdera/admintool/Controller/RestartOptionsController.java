/*
 * Backs a panel whose buttons open modal dialogs that start, stop or restart the bot service and
 * WMS, plus a full-restart help dialog. On load, the buttons are disabled according to two feature
 * flags. The help dialog goes through showProgressDialog, which keeps one static Dialog reference
 * so that a second request focuses the open dialog instead of opening another.
 */
package com.evdera.admintool.Controller;

import com.evdera.admintool.AdminTool;
import com.evdera.admintool.Model.DialogUtils;
import com.evdera.admintool.Utility.FeatureConfig;

import java.io.IOException;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.stage.Modality;

public class RestartOptionsController {

    /**
     * Static, so it is shared by every instance of this controller; it is null whenever no help
     * dialog is open.
     */
    private static Dialog<ButtonType> currentDialog;
    @FXML private Button StartBsButton;
    @FXML private Button StopBsButton;
    @FXML private Button RestartBsButton;
    @FXML private Button StartWmsButton;
    @FXML private Button StopWmsButton;

    @FXML
    private void openStopBotServiceModal() {
        DialogUtils.showCustomDialog(
                "View/Modal/stop-botservice-modal-view.fxml",
                "Stop Bot Service"
        );
    }

    @FXML
    private void openStartBotServiceModal() {
        DialogUtils.showCustomDialog(
                "View/Modal/start-botservice-modal-view.fxml",
                "Start Bot Service"
        );
    }

    @FXML
    private void openRestartBotServiceModal() {
        DialogUtils.showCustomDialog(
                "View/Modal/only-restart-botservice-modal-view.fxml",
                "Restart Bot Service"
        );
    }

    @FXML
    private void directToFullRestartHelp() {
        try {
            showProgressDialog("View/Modal/full-restart-steps.fxml", "Full Restart Instructions");
        } catch (IOException ex) {
            // A missing or malformed FXML file surfaces as an unchecked error on the event thread.
            throw new RuntimeException(ex);
        }
    }

    @FXML
    private void initialize() {
        fetchFeatureFlags();
    }

    private void fetchFeatureFlags() {
        // All three bot-service buttons share the restartBotService flag, and both WMS buttons
        // share restartWms.
        Platform.runLater(() -> {
            StartBsButton.setDisable(!FeatureConfig.isEnabled("restartBotService"));
            StopBsButton.setDisable(!FeatureConfig.isEnabled("restartBotService"));
            RestartBsButton.setDisable(!FeatureConfig.isEnabled("restartBotService"));
            StartWmsButton.setDisable(!FeatureConfig.isEnabled("restartWms"));
            StopWmsButton.setDisable(!FeatureConfig.isEnabled("restartWms"));
        });
    }

    @FXML
    private void startWmsModal() {
        DialogUtils.showCustomDialog(
                "View/Modal/start-wms-modal-view.fxml",
                "Start WMS"
        );
    }

    @FXML
    private void stopWmsModal() {
        DialogUtils.showCustomDialog(
                "View/Modal/stop-wms-modal-view.fxml",
                "Stop WMS"
        );
    }

    private void showProgressDialog(String fxmlFile, String title) throws IOException {

        // An open dialog gets focus instead of a duplicate.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.getDialogPane().getScene().getWindow().requestFocus();
            return;
        }

        FXMLLoader fxmlloader = new FXMLLoader();

        fxmlloader.setLocation(
                AdminTool.class.getResource(fxmlFile)
        );

        // The FXML root must be a DialogPane, or this assignment fails with a ClassCastException.
        DialogPane dialogPane = fxmlloader.load();

        currentDialog = new Dialog<>();

        currentDialog.setDialogPane(dialogPane);
        currentDialog.initModality(Modality.WINDOW_MODAL);

        currentDialog.setTitle(title);

        // Closing through the window frame clears the reference, so the next request builds a
        // fresh dialog.
        currentDialog.getDialogPane().getScene().getWindow()
                .setOnCloseRequest(event -> currentDialog = null);

        // This blocks until the dialog closes; afterwards the reference is cleared however it was
        // closed.
        currentDialog.showAndWait();

        if (currentDialog != null) {
            currentDialog = null;
        }

    }

}
