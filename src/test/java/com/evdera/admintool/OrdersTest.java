/*
 * Exercises the Adjust Orders page against the orders the test server holds, identified by numbers
 * such as SO-1001. The tests cover the status, search and date filters, the priority dialog,
 * completing and cancelling, shorting two orders when one was cancelled in the meantime, and the
 * auto short times that are saved and shown again. Each test opens the page through openOrders,
 * which waits for rows, and reads the table's items rather than its cells.
 */
package com.evdera.admintool;

import com.evdera.admintool.Model.DeliveryOrder;
import com.evdera.admintool.Network.NetworkHelper;

import java.util.List;
import java.util.concurrent.TimeoutException;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.input.KeyCode;
import javafx.scene.paint.Color;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.testfx.matcher.control.LabeledMatchers.hasText;

class OrdersTest extends ToolTest {

    /**
     * Waiting for at least one row keeps assertions from reading a table whose load has not
     * finished.
     */
    private static void openOrders() throws TimeoutException {
        openOperation("Adjust Orders");
        waitUntil(() -> robot.lookup("#orderTable").tryQuery().isPresent() && !shownOrders().isEmpty());
    }

    private static List<DeliveryOrder> shownOrders() {
        return rows("#orderTable");
    }

    private static List<String> shownNumbers() {
        return shownOrders().stream().map(DeliveryOrder::getOrderNumber).toList();
    }

    /**
     * Null when the order is absent from the table, for example when a filter hides it.
     */
    private static DeliveryOrder order(String orderNumber) {
        return shownOrders().stream().filter(o -> o.getOrderNumber().equals(orderNumber)).findFirst().orElse(null);
    }

    /**
     * Opens the status filter and clicks the list cell with that text.
     */
    private static void chooseStatus(String status) {
        robot.clickOn("#statusFilter");
        robot.clickOn(robot.lookup(".list-cell").match(hasText(status)).queryAs(Node.class));
    }

    /** Clicks a button inside the open dialog's main part, where the page may hold one of the same name. */
    private static void clickInDialog(String text) {
        // The lookup is limited to #mainContent, so a page button with the same text is never
        // clicked.
        robot.clickOn(robot.from(robot.lookup("#mainContent").queryAs(Node.class)).lookup(hasText(text)).queryButton());
    }

    @Test
    void statusSearchAndDateNarrowTheTable() throws Exception {
        openOrders();
        // The default range is the last seven days, so the order from 20 days ago is left out.
        assertEquals(7, shownOrders().size());
        chooseStatus("ASSIGN");
        // ASSIGN must leave only SO-1003.
        waitUntil(() -> shownNumbers().equals(List.of("SO-1003")));
        chooseStatus("ALL");
        // Lower case must still find SO-1004, so the search must ignore case.
        type("#searchField", "so-1004");
        waitUntil(() -> shownNumbers().equals(List.of("SO-1004")));
    }

    @Test
    void submittedPriorityShowsAfterTheDialogCloses() throws Exception {
        openOrders();
        chooseStatus("ASSIGN");
        robot.clickOn("SO-1003").clickOn("Submit");
        // The right arrow moves the slider one step; the new priority must be 5.
        robot.clickOn(".slider .thumb").type(KeyCode.RIGHT);
        clickInDialog("Submit");
        // The dialog must close before the table is checked.
        waitUntil(() -> robot.lookup("#mainContent").tryQuery().isEmpty());
        waitUntil(() -> order("SO-1003") != null && order("SO-1003").getPriority() == 5);
    }

    @Test
    void completeAndCancelChangeTheStatus() throws Exception {
        openOrders();
        chooseStatus("PICKING");
        robot.clickOn("SO-1004").clickOn("COMPLETE");
        clickInDialog("Complete Order");
        robot.clickOn("Yes");
        // Once SO-1004 is complete, the PICKING filter must show no rows.
        waitUntil(() -> shownOrders().isEmpty());

        chooseStatus("UN_ASSIGN");
        robot.clickOn("SO-1001").clickOn("Cancel");
        clickInDialog("Cancel Order");
        robot.clickOn("Yes");
        waitUntil(() -> order("SO-1001") == null);

        chooseStatus("ALL");
        waitUntil(() -> order("SO-1004") != null);
        // With ALL chosen, both orders must show their new statuses, and SO-1004 a completed
        // quantity of 8.
        assertEquals("COMPLETE", order("SO-1004").getStatus());
        assertEquals("8", order("SO-1004").getCompletedQty());
        assertEquals("CANCEL", order("SO-1001").getStatus());
    }

    @Test
    void shortingAnOrderThatCanNoLongerBeShortedShowsTheAmberLine() throws Exception {
        openOrders();
        chooseStatus("UN_ASSIGN");
        // Holding CONTROL while clicking selects both orders.
        robot.clickOn("SO-1002").press(KeyCode.CONTROL).clickOn("SO-1007").release(KeyCode.CONTROL);
        // Meanwhile another operator cancels one of them.
        NetworkHelper.makePostRequest("local/order/cancelAndClose", "{\"requestNo\": \"REQ-1007\"}");
        robot.clickOn("Short Orders");
        clickInDialog("Short Orders");
        Label response = robot.lookup("#shortOrderRespLabel").queryAs(Label.class);
        waitUntil(response::isVisible);
        // One order is processed, and the cancelled one is named as failed.
        assertEquals("Processed: 1 | Failed: SO-1007", response.getText());
        // The amber colour marks a partial failure.
        assertEquals(Color.web("#e6a100"), response.getTextFill());
        robot.clickOn("#closeButton");
    }

    @Test
    void autoShortTimesAreCheckedAndKept() throws Exception {
        openOrders();
        robot.clickOn("Auto Short Settings");
        // "9:5" must be rejected because the time is not in HH:MM form.
        type("#newTimeField", "9:5");
        robot.clickOn("Add");
        assertEquals("Time must be HH:MM", text("#statusLabel"));
        type("#newTimeField", "14:30");
        robot.clickOn("Add").clickOn("Save Times");
        // The times count as saved only once the label reads "Saved.".
        waitUntil(() -> "Saved.".equals(text("#statusLabel")));
        robot.clickOn("Close");

        robot.clickOn("Auto Short Settings");
        ListView<?> times = robot.lookup("#timesList").queryListView();
        // Reopening the dialog must list the existing 06:00 together with the added 14:30.
        waitUntil(() -> List.of("06:00", "14:30").equals(List.copyOf(times.getItems())));
        robot.clickOn("Close");
    }
}
