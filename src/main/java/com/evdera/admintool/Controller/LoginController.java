/*
 * Handles the login screen. It posts the typed username and password as JSON to the
 * authentication/login endpoint on a background thread. Back on the JavaFX thread, it either
 * stores the returned feature flags and switches to the main view, or shows the failure label. The
 * password lives in two fields whose text is bound together, so either one can be shown while
 * passwordField always holds the current value.
 */
package com.evdera.admintool.Controller;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evdera.admintool.AdminTool;
import com.evdera.admintool.Model.PageDetails;
import com.evdera.admintool.Model.UserDetails;
import com.evdera.admintool.Network.HTTPResponse;
import com.evdera.admintool.Network.NetworkHelper;
import com.evdera.admintool.Network.PropertyManager;
import com.evdera.admintool.Utility.FeatureConfig;

import java.io.IOException;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;

public class LoginController {
    private static final String serverName = PropertyManager.getProperty("ATServerUrl");

    @FXML
    private TextField usernameField;
    @FXML
    private TextField passwordVisibleField;
    @FXML
    private PasswordField passwordField;
    @FXML
    private Label serverNameLabel;
    @FXML
    private Label loginFailLabel;
    @FXML
    private Button loginButton;
    @FXML
    private Button togglePasswordButton;
    /**
     * The toggle flips this flag, and both fields' visibility follows it.
     */
    private boolean isPasswordVisible = false;
    @FXML
    private BorderPane loginContainer;

    @FXML
    protected void next() throws IOException {
        // Records the page name before the main context is built.
        PageDetails.currentPage = "Main Menu";
        AdminTool.switchToMainContext();
    }

    @FXML
    private void initialize() {
        serverNameLabel.setText(serverName);
        loginFailLabel.setVisible(false);
        loginButton.setDefaultButton(true);
        // With the binding in both directions, typing in the visible field also updates
        // passwordField, which is the field processLogin reads.
        passwordVisibleField.textProperty().bindBidirectional(passwordField.textProperty());
        togglePasswordButton.setText("\uD83D\uDC41");
    }

    @FXML
    private void processLogin(ActionEvent event) {
        // Runs the blocking HTTP call off the JavaFX thread so the window stays responsive. Every
        // UI change that follows from the result goes through Platform.runLater.
        new Thread(() -> {
            try {
                String api = "authentication/login";
                String username = usernameField.getText();
                // Stored before the request is sent, so it holds the typed name even when login
                // fails.
                UserDetails.username = username;
                String password = passwordField.getText();
                JsonObject payload = new JsonObject();
                payload.addProperty("username", username);
                payload.addProperty("password", password);
                String jsonPayload = payload.toString();

                HTTPResponse response = NetworkHelper.makePostRequest(api, jsonPayload);
                Platform.runLater(() -> {
                    int statusCode = response.getStatusCode();
                    // Only HTTP 200 opens the main view. Any other status, like a request that
                    // throws, shows the failure label.
                    if (statusCode == 200) {
                        // Reads the body as a JSON object and hands its "features" member to
                        // FeatureConfig before next() runs, so the flags are in place when the
                        // main view is built.
                        FeatureConfig.setFeatures(JsonParser.parseString(response.getResponseBody())
                                .getAsJsonObject().getAsJsonObject("features"));
                        try {
                            next();
                        } catch (IOException e) {
                            // The runLater lambda cannot throw a checked exception, so the
                            // IOException is wrapped.
                            throw new RuntimeException(e);
                        }
                    } else {
                        System.out.println("Unexpected Response Status Code: " + statusCode);
                        loginFailLabel.setVisible(true);
                    }
                });
            } catch (IOException ex) {
                // A request that throws never gets a status code, so this path shows the same
                // failure label on the JavaFX thread and prints the trace.
                Platform.runLater(() -> loginFailLabel.setVisible(true));
                ex.printStackTrace();
            }
        }).start();
    }

    @FXML
    private void togglePasswordVisibility() {
        isPasswordVisible = !isPasswordVisible;
        passwordVisibleField.setVisible(isPasswordVisible);
        // A field that is not managed takes no layout space, so the hidden field leaves no gap and
        // the shown one sits in the same spot.
        passwordVisibleField.setManaged(isPasswordVisible);
        passwordField.setVisible(!isPasswordVisible);
        passwordField.setManaged(!isPasswordVisible);
        togglePasswordButton.setText(isPasswordVisible ? "❌" : "\uD83D\uDC41");
    }
}
