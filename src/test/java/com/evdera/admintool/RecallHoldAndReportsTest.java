/*
 * Tests the Recall Hold page and the Reports page against the test server. The recall test
 * searches for items, submits one, and checks the change log, the list of held items and, on
 * Adjust Orders, the orders it completed. The report test checks that today's login request is
 * listed and that a start date later than the end date is refused with a message.
 */
package com.evdera.admintool;

import com.evdera.admintool.Controller.Modal.RecallHoldModalController.ChangeLogEntry;
import com.evdera.admintool.Controller.RecallHoldController.RecallItem;
import com.evdera.admintool.Model.DeliveryOrder;
import com.evdera.admintool.Model.UserActionReport;

import java.time.LocalDate;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.scene.control.DatePicker;
import javafx.scene.control.ListView;
import javafx.scene.input.KeyCode;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.testfx.matcher.control.LabeledMatchers.hasText;

class RecallHoldAndReportsTest extends ToolTest {

    @Test
    void recallHoldCompletesTheUnassignedOrdersHoldingTheItem() throws Exception {
        openOperation("Recall Hold");
        // The typed text reaches the server whole, "&" and spaces included.
        type("#searchField", "& chain");
        ListView<?> found = robot.lookup("#selectableItemList").queryListView();
        // Only SKU-400 matches "& chain".
        waitUntil(() -> found.getItems().size() == 1 && robot.lookup("SKU-400 - 0400400400").tryQuery().isPresent());
        type("#searchField", "widget");
        waitUntil(() -> found.getItems().size() == 1 && robot.lookup("SKU-100 - 0400100100").tryQuery().isPresent());
        // A double-click chooses the item; Submit followed by Yes confirms the recall.
        robot.doubleClickOn("SKU-100 - 0400100100");
        robot.clickOn("Submit").clickOn("Yes");

        // There must be one change-log entry for each affected order, SO-1001 and SO-1002, each
        // going from UN_ASSIGN to COMPLETE.
        waitUntil(() -> rows("#changeLogTable").size() == 2);
        List<ChangeLogEntry> changes = rows("#changeLogTable");
        assertEquals(Set.of("SO-1001", "SO-1002"), changes.stream().map(c -> c.orderNumber).collect(Collectors.toSet()));
        assertTrue(changes.stream().allMatch(c -> c.oldStatus.equals("UN_ASSIGN") && c.newStatus.equals("COMPLETE")));
        robot.clickOn("#closeButton");
        // After the dialog closes, the recalled barcode must be listed among the holds.
        waitUntil(() -> ToolTest.<RecallItem>rows("#taskTableView").stream()
                .anyMatch(hold -> hold.getBarcode().equals("0400100100")));

        robot.clickOn("Back").clickOn("Adjust Orders");
        // The order must also read COMPLETE on the Adjust Orders page.
        waitUntil(() -> ToolTest.<DeliveryOrder>rows("#orderTable").stream()
                .anyMatch(o -> o.getOrderNumber().equals("SO-1001") && o.getStatus().equals("COMPLETE")));
    }

    private static void setDate(String picker, LocalDate date) {
        DatePicker datePicker = robot.lookup(picker).queryAs(DatePicker.class);
        // The date is typed in the picker's own format, and ENTER commits it, since typed text
        // alone does not set the value.
        type(picker + " .text-field", datePicker.getConverter().toString(date));
        robot.type(KeyCode.ENTER);
    }

    @Test
    void reportListsTodaysRequestsAndRefusesAStartAfterTheEnd() throws Exception {
        openPage("admin", "admin123", "Reports");
        // The end date stays at today, as the refusal message below relies on.
        setDate("#startDatePicker", LocalDate.now());
        robot.clickOn("#refreshButton");
        waitUntil(() -> ToolTest.<UserActionReport>rows("#reportTable").stream()
                .anyMatch(a -> "admin".equals(a.getUsername()) && a.getPath().equals("authentication/login")));

        setDate("#startDatePicker", LocalDate.now().plusDays(1));
        robot.clickOn("#refreshButton");
        // The expected message uses LocalDate's ISO text for both dates, a start of tomorrow and
        // an end of today.
        String message = "The start date " + LocalDate.now().plusDays(1) + " is after the end date " + LocalDate.now() + ".";
        waitUntil(() -> robot.lookup(hasText(message)).tryQuery().isPresent());
        // Dismisses the alert so the next test starts without it.
        robot.clickOn("OK");
    }
}
