/*
 * When FXML initializes the footer, it fills two labels: the server URL, read from the property
 * store when the class loads, and a fixed version string.
 */
package com.evdera.admintool.Controller;

import com.evdera.admintool.Network.PropertyManager;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class FooterController {
    @FXML
    private Label versionLabel;
    @FXML
    private Label serverLabel;

    private static final String serverName = PropertyManager.getProperty("ATServerUrl");
    private static final String versionNumber = "v2025.1.1";

    @FXML
    private void initialize() {
        serverLabel.setText(serverName);
        versionLabel.setText(versionNumber);
    }
}
