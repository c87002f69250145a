package com.evdera.admintool.Controller;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evdera.admintool.Model.CustomEvent;
import com.evdera.admintool.Model.EventBus;
import com.evdera.admintool.Model.RestartServiceState;
import com.evdera.admintool.Network.HTTPResponse;
import com.evdera.admintool.Network.NetworkHelper;

import java.io.IOException;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * Shared base for view controllers that turns GET and POST calls through NetworkHelper into Gson
 * JsonObjects. It also moves label text onto the FX thread and advances the restart-service state
 * with a bus notification.
 */
public class BasicController {

    protected JsonObject fetchData(String apiEndpoint) throws IOException {
        HTTPResponse response = NetworkHelper.makeGetRequest(apiEndpoint);
        String responseBody = response.getResponseBody();
        Gson gson = new Gson();
        return gson.fromJson(responseBody, JsonObject.class);
    }

    protected JsonObject fetchPostData(String apiEndpoint) throws IOException {
        // Sends an empty JSON object, so the request body is "{}".
        return fetchPostData(apiEndpoint, new JsonObject());
    }

    protected JsonObject fetchPostData(String apiEndpoint, JsonObject requestBody) throws IOException {
        HTTPResponse response = NetworkHelper.makePostRequest(apiEndpoint, requestBody.toString());
        String responseBody = response.getResponseBody();
        Gson gson = new Gson();
        return gson.fromJson(responseBody, JsonObject.class);
    }

    protected void updateLabel(Label label, String text) {
        // Can be called from worker threads; the text is set later on the FX thread.
        Platform.runLater(() -> label.setText(text));
    }

    @FXML
    protected void updateNextState() {
        // The state moves before the event fires, so listeners reacting to it see the new state.
        RestartServiceState.next();
        EventBus.getInstance().fireEvent(CustomEvent.RESET_SERVICE_STATE_CHANGE, "State change");
    }
}
