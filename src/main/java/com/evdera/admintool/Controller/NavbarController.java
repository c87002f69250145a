package com.evdera.admintool.Controller;

import com.evdera.admintool.AdminTool;
import com.evdera.admintool.Model.CustomEvent;
import com.evdera.admintool.Model.EventBus;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class NavbarController {
    @FXML
    private Label pageLabel;

    @FXML
    private void initialize() {
        // Registered once per navbar instance, after which the title follows the payload of every
        // NAV_PAGE_UPDATE.
        EventBus.getInstance().addEventHandler(CustomEvent.NAV_PAGE_UPDATE, this::handlePageChange);
        pageLabel.setText("Main Menu");
    }

    private void handlePageChange(CustomEvent event) {
        pageLabel.setText(event.getPayload().toString());
    }

    @FXML
    public void handleMain() {
        pageLabel.setText("Main Menu");
        AdminTool.loadCenterContent("View/dash-view.fxml");
    }

    @FXML
    public void handleLogout() {
        // switchToLoginView drops the main view, so the next login builds it afresh with the
        // dashboard in the center.
        AdminTool.switchToLoginView();
    }
}
