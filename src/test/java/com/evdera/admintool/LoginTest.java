package com.evdera.admintool;

import com.evdera.admintool.Utility.FeatureConfig;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.stage.Stage;
import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LoginTest extends ToolTest {

    @Test
    void goodCredentialsOpenTheMainViewFilledFromTheServer() throws Exception {
        login("admin", "admin123");
        waitUntil(() -> robot.lookup("#pageLabel").tryQuery().isPresent());
        assertEquals("Main Menu", text("#pageLabel"));
        assertEquals(System.getProperty("ATServerUrl"), text("#serverLabel"));
        // The sidebar's requests carry the session cookie that the login opened.
        waitUntil(() -> "production".equals(text("#modeLabel")) && "4101, 4102".equals(text("#wmsPIDLabel")));
        assertEquals("Connected", text("#wmsBotConLabel"));
        assertTrue(FeatureConfig.isEnabled("restartWms"));

        robot.clickOn("Logout");
        waitUntil(() -> robot.lookup("#loginButton").tryQuery().isPresent());
    }

    @Test
    void wrongPasswordKeepsTheLoginView() {
        login("admin", "wrong");
        WaitForAsyncUtils.sleep(1, TimeUnit.SECONDS);
        assertTrue(robot.lookup("#loginButton").tryQuery().isPresent());
        assertFalse(robot.lookup("#pageLabel").tryQuery().isPresent());
    }

    @Test
    void unreachableServerShowsTheFailureLabel() throws Exception {
        String serverUrl = System.getProperty("ATServerUrl");
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("ATServerUrl", "http://localhost:" + closedPort);
        try {
            login("admin", "admin123");
            Node failLabel = robot.lookup("#loginFailLabel").query();
            waitUntil(failLabel::isVisible);
        } finally {
            System.setProperty("ATServerUrl", serverUrl);
        }
    }

    @Test
    void secondLaunchActivatesTheRunningInstance() throws Exception {
        Stage stage = (Stage) robot.listTargetWindows().get(0);
        robot.interact(() -> stage.setIconified(true));
        // Had the running instance not answered, main would go on to launch JavaFX a second time,
        // which throws.
        assertDoesNotThrow(() -> AdminTool.main(new String[]{"second"}));
        waitUntil(() -> !stage.isIconified());
    }
}
