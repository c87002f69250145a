/*
 * Drives the Users, Session Manager and Robot Manager pages: creating users and refusing bad or
 * taken names, changing a role, filtering, reporting load failures while the server does not
 * answer, logging device sessions out, and killing and registering robots. Controls inside rows,
 * such as role combo boxes and Logout or Kill buttons, are looked up within one shown row or one
 * table. That way a click cannot land on the same control in another row or table. Each action is
 * followed by a wait on the table's items, because the pages reload them from the server
 * asynchronously.
 */
package com.evdera.admintool;

import com.evdera.admintool.Model.RobotStatus;
import com.evdera.admintool.Model.User;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableRow;
import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.testfx.matcher.control.LabeledMatchers.hasText;

class UsersSessionsRobotsTest extends ToolTest {

    /**
     * Reads the table's current items, so after filtering it holds only the users that pass the
     * filter.
     */
    private static List<String> usernames() {
        return ToolTest.<User>rows("#userTable").stream().map(User::getUserName).toList();
    }

    private static ComboBox<?> roleOf(String username) {
        // Throws if the user has no shown row, so callers check roleShown first.
        return robot.from(ToolTest.<User>shownRows(u -> u.getUserName().equals(username)).get(0))
                .lookup(".combo-box").queryComboBox();
    }

    private static boolean roleShown(String username) {
        // The emptiness check runs first, so roleOf is never called while the row is still
        // missing.
        return !ToolTest.<User>shownRows(u -> u.getUserName().equals(username)).isEmpty()
                && roleOf(username).getValue() != null;
    }

    private static void createUser(String username, String cardId) {
        // Does not wait for the outcome; each caller waits for whatever result it expects.
        robot.clickOn("Create User");
        type("#usernameField", username);
        type("#cardIdField", cardId);
        robot.clickOn("Submit");
    }

    @Test
    void createdUserShowsInTheList() throws Exception {
        openOperation("Users");
        waitUntil(() -> usernames().contains("operator"));
        createUser("picker7", "700007");
        waitUntil(() -> usernames().contains("picker7"));
    }

    @Test
    void createUserRefusesBadAndTakenNames() throws Exception {
        openOperation("Users");
        waitUntil(() -> usernames().contains("operator"));
        // A name with a space is refused before anything loads: the username error shows and the
        // loading content stays hidden.
        createUser("ab 12", "700008");
        assertTrue(robot.lookup("#usernameErrorLabel").query().isVisible());
        assertFalse(robot.lookup("#loadingContent").query().isVisible());

        // Only the username is retyped; the card id from the previous attempt is still in its
        // field.
        type("#usernameField", "admin");
        robot.clickOn("Submit");
        waitUntil(() -> robot.lookup("#errorContent").query().isVisible());
        // The server's message for a taken name is shown word for word.
        assertEquals("Username admin is already taken.", text("#errorMessageLabel"));
        robot.clickOn("#closeButton");
        // Pauses, then checks that the refused name never reached the list.
        WaitForAsyncUtils.sleep(1, TimeUnit.SECONDS);
        assertFalse(usernames().contains("ab 12"));
    }

    @Test
    void changedRoleIsPostedAndKept() throws Exception {
        openOperation("Users");
        waitUntil(() -> roleShown("operator"));
        // Picks ADMIN from the combo box's popup list; the following OK confirms the change.
        robot.clickOn(roleOf("operator")).clickOn(robot.lookup(".combo-box-popup .list-cell").match(hasText("ADMIN")).queryAs(Node.class));
        robot.clickOn("OK");

        // Leaving and reopening Users reloads the list, so the check below reads the stored role
        // and not just the combo box's local value.
        robot.clickOn("Back").clickOn("Users");
        waitUntil(() -> roleShown("operator"));
        assertEquals("ADMIN", roleOf("operator").getValue().toString());
    }

    @Test
    void filterNarrowsTheUsers() throws Exception {
        openOperation("Users");
        waitUntil(() -> usernames().contains("operator"));
        // An upper-case filter still matches "operator", so the match ignores case.
        type("#filterField", "OPER");
        // Checked at once, without a wait, because filtering needs no server call.
        assertEquals(List.of("operator"), usernames());
    }

    @Test
    void usersThatCannotLoadAreReported() throws Exception {
        openPage("admin", "admin123", "Operations");
        // withServerDown points the tool at a closed port, and both the users and the roles load
        // must report a failure.
        withServerDown(() -> {
            robot.clickOn("Users");
            waitUntil(() -> robot.lookup(hasText("Unable to load users.")).tryQuery().isPresent()
                    && robot.lookup(hasText("Unable to load roles.")).tryQuery().isPresent());
        });
        // After the failures the progress bar must be hidden again.
        assertFalse(robot.lookup("#progressBar").query().isVisible());
        // Dismisses the failure alerts one at a time, clicking OK inside each, until none is left.
        while (robot.lookup(".dialog-pane").tryQuery().isPresent()) {
            Node alert = robot.lookup(".dialog-pane").query();
            robot.clickOn(robot.from(alert).lookup(hasText("OK")).queryButton());
        }
    }

    @Test
    void pdaAndStationLogoutRemoveThatSession() throws Exception {
        openOperation("Session Manager");
        Node pdaTable = robot.lookup("#pdaUsersTable").query();
        // Also waits for the Logout buttons, because the items can arrive before their cells are
        // drawn.
        waitUntil(() -> rows("#pdaUsersTable").size() == 2 && robot.from(pdaTable).lookup(hasText("Logout")).tryQuery().isPresent());
        robot.clickOn(robot.from(pdaTable).lookup(hasText("Logout")).nth(0).queryButton());
        waitUntil(() -> rows("#pdaUsersTable").size() == 1);
        // Logging out a PDA session leaves the two station sessions alone.
        assertEquals(2, rows("#stationUsersTable").size());

        Node stationTable = robot.lookup("#stationUsersTable").query();
        robot.clickOn(robot.from(stationTable).lookup(hasText("Logout")).nth(0).queryButton());
        waitUntil(() -> rows("#stationUsersTable").size() == 1);
        // The station logout likewise leaves the remaining PDA session alone.
        assertEquals(1, rows("#pdaUsersTable").size());
    }

    @Test
    void killAndRegisterRobots() throws Exception {
        openOperation("Robot Manager");
        waitUntil(() -> ToolTest.<RobotStatus>shownRows(r -> true).size() == 4);
        // Only the robots with error code 299 offer Kill.
        for (TableRow<RobotStatus> row : ToolTest.<RobotStatus>shownRows(r -> true)) {
            // A row offers Kill exactly when its robot's error code is 299.
            assertEquals(row.getItem().getErrorCode() == 299, robot.from(row).lookup(hasText("Kill")).tryQuery().isPresent());
        }
        // Robot 2 must offer Kill; OK confirms the kill and the next OK dismisses the result.
        robot.clickOn(robot.from(ToolTest.<RobotStatus>shownRows(r -> r.getRobotId() == 2).get(0))
                .lookup(hasText("Kill")).queryButton()).clickOn("OK");
        robot.clickOn("OK");
        // The remaining ids must keep their order: 1, 3, 4.
        waitUntil(() -> ToolTest.<RobotStatus>rows("#robotTable").stream().map(RobotStatus::getRobotId).toList().equals(List.of(1, 3, 4)));

        // A non-numeric id is refused with a message, and the OK after the check dismisses it.
        robot.clickOn("Register Robot").clickOn(".dialog-pane .text-field").write("abc").clickOn("OK");
        assertTrue(robot.lookup(hasText("Robot Id must be numeric.")).tryQuery().isPresent());
        robot.clickOn("OK");
        // A numeric id goes through, and the robot must then show up in the table.
        robot.clickOn("Register Robot").clickOn(".dialog-pane .text-field").write("42").clickOn("OK");
        robot.clickOn("OK");
        waitUntil(() -> ToolTest.<RobotStatus>rows("#robotTable").stream().anyMatch(r -> r.getRobotId() == 42));
    }
}
