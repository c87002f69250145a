/*
 * Drives the login view through the robot and helpers inherited from ToolTest, checking the
 * outcome against the server the tests run with. A good login must reach the main menu and fill
 * the sidebar from the server; a wrong password and an unreachable server must each leave the
 * login view with its failure label shown. The last test calls AdminTool.main again to check that
 * a second launch hands over to the running window.
 */
package com.evdera.admintool;

import com.evdera.admintool.Utility.FeatureConfig;

import javafx.scene.Node;
import javafx.stage.Stage;
import org.junit.jupiter.api.Test;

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
        // The server label must match the ATServerUrl system property, which overrides the setting
        // in application.properties.
        assertEquals(System.getProperty("ATServerUrl"), text("#serverLabel"));
        // The sidebar's requests carry the session cookie that the login opened.
        waitUntil(() -> "production".equals(text("#modeLabel")) && "4101, 4102".equals(text("#wmsPIDLabel")));
        assertEquals("Connected", text("#wmsBotConLabel"));
        // The restartWms feature flag must be on after an admin login.
        assertTrue(FeatureConfig.isEnabled("restartWms"));

        robot.clickOn("Logout");
        // Logging out must bring back the login view.
        waitUntil(() -> robot.lookup("#loginButton").tryQuery().isPresent());
    }

    @Test
    void wrongPasswordKeepsTheLoginViewAndShowsTheFailureLabel() throws Exception {
        login("admin", "wrong");
        Node failLabel = robot.lookup("#loginFailLabel").query();
        waitUntil(failLabel::isVisible);
        assertTrue(robot.lookup("#loginButton").tryQuery().isPresent());
        // The main menu must not open on a failed login.
        assertFalse(robot.lookup("#pageLabel").tryQuery().isPresent());
        // The right password still gets in; the next test starts from a fresh login view.
        login("admin", "admin123");
        waitUntil(() -> robot.lookup("#pageLabel").tryQuery().isPresent());
    }

    @Test
    void unreachableServerShowsTheFailureLabel() throws Exception {
        // The label is looked up before the login, while it is still hidden.
        Node failLabel = robot.lookup("#loginFailLabel").query();
        assertFalse(failLabel.isVisible());
        withServerDown(() -> {
            login("admin", "admin123");
            waitUntil(failLabel::isVisible);
        });
    }

    @Test
    void secondLaunchActivatesTheRunningInstance() throws Exception {
        Stage stage = (Stage) robot.listTargetWindows().get(0);
        // Minimising the window first makes the handover visible: the running instance must
        // restore it.
        robot.interact(() -> stage.setIconified(true));
        // Had the running instance not answered, main would go on to launch JavaFX a second time,
        // which throws.
        assertDoesNotThrow(() -> AdminTool.main(new String[]{"second"}));
        waitUntil(() -> !stage.isIconified());
    }
}
