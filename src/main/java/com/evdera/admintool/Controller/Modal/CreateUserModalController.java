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
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

// Controller for handling the modal dialog used to create a new user
// Manages UI elements, performs validation, and communicates with the backend API
public class CreateUserModalController extends BasicController {
    // Input fields for username and card ID
    @FXML
    private TextField usernameField;

    // Labels for displaying validation or error messages
    @FXML private Label usernameErrorLabel;

    @FXML private Label cardIdErrorLabel;

    @FXML private Label errorMessageLabel;

    // Button to close the modal
    @FXML private Button closeButton;

    @FXML private TextField cardIdField;

    // UI containers for loading, error, and main content states
    @FXML private VBox loadingContent;

    @FXML private VBox errorContent;

    @FXML private VBox mainContent;

    // Initializes the modal view after FXML loading
    @FXML
    private void initialize() {
        // Initially hide all validation and state containers
        usernameErrorLabel.setVisible(false);
        cardIdErrorLabel.setVisible(false);
        loadingContent.setVisible(false);
        errorContent.setVisible(false);
    }

    // Handles user submission: performs validation, calls backend API, and updates UI accordingly
    @FXML
    private void handleSubmit() {
        // Both values are read on the FX thread before the worker starts, and the trimmed text is
        // what gets sent.
        String username = usernameField.getText().trim();
        String cardId = cardIdField.getText().trim();
        usernameErrorLabel.setVisible(false);
        cardIdErrorLabel.setVisible(false);

        // Validate username
        if (!isValidInput(username)) {
            // Only the first failing field is flagged, because validation stops at the first
            // error.
            usernameErrorLabel.setVisible(true);
            return;
        }

        // Validate card ID
        if (!isValidInput(cardId)) {
            cardIdErrorLabel.setVisible(true);
            return;
        }

        // Show loading overlay
        loadingContent.setVisible(true);

        // The loading overlay is already shown, and this worker runs the blocking POST.
        new Thread(() -> {
            try {
                // Prepare JSON payload for API request
                JsonObject jsonBody = new JsonObject();
                jsonBody.addProperty("username", username);
                jsonBody.addProperty("cardId", cardId);

                // Send POST request to create user
                JsonObject jsonObject = fetchPostData("local/createUser", jsonBody);
                // "msg" is read before the branch, so the reply must carry it even on success.
                // Only a status of exactly 1 closes the dialog.
                int status = jsonObject.get("status").getAsInt();
                String msg = jsonObject.get("msg").getAsString();

                // Handle response on the JavaFX Application Thread
                Platform.runLater(() -> {
                    if (status == 1) {
                        fireEvent();
                        closeDialog();
                    } else {
                        // Display error message from server
                        loadingContent.setVisible(false);
                        errorMessageLabel.setText(msg);
                        errorContent.setVisible(true);
                        mainContent.setVisible(false);
                    }
                });
            } catch (IOException ex) {
                // Handle unexpected network/API error
                Platform.runLater(() -> {
                    // The main form is hidden here as well, so backToMainContent is the way back
                    // to it.
                    loadingContent.setVisible(false);
                    mainContent.setVisible(false);
                    errorMessageLabel.setText("Unexpected Error Encountered: Please Contact Northwind Support.");
                    errorContent.setVisible(true);
                    ex.printStackTrace();
                });
            }
        }).start();
    }

    // Returns true if input is alphanumeric and not null or empty
    private boolean isValidInput(String input){
        // Surrounding spaces are ignored for the check, but any inner space, symbol or non-ASCII
        // letter fails it. For example, "ab12" passes and "ab 12" fails.
        if (input == null) return false;
        String trimmed = input.trim();
        if (trimmed.isEmpty()) return false;

        return trimmed.matches("[A-Za-z0-9]+");
    }

    // Closes the modal dialog window
    @FXML
    protected void closeDialog() {
        Stage stage = (Stage) closeButton.getScene().getWindow();
        stage.close();
    }

    // Returns to the main form view after an error occurs
    @FXML
    protected void backToMainContent() {
        // This hides both overlays and clears the message, so the earlier input can be
        // resubmitted.
        Platform.runLater(() ->{
            loadingContent.setVisible(false);
            mainContent.setVisible(true);
            errorMessageLabel.setText("");
            errorContent.setVisible(false);
        });
    }

    // Notifies the event bus that user creation was completed
    // Allows other parts of the application to react to the user creation event
    @FXML
    private void fireEvent() {
        EventBus.getInstance().fireEvent(CustomEvent.USER_CREATION_EVENT, "API Completed");
    }
}
