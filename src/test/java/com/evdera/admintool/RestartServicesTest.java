/*
 * Exercises the Restart Services page: the single stop, start and restart dialogs, the refusal to
 * stop the bot service while WMS runs, the nine-step Full Restart sequence with its cancel, and
 * the WMS buttons for a user without the restart-WMS flag. The server is reseeded only once per
 * class, in ToolTest's @BeforeAll, so state carries from test to test. Each test that stops WMS or
 * the bot service starts it again before it ends, so the next test finds both services running.
 * Dialogs are driven through runDialog, which waits for a dialog to open and then to close.
 */
package com.evdera.admintool;

import com.evdera.admintool.Network.NetworkHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.testfx.matcher.control.LabeledMatchers.hasText;

class RestartServicesTest extends ToolTest {

    /** Opens a dialog from the page (or step list), presses its action button and waits until it closes. */
    private static void runDialog(String opener, String action) throws TimeoutException {
        // The opener may be a CSS id or a button's text; the step list passes step labels such as
        // "1. Stop WMS".
        robot.clickOn(opener);
        // The dialog opens asynchronously, so its action button is awaited before it is clicked.
        waitUntil(() -> robot.lookup(action).tryQuery().isPresent());
        robot.clickOn(action);
        // The action button disappearing is taken as the sign that the dialog has closed.
        waitUntil(() -> robot.lookup(action).tryQuery().isEmpty());
    }

    @Test
    void eachServiceDialogChangesTheSidebar() throws Exception {
        openPage("admin", "admin123", "Restart Services");
        // Every dialog in this test except Start WMS confirms through #restartButton.
        runDialog("#StopWmsButton", "#restartButton");
        waitUntil(() -> "Not Running".equals(text("#wmsStatusLabel")));
        runDialog("#StopBsButton", "#restartButton");
        waitUntil(() -> "Not Running".equals(text("#botServiceStatusLabel")));
        runDialog("#StartBsButton", "#restartButton");
        waitUntil(() -> "Running".equals(text("#botServiceStatusLabel")));
        // Keeps the PID text from before the restart; the wait below needs it to change, so a
        // restart that kept the old PID would fail.
        String pids = text("#botServicePIDLabel");
        runDialog("#RestartBsButton", "#restartButton");
        waitUntil(() -> !pids.equals(text("#botServicePIDLabel")) && "Running".equals(text("#botServiceStatusLabel")));
        runDialog("#StartWmsButton", "#startButton");
        waitUntil(() -> "Running".equals(text("#wmsStatusLabel")));
    }

    @Test
    void stoppingTheBotServiceWhileWmsRunsIsRefused() throws Exception {
        openPage("admin", "admin123", "Restart Services");
        robot.clickOn("#StopBsButton");
        // The dialog checks WMS asynchronously, so the refusal label is awaited before its text is
        // read.
        waitUntil(() -> robot.lookup("#apiFailLabel").queryAs(Label.class).isVisible());
        assertEquals("Please Shutdown WMS before proceeding.", text("#apiFailLabel"));
        // With the refusal shown, the action button stays disabled, so the stop cannot be sent.
        assertTrue(robot.lookup("#restartButton").query().isDisabled());
        robot.clickOn("#closeButton");
        assertEquals("Running", text("#botServiceStatusLabel"));
    }

    @Test
    void aRefusedStopLeavesTheDialogOpenToRetryOrClose() throws Exception {
        openPage("admin", "admin123", "Restart Services");
        // WMS is stopped first so that the dialog's own check lets the bot service stop go ahead.
        runDialog("#StopWmsButton", "#restartButton");
        waitUntil(() -> "Not Running".equals(text("#wmsStatusLabel")));
        robot.clickOn("#StopBsButton");
        // Let the dialog's own WMS check answer before WMS is started behind it.
        WaitForAsyncUtils.sleep(1, TimeUnit.SECONDS);
        // WMS is started behind the open dialog, as from another tool.
        NetworkHelper.makePostRequest("local/wms/start", "{}");
        // WMS is running again by now, so this stop is refused by the server rather than by the
        // dialog's check.
        robot.clickOn("#restartButton");
        waitUntil(() -> robot.lookup("#apiFailLabel").query().isVisible());
        // After the refusal the action button stays and the progress indicator is hidden, leaving
        // the dialog ready for a retry or a close.
        assertTrue(robot.lookup("#restartButton").query().isVisible());
        assertFalse(robot.lookup("#progressIndicator").query().isVisible());
        robot.clickOn("#closeButton");
        // The sidebar must pick up the WMS that was started behind the dialog once the dialog
        // closes.
        waitUntil(() -> "Running".equals(text("#wmsStatusLabel")));
        assertEquals("Running", text("#botServiceStatusLabel"));
    }

    @Test
    void fullRestartRunsItsNineStepsInOrder() throws Exception {
        openPage("admin", "admin123", "Restart Services");
        robot.clickOn("Full Restart");
        // One action per step, indexed like the step list; the entry at index 5 is handled by hand
        // below and is not passed to runDialog.
        String[] actions = {"#restartButton", "#turnOffButton", "#restartButton", "#yesButton", "#restartButton",
                "Done", "#restartButton", "#startButton", "#changeModeButton"};
        for (int step = 0; step < actions.length; step++) {
            assertOnlyStepEnabled(step);
            Button stepButton = steps().get(step);
            if (step == 5) {
                // Returning the platforms is done by hand: Done marks it, Close leaves the dialog.
                robot.clickOn(stepButton).clickOn("Done");
                // Takes the root of the Done button's scene so that Close is looked up only inside
                // this dialog, and not on the Full Restart window, which has its own Close.
                Node dialog = robot.lookup("Done").query().getScene().getRoot();
                robot.clickOn(robot.from(dialog).lookup(hasText("Close")).queryButton());
            } else {
                runDialog(stepButton.getText(), actions[step]);
            }
            // The modulo wraps the last step round to the first: after step 8, (8 + 1) % 9 = 0, so
            // the sequence must re-enable step one.
            int next = (step + 1) % actions.length;
            waitUntil(() -> !steps().get(next).isDisabled());
        }
        assertOnlyStepEnabled(0);
        waitUntil(() -> "Running".equals(text("#wmsStatusLabel")) && "Running".equals(text("#botServiceStatusLabel")));
        // The final Change Mode step must leave the mode at production.
        assertEquals("production", text("#modeLabel"));
        waitUntil(() -> "N/A".equals(text("#stationLabel")));
        // Closes the Full Restart window that the sequence ran in.
        robot.clickOn("Close");
    }

    @Test
    void cancelSendsTheSequenceBackToStepOne() throws Exception {
        openPage("admin", "admin123", "Restart Services");
        robot.clickOn("Full Restart");
        runDialog("1. Stop WMS", "#restartButton");
        waitUntil(() -> !steps().get(1).isDisabled());
        // Cancel asks for confirmation; Cancel Restart confirms it.
        robot.clickOn("Cancel");
        robot.clickOn("Cancel Restart");
        waitUntil(() -> !steps().get(0).isDisabled());
        assertOnlyStepEnabled(0);
        robot.clickOn("Close");
        // Step one stopped WMS, so it is started here to leave the next test a running WMS.
        runDialog("#StartWmsButton", "#startButton");
        waitUntil(() -> "Running".equals(text("#wmsStatusLabel")));
    }

    @Test
    void wmsButtonsFollowTheRestartWmsFlag() throws Exception {
        openPage("operator", "operator123", "Restart Services");
        // The buttons' state is set after the page loads, so the first check is a wait.
        waitUntil(() -> robot.lookup("#StartWmsButton").query().isDisabled());
        assertTrue(robot.lookup("#StopWmsButton").query().isDisabled());
        assertFalse(robot.lookup("#StopBsButton").query().isDisabled());
    }

    private static List<Button> steps() {
        // Copied into a list so that steps can be indexed; the tests rely on it keeping the
        // on-screen order of the step list.
        return List.copyOf(robot.lookup(".step-list-button").queryAllAs(Button.class));
    }

    private static void assertOnlyStepEnabled(int step) {
        List<Button> steps = steps();
        // The sequence always has exactly nine steps.
        assertEquals(9, steps.size());
        for (int i = 0; i < steps.size(); i++) {
            // Each step must be disabled exactly when it is not the given one; the step's text is
            // the failure message, so a failure names the step.
            assertEquals(i != step, steps.get(i).isDisabled(), steps.get(i).getText());
        }
    }
}
