/*
 * Builds the main window frame in initialize. It loads the navbar, status sidebar, footer and
 * dashboard FXML into the top, left, bottom and center of the BorderPane, and keeps the sidebar's
 * controller. stopRefresh and startRefresh pass straight through to that controller's scheduler.
 */
package com.evdera.admintool.Controller;

import com.evdera.admintool.AdminTool;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.layout.BorderPane;

public class MainViewController {
    @FXML
    BorderPane mainViewContainer;
    StatusSidebarController statusSidebarController;

    @FXML
    private void initialize() {
        try {
            FXMLLoader navLoader = new FXMLLoader(AdminTool.class.getResource("View/Components/navbar-view.fxml"));
            mainViewContainer.setTop(navLoader.load());

            FXMLLoader sideLoader = new FXMLLoader(AdminTool.class.getResource("View/Components/status-sidebar-view.fxml"));
            mainViewContainer.setLeft(sideLoader.load());
            // The controller is kept so the refresh methods can reach the sidebar's scheduler.
            statusSidebarController = sideLoader.getController();

            FXMLLoader footerLoader = new FXMLLoader(AdminTool.class.getResource("View/Components/footer-view.fxml"));
            mainViewContainer.setBottom(footerLoader.load());

            // The dashboard is the default center, the same view NavbarController.handleMain
            // reloads.
            FXMLLoader centerLoader = new FXMLLoader(AdminTool.class.getResource("View/dash-view.fxml"));
            mainViewContainer.setCenter(centerLoader.load());


        } catch (Exception e) {
            System.out.println("Failed to load navbar-view.fxml");
            e.printStackTrace();
        }
    }

    /**
     * Relies on initialize having loaded the sidebar and set statusSidebarController.
     */
    public void stopRefresh() {
        statusSidebarController.stopScheduler();
    }
    public void startRefresh() {
        statusSidebarController.startScheduler();
    }
}
