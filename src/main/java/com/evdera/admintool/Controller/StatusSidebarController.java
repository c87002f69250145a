/*
 * Keeps a status sidebar current with the mode, the running process ids of four backend services,
 * the WMS-to-bot connection state and the operational stations. Every fetch runs on its own
 * short-lived thread and posts its label changes to the FX thread with Platform.runLater. A full
 * refresh runs at initialization. After that, event bus completion events trigger targeted
 * fetches, and an optional scheduler repeats a partial refresh every five seconds. The static
 * botServiceConnection flag, written by the bot service fetch, decides whether the partial refresh
 * also reads the mode.
 */
package com.evdera.admintool.Controller;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evdera.admintool.Model.CustomEvent;
import com.evdera.admintool.Model.EventBus;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.paint.Color;

public class StatusSidebarController extends BasicController implements Initializable {

    /**
     * Static, so every instance of this controller shares it. It is written on the FX thread
     * inside the bot service update and read on the scheduler thread in handlePartialRefresh.
     */
    private static boolean botServiceConnection;

    @FXML
    private Label modeLabel;

    @FXML
    private Label wmsPIDLabel;
    @FXML
    private Label wmsStatusLabel;
    @FXML
    private Label wmsBotConLabel;

    @FXML
    private Label botServiceStatusLabel;
    @FXML
    private Label botServicePIDLabel;

    @FXML
    private Label stationLabel;

    @FXML
    private Label alertStatusLabel;
    @FXML
    private Label alertPIDLabel;

    @FXML
    private Label etagStatusLabel;
    @FXML
    private Label etagPIDLabel;

    /**
     * Null until startScheduler is called; stopScheduler checks for that.
     */
    private ScheduledExecutorService scheduler;

    @Override
    @FXML
    public void initialize(URL location, ResourceBundle resources) {
        // The fetches started here change labels only later, through runLater, while the flag
        // below is written right away.
        handleRefresh();

        botServiceConnection = false;

        // Register the event handler for BOT_SERVICE_API_COMPLETION
        EventBus.getInstance().addEventHandler(CustomEvent.BOT_SERVICE_API_COMPLETION, this::handleBotServiceAPIEvent);

        // Register the event handler for WMS_API_COMPLETION
        EventBus.getInstance().addEventHandler(CustomEvent.WMS_API_COMPLETION, this::handleWmsAPIEvent);

        // Register the event handler for MODE_CHANGE_COMPLETION
        EventBus.getInstance().addEventHandler(CustomEvent.MODE_CHANGE_COMPLETION, this::handleModeChangeAPIEvent);

        // Register the event handler for STATION_UPDATE_COMPLETION
        EventBus.getInstance().addEventHandler(CustomEvent.STATION_UPDATE_COMPLETION, this::handleStationChangeAPIEvent);
    }


    public void stopScheduler() {
        if (scheduler != null && !scheduler.isShutdown()) {
            // shutdown lets a run already in progress finish but starts no more. A stopped pool is
            // not reused, because startScheduler builds a new one.
            scheduler.shutdown();
        }
    }

    public void startScheduler() {
        scheduler = Executors.newScheduledThreadPool(1);
        // The first run comes five seconds after start, then one every five seconds. Each run only
        // starts fetch threads, so it returns quickly.
        scheduler.scheduleAtFixedRate(this::handlePartialRefresh, 5, 5, TimeUnit.SECONDS);
    }

    public void handleRefresh() {
        fetchMode();
        fetchWMSPIDs();
        fetchBotServicePIDs();
        fetchOperationalStations();
        fetchWmsBotConnectionStatus();
        fetchAlertPIDs();
        fetchEtagPIDs();
    }

    /**
     * Leaves out the alert and etag process ids and the station list, which the full refresh and
     * the events cover.
     */
    public void handlePartialRefresh() {
        fetchBotServicePIDs();
        fetchWMSPIDs();
        fetchWmsBotConnectionStatus();

        // The flag read here was set by a bot service fetch from an earlier cycle, because the
        // fetch started just above updates it asynchronously. The mode can therefore start being
        // fetched one cycle after the service is first seen running.
        if (botServiceConnection) {
            fetchMode();
        }
    }

    private void fetchMode() {
        new Thread(() -> {
            try {
                JsonObject jsonObject = fetchData("local/mode");
                String currentMode = jsonObject.get("mode").getAsString();

                Platform.runLater(() -> {

                    // Any mode other than "production" is shown in dark red.
                    if (currentMode.equals("production")) {
                        modeLabel.setTextFill(Color.GREEN);
                    } else {
                        modeLabel.setTextFill(Color.web("#9e1111"));
                    }

                    updateLabel(modeLabel, currentMode);
                });
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }).start();
    }

    private void fetchBotServicePIDs() {
        new Thread(() -> {
            try {
                JsonObject jsonObject = fetchData("local/status/botservice");
                JsonArray PIDs = jsonObject.getAsJsonArray("PIDs");

                Platform.runLater(() -> {
                    // An empty PIDs array means the service is not running. The flag is set in
                    // both branches, so the partial refresh stops reading the mode once the
                    // service disappears.
                    if (!PIDs.isEmpty()) {
                        botServiceConnection = true;
                        String pidString = arrayIdToString(PIDs);
                        updateLabel(botServicePIDLabel, pidString);
                        updateLabel(botServiceStatusLabel, "Running");
                        botServiceStatusLabel.setTextFill(Color.GREEN);
                    } else {
                        botServiceConnection = false;
                        updateLabel(botServicePIDLabel, "N/A");
                        updateLabel(botServiceStatusLabel, "Not Running");
                        botServiceStatusLabel.setTextFill(Color.web("#9e1111"));
                    }
                });
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }).start();
    }

    private void fetchWMSPIDs() {
        new Thread(() -> {
            try {
                JsonObject jsonObject = fetchData("local/status/wms");
                JsonArray PIDs = jsonObject.getAsJsonArray("PIDs");

                Platform.runLater(() -> {
                    // Same pattern as the bot service fetch, without the flag.
                    if (!PIDs.isEmpty()) {
                        String pidString = arrayIdToString(PIDs);
                        updateLabel(wmsPIDLabel, pidString);
                        updateLabel(wmsStatusLabel, "Running");
                        wmsStatusLabel.setTextFill(Color.GREEN);
                    } else {
                        updateLabel(wmsPIDLabel, "N/A");
                        updateLabel(wmsStatusLabel, "Not Running");
                        wmsStatusLabel.setTextFill(Color.web("#9e1111"));
                    }
                });
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }).start();
    }

    private void fetchAlertPIDs() {
        new Thread(() -> {
            try {
                JsonObject jsonObject = fetchData("local/status/alert");
                JsonArray PIDs = jsonObject.getAsJsonArray("PIDs");

                Platform.runLater(() -> {
                    if (!PIDs.isEmpty()) {
                        String pidString = arrayIdToString(PIDs);
                        updateLabel(alertPIDLabel, pidString);
                        updateLabel(alertStatusLabel, "Running");
                        alertStatusLabel.setTextFill(Color.GREEN);
                    } else {
                        updateLabel(alertPIDLabel, "N/A");
                        updateLabel(alertStatusLabel, "Not Running");
                        alertStatusLabel.setTextFill(Color.web("#9e1111"));
                    }
                });
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }).start();
    }

    private void fetchEtagPIDs() {
        new Thread(() -> {
            try {
                JsonObject jsonObject = fetchData("local/status/etag");
                JsonArray PIDs = jsonObject.getAsJsonArray("PIDs");

                Platform.runLater(() -> {
                    if (!PIDs.isEmpty()) {
                        String pidString = arrayIdToString(PIDs);
                        updateLabel(etagPIDLabel, pidString);
                        updateLabel(etagStatusLabel, "Running");
                        etagStatusLabel.setTextFill(Color.GREEN);
                    } else {
                        updateLabel(etagPIDLabel, "N/A");
                        updateLabel(etagStatusLabel, "Not Running");
                        etagStatusLabel.setTextFill(Color.web("#9e1111"));
                    }
                });
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }).start();
    }

    private void fetchWmsBotConnectionStatus() {
        new Thread(() -> {
            try {
                JsonObject jsonObject = fetchData("local/wms/checkBotConnection");
                // isConnected is read on the fetch thread and captured by the runLater block.
                boolean isConnected = jsonObject.get("isConnected").getAsBoolean();

                Platform.runLater(() -> {
                    if (isConnected) {
                        updateLabel(wmsBotConLabel, "Connected");
                        wmsBotConLabel.setTextFill(Color.GREEN);
                    } else {
                        updateLabel(wmsBotConLabel, "Not Connected");
                        wmsBotConLabel.setTextFill(Color.web("#9e1111"));
                    }
                });
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }).start();
    }

    private void fetchOperationalStations() {
        new Thread(() -> {
            try {
                JsonObject jsonObject = fetchData("local/botservice/onStations");
                JsonArray SIDs = jsonObject.getAsJsonArray("operationalStations");

                Platform.runLater(() -> {
                    // With no operational stations, the label shows "N/A", as the PID fetches do
                    // for an empty list.
                    if (SIDs.size() > 0) {
                        String idString = arrayIdToString(SIDs);
                        updateLabel(stationLabel, idString);
                    } else {
                        updateLabel(stationLabel, "N/A");
                    }
                });
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }).start();
    }

    /**
     * Joins the elements with ", ". For example, ["7", "9", "12"] gives "7, 9, 12", one element
     * gives just that element, and an empty array gives "". Callers check for empty first and show
     * "N/A" instead. Numeric elements go through getAsString, so 7 becomes "7".
     */
    private String arrayIdToString(JsonArray IDs) {
        StringBuilder idStringBuilder = new StringBuilder();
        for (int i = 0; i < IDs.size(); i++) {
            idStringBuilder.append(IDs.get(i).getAsString());
            // The separator is skipped after the last element, so there is no trailing comma.
            if (i < IDs.size() - 1) {
                idStringBuilder.append(", ");
            }
        }
        return idStringBuilder.toString();
    }

    private void handleBotServiceAPIEvent(CustomEvent event) {
        // A bot service completion re-reads both its process ids and the mode.
        fetchBotServicePIDs();
        fetchMode();
    }

    private void handleWmsAPIEvent(CustomEvent event) {
        // A WMS completion re-reads its process ids and its bot connection state.
        fetchWMSPIDs();
        fetchWmsBotConnectionStatus();
    }

    private void handleModeChangeAPIEvent(CustomEvent event) {
        fetchMode();
    }

    private void handleStationChangeAPIEvent(CustomEvent event) {
        fetchOperationalStations();
    }
}
