package com.evdera.admintool.Controller.Modal;

import com.google.gson.JsonObject;
import com.evdera.admintool.Controller.BasicController;

import java.io.IOException;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Modal that asks the backend to add a platform. On success, or when the user continues past an
 * error, it advances the next task state and closes.
 */
public class AddPlatformsController extends BasicController {
    @FXML
    private Button yesButton;

    @FXML
    private Button noButton;

    @FXML
    private Button continueButton;

    @FXML
    private VBox view1;

    @FXML
    private VBox view2;

    @FXML
    private ProgressIndicator progressIndicator;

    @FXML
    private Label errorLabel;

    @FXML
    private Label instructionLabel;

    // Spawn entry point: Update indicator to indefinite loading state
    @FXML
    private void initialize() {
        progressIndicator.setProgress(ProgressIndicator.INDETERMINATE_PROGRESS);
        view2.setVisible(false);
    }

    //#region Add Platforms
    @FXML
    protected void addPlatform(){
        // Hide view 1 and display progress indicator
        view1.setVisible(false);
        view2.setVisible(true);
        errorLabel.setVisible(false);
        continueButton.setVisible(false);
        new Thread(() -> {
            try {
                // Trigger API call to add new platform
                JsonObject jsonObject = fetchData("local/addPlatform");
                // Only status 1 counts as success. Any other value shows the error label and the
                // continue button instead of closing.
                int status = jsonObject.get("status").getAsInt();

                Platform.runLater(() -> {
                    // Hide progress indicator
                    progressIndicator.setVisible(false);

                    if (status == 1)
                    {
                        // Close dialog with successful completion after setting next task item to complete
                        view2.setVisible(false);
                        view1.setVisible(true);
                        // markAsComplete also closes the dialog, so the view reset above only
                        // matters if the stage stays open.
                        markAsComplete();
                    } else {
                        // Show error label and continue button
                        errorLabel.setVisible(true);
                        continueButton.setVisible(true);
                    }
                });
            } catch (IOException ex) {
                // After an IOException the user is offered the same continue path as after a
                // failed status.
                Platform.runLater(() -> {
                    errorLabel.setVisible(true);
                    progressIndicator.setVisible(false);
                    continueButton.setVisible(true);
                    ex.printStackTrace();
                });
            }
        }).start();
    }
    //#endregion

    //#region Dialog Close Methods
    @FXML
    protected void markAsComplete(){
        // Set next task to complete and close current modal
        updateNextState();
        this.closeDialog();
    }

    /**
     * Any control in the dialog resolves to the same stage, so noButton is only a handle to reach
     * the window.
     */
    @FXML
    private void closeDialog(){
        // Get the stage from the 'noButton' and close the dialog
        Stage stage = (Stage) noButton.getScene().getWindow();
        stage.close();
    }

    @FXML
    protected void continueAnyways(){
        // Set next task to complete and close current modal
        updateNextState();
        // The next task state is advanced here even though the add request failed or threw.
        Stage stage = (Stage) continueButton.getScene().getWindow();
        stage.close();
    }
    //#endregion
}
