/*
 * Drives the Clear Replen Tasks and Audit Inventory pages through TestFX clicks and checks their
 * tables against what the server holds after each action. Each test first waits for the seeded
 * rows to load, then finds rows and check boxes among the table rows that are actually shown.
 */
package com.evdera.admintool;

import com.evdera.admintool.Model.AuditBatchDTO;
import com.evdera.admintool.Model.ReplenOrder;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.scene.control.TableRow;
import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ReplenAndAuditTest extends ToolTest {

    /**
     * Reads the table's items in table order, including any that are scrolled out of view.
     */
    private static List<String> requestNos() {
        return ToolTest.<ReplenOrder>rows("#replenTable").stream().map(ReplenOrder::getRequestNo).toList();
    }

    private static void check(String requestNo) {
        // Throws IndexOutOfBoundsException if no shown row holds that request number, so callers
        // wait for the table to load first.
        TableRow<ReplenOrder> row = ToolTest.<ReplenOrder>shownRows(task -> task.getRequestNo().equals(requestNo)).get(0);
        // The lookup is scoped to that row, so the click lands on its own check box rather than on
        // the first one in the scene.
        robot.clickOn(robot.from(row).lookup(".check-box").queryAs(Node.class));
    }

    @Test
    void clearingRemovesExactlyTheCheckedTasks() throws Exception {
        openOperation("Clear Replen Tasks");
        waitUntil(() -> requestNos().size() == 3);
        // With nothing checked, Clear Selected asks nothing and sends nothing.
        robot.clickOn("Clear Selected");
        // A fixed one-second pause gives any dialog time to appear, because waitUntil cannot prove
        // that something stays absent.
        WaitForAsyncUtils.sleep(1, TimeUnit.SECONDS);
        assertTrue(robot.lookup(".dialog-pane").tryQuery().isEmpty());

        check("REP-2001");
        check("REP-2003");
        robot.clickOn("Clear Selected").clickOn("OK");
        // Comparing with the whole list proves both that the two checked tasks were removed and
        // that the unchecked REP-2002 stayed.
        waitUntil(() -> requestNos().equals(List.of("REP-2002")));
    }

    @Test
    void startingAnAuditAddsABatchWithTheSkuPods() throws Exception {
        openOperation("Audit Inventory");
        // Waits for the station group choice as well as for the one seeded batch, so Start Audit
        // is not pressed before the page has loaded.
        waitUntil(() -> rows("#auditTable").size() == 1 && robot.lookup("#stationGroupChoiceBox").queryAs(javafx.scene.control.ChoiceBox.class).getValue() != null);
        type("#skuField", "SKU-100");
        robot.clickOn("Start Audit");
        waitUntil(() -> rows("#auditTable").size() == 2);
        AuditBatchDTO batch = ToolTest.<AuditBatchDTO>rows("#auditTable").get(1);
        assertEquals("CREATED", batch.getStatus());
        assertEquals("101, 107", batch.getPodsStr());

        type("#skuField", "SKU-999");
        robot.clickOn("Start Audit");
        waitUntil(() -> "Unknown SKU SKU-999.".equals(text("#messageLabel")));
        // The unknown SKU must add no batch, so the count stays at the two from before.
        assertEquals(2, rows("#auditTable").size());
    }
}
