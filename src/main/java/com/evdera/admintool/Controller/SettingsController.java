/*
 * Shows the logged-in user's details and fixed build information, and lets the user change their
 * password. Each password input exists twice, as a masked PasswordField and a plain TextField
 * bound bidirectionally so both hold the same text. The toggle only swaps which of the two is
 * shown and laid out. The change button validates the three trimmed inputs locally and posts them
 * to the authentication endpoint. On status 1 it clears the fields and logs the user out; any
 * other reply or an exception is reported in a modal alert.
 */
package com.evdera.admintool.Controller;

import com.google.gson.JsonObject;
import com.evdera.admintool.AdminTool;
import com.evdera.admintool.Model.UserDetails;

import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;

public class SettingsController extends BasicController {

    @FXML private Label userIdLabel;
    @FXML private Label userCardIdLabel;
    @FXML private Label userRoleLabel;
    @FXML private Label appVersionLabel;
    @FXML private Label appCommitLabel;
    @FXML private Label appBuildTimeLabel;

    @FXML private PasswordField currentPasswordField;
    @FXML private PasswordField newPasswordField;
    @FXML private PasswordField confirmPasswordField;

    @FXML private TextField currentPasswordVisibleField;
    @FXML private TextField newPasswordVisibleField;
    @FXML private TextField confirmPasswordVisibleField;

    @FXML private Button togglePasswordButton;
    @FXML private Button changePasswordButton;

    /**
     * False means the masked fields are shown. Each toggle flips it.
     */
    private boolean passwordsVisible = false;

    @FXML
    private void initialize() {
        // A null user detail shows as "-" rather than an empty label.
        userIdLabel.setText((UserDetails.username != null) ? UserDetails.username : "-");
        userCardIdLabel.setText((UserDetails.cardId != null) ? UserDetails.cardId : "-");
        userRoleLabel.setText((UserDetails.role != null) ? UserDetails.role : "-");

        // These build labels are fixed text in code, not read from the application package.
        appVersionLabel.setText("v2.3.1");
        appCommitLabel.setText("commit: a1b2c3d");
        appBuildTimeLabel.setText("2025-10-31 11:30 AM");

        //Bind the visible and hidden fields for toggle sync
        currentPasswordVisibleField.textProperty().bindBidirectional(currentPasswordField.textProperty());
        newPasswordVisibleField.textProperty().bindBidirectional(newPasswordField.textProperty());
        confirmPasswordVisibleField.textProperty().bindBidirectional(confirmPasswordField.textProperty());

        changePasswordButton.setOnAction(e -> handleChangePassword());
    }

    @FXML
    private void togglePasswordVisibility() {
        passwordsVisible = !passwordsVisible;

        currentPasswordVisibleField.setText(currentPasswordField.getText());
        newPasswordVisibleField.setText(newPasswordField.getText());
        confirmPasswordVisibleField.setText(confirmPasswordField.getText());

        // setManaged follows setVisible so the hidden field also gives up its layout space. With
        // visibility alone, the hidden field would still leave a gap.
        currentPasswordField.setVisible(!passwordsVisible);
        currentPasswordField.setManaged(!passwordsVisible);
        currentPasswordVisibleField.setVisible(passwordsVisible);
        currentPasswordVisibleField.setManaged(passwordsVisible);

        newPasswordField.setVisible(!passwordsVisible);
        newPasswordField.setManaged(!passwordsVisible);
        newPasswordVisibleField.setVisible(passwordsVisible);
        newPasswordVisibleField.setManaged(passwordsVisible);

        confirmPasswordField.setVisible(!passwordsVisible);
        confirmPasswordField.setManaged(!passwordsVisible);
        confirmPasswordVisibleField.setVisible(passwordsVisible);
        confirmPasswordVisibleField.setManaged(passwordsVisible);

        togglePasswordButton.setText(passwordsVisible ? "❌" : "👁");
    }

    private void handleChangePassword() {
        // Inputs are trimmed before every check and before sending, so surrounding spaces never
        // count. For example, "  abcd " becomes "abcd", length 4, and fails the five-character
        // minimum.
        String current = currentPasswordField.getText().trim();
        String newPass = newPasswordField.getText().trim();
        String confirm = confirmPasswordField.getText().trim();

        //Validation
        if (current.isEmpty()) {
            showAlert(Alert.AlertType.WARNING, "Validation Error", "Please enter your current password.");
            return;
        }
        if (newPass.isEmpty()) {
            showAlert(Alert.AlertType.WARNING, "Validation Error", "Please enter a new password.");
            return;
        }
        if (newPass.length() < 5) {
            showAlert(Alert.AlertType.WARNING, "Validation Error", "New password must be at least 5 characters long.");
            return;
        }
        // The confirmation is compared after trimming too, so "pass1" and "pass1 " match.
        if (!newPass.equals(confirm)) {
            showAlert(Alert.AlertType.WARNING, "Validation Error", "New password and confirmation do not match.");
            return;
        }
        if (current.equals(newPass)) {
            showAlert(Alert.AlertType.WARNING, "Validation Error", "New password cannot be the same as the current password.");
            return;
        }

        try {
            //Build request body
            JsonObject body = new JsonObject();
            body.addProperty("currentPassword", current);
            body.addProperty("newPassword", newPass);

            //Send POST request
            JsonObject json = fetchPostData("authentication/changePassword", body);

            //Parse backend response
            int status = json.has("status") ? json.get("status").getAsInt() : 0;
            String message = json.has("message") ? json.get("message").getAsString() : "Unknown server response.";

            if (status == 1) {
                //Successful change: auto-logout
                Alert alert = new Alert(Alert.AlertType.INFORMATION, message + "\n\nPlease log in again.", ButtonType.OK);
                alert.setTitle("Password Changed");
                alert.setHeaderText(null);
                // showAndWait blocks until the dialog is dismissed, so the fields are cleared and
                // logout happens only after the user has read the message.
                alert.showAndWait();

                clearPasswordFields();
                AdminTool.processLogout();
            } else {
                showAlert(Alert.AlertType.ERROR, "Password Change Failed", message);
            }

        } catch (Exception ex) {
            // Any exception, whether from the request or from reading the reply, ends in this
            // generic alert.
            ex.printStackTrace();
            showAlert(Alert.AlertType.ERROR, "Network Error", "Unable to change password.\nPlease try again.");
        }
    }

    private void clearPasswordFields() {
        currentPasswordField.clear();
        newPasswordField.clear();
        confirmPasswordField.clear();
    }

    private void showAlert(Alert.AlertType type, String title, String message) {
        // The header is cleared so the dialog shows only the title and the message. showAndWait
        // makes each alert modal.
        Alert alert = new Alert(type);
        alert.setTitle(title);
        alert.setHeaderText(null);
        alert.setContentText(message);
        alert.showAndWait();
    }
}
