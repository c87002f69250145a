/*
 * Dashboard buttons that swap the main window's center pane for another view and then announce the
 * new page name on the shared event bus. NavbarController listens for that event to update its
 * page label, so the content loads before the label changes.
 */
package com.evdera.admintool.Controller;

import com.evdera.admintool.AdminTool;
import com.evdera.admintool.Model.CustomEvent;
import com.evdera.admintool.Model.EventBus;

import javafx.fxml.FXML;

public class DashController {
    @FXML
    private void initialize() {
    }

    @FXML
    protected void initRestart() {
        AdminTool.loadCenterContent("View/Context/service-restart-view.fxml");
        fireEvent("Restart Services");
    }

    @FXML
    protected void directToOperations() {
        AdminTool.loadCenterContent("View/Context/operations-view.fxml");
        fireEvent("Operations");
    }

    @FXML
    protected void directToReports() {
        AdminTool.loadCenterContent("View/Context/reports-view.fxml");
        fireEvent("Reports");
    }

    /**
     * The payload is the page title string, which the navbar shows through toString.
     */
    private void fireEvent(String newPage) {
        EventBus.getInstance().fireEvent(CustomEvent.NAV_PAGE_UPDATE, newPage);
    }
}
