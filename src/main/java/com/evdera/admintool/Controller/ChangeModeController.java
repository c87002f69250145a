package com.evdera.admintool.Controller;

import com.google.gson.JsonObject;
import com.evdera.admintool.AdminTool;
import com.evdera.admintool.Model.CustomEvent;
import com.evdera.admintool.Model.EventBus;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.paint.Color;

/**
 * Shows whether the local system is in production or maintenance mode and toggles between them. On
 * load a worker thread reads the mode and colours the label green for production and dark red
 * otherwise. The toggle re-reads the mode, then calls the maintenance-on endpoint when it is
 * production and the maintenance-off endpoint for any other value. It sets the label from the flag
 * the reply returns, not from the direction requested. The button stays disabled and the spinner
 * visible until a reply, a failed request or an exception ends the chain.
 */
public class ChangeModeController extends BasicController {

    @FXML
    private ProgressIndicator progressIndicator;
    @FXML
    private Button changeModeButton;
    @FXML
    private Label currentModeLabel;
    @FXML
    private Label statusLabel;

    /**
     * Written on worker threads and read again in later stages, so the reply is interpreted
     * against the mode seen just before the request.
     */
    private String currentMode;

    @FXML
    private void initialize() {
        progressIndicator.setProgress(-1.0);
        progressIndicator.setVisible(false);
        statusLabel.setVisible(false);

        fetchMode();
    }

    private void fetchMode() {
        new Thread(() -> {
            try {
                JsonObject jsonObject = fetchData("local/mode");
                currentMode = jsonObject.get("mode").getAsString();

                Platform.runLater(() -> {
                    // Any mode other than exactly "production" gets the maintenance colour.
                    if (currentMode.equals("production")) {
                        currentModeLabel.setTextFill(Color.GREEN);
                    } else {
                        currentModeLabel.setTextFill(Color.web("#9e1111"));
                    }
                    updateLabel(currentModeLabel, currentMode);
                });
            } catch (IOException ex) {
                // On failure the label keeps the text it was given in FXML.
                ex.printStackTrace();
            }
        }).start();
    }

    @FXML
    protected void changeMode() {
        progressIndicator.setVisible(true);
        changeModeButton.setDisable(true);
        statusLabel.setText("");
        statusLabel.setVisible(false);

        // The mode is fetched fresh instead of reusing currentMode, so the toggle follows the
        // server's state even if it changed since the view loaded.
        CompletableFuture.supplyAsync(() -> {
            try {
                return fetchData("local/mode");
            } catch (IOException e) {
                e.printStackTrace();
                // IOExceptions become null so the chain keeps running; the stages below treat null
                // as a failed step.
                return null;
            }
        }).thenCompose(jsonObject -> {
            if (jsonObject != null) {
                currentMode = jsonObject.get("mode").getAsString();
                if ("production".equals(currentMode)) {
                    return CompletableFuture.supplyAsync(() -> {
                        try {
                            return fetchPostData("local/maintenanceon");
                        } catch (IOException e) {
                            e.printStackTrace();
                            return null;
                        }
                    });
                } else {
                    return CompletableFuture.supplyAsync(() -> {
                        try {
                            return fetchPostData("local/maintenanceoff");
                        } catch (IOException e) {
                            e.printStackTrace();
                            return null;
                        }
                    });
                }
            }
            // A failed mode read skips the POST but still passes null on, so the controls are
            // restored.
            return CompletableFuture.completedFuture(null);
        }).thenAccept(jsonObject -> {
            // Null here means the mode read or the POST failed; the label keeps its previous text.
            if (jsonObject == null) {
                Platform.runLater(() -> {
                    progressIndicator.setVisible(false);
                    changeModeButton.setDisable(false);
                });
                return;
            }
            boolean isMaintenanceMode;
            String statusMessage = null;

            // The two endpoints name their flag differently, and only maintenanceoff may carry
            // statusMessage. Example: mode production leads to a POST to maintenanceon;
            // isInMaintenance true then shows "maintenance" in dark red.
            if ("production".equals(currentMode)) {
                // For maintenanceon API
                isMaintenanceMode = jsonObject.get("isInMaintenance").getAsBoolean();
            } else {
                // For maintenanceoff API
                isMaintenanceMode = jsonObject.get("isMaintenanceMode").getAsBoolean();
                if (jsonObject.has("statusMessage")) {
                    statusMessage = jsonObject.get("statusMessage").getAsString();
                }
            }

            // Copied into effectively final locals so the runLater lambda can capture them.
            boolean finalIsMaintenanceMode = isMaintenanceMode;
            String finalStatusMessage = statusMessage;
            Platform.runLater(() -> {
                if (!finalIsMaintenanceMode) {
                    currentModeLabel.setTextFill(Color.GREEN);
                    // updateLabel queues its own runLater, so the text changes one FX turn after
                    // the colour.
                    updateLabel(currentModeLabel, "production");
                } else {
                    currentModeLabel.setTextFill(Color.web("#9e1111"));
                    updateLabel(currentModeLabel, "maintenance");
                }

                if (finalStatusMessage != null) {
                    statusLabel.setVisible(true);
                    statusLabel.setText("Status Message: " + finalStatusMessage);
                }

                progressIndicator.setVisible(false);
                changeModeButton.setDisable(false);
            });
        }).exceptionally(ex -> {
            Platform.runLater(() -> {
                progressIndicator.setVisible(false);
                changeModeButton.setDisable(false);
            });
            return null;
        });
    }

    @FXML
    private void backToOperations() {
        AdminTool.loadCenterContent("View/Context/operations-view.fxml");
        EventBus.getInstance().fireEvent(CustomEvent.NAV_PAGE_UPDATE, "Operations");
    }
}
