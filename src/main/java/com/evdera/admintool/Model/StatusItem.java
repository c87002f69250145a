/*
 * Pairs an FXML file name and a title with the Button tied to them; all three are fixed at
 * construction and have getters only.
 */
package com.evdera.admintool.Model;

import javafx.scene.control.Button;

public class StatusItem {
    private final String fxmlFile;
    private final String title;
    private final Button button;

    public StatusItem(String fxmlFile, String title, Button button) {
        this.fxmlFile = fxmlFile;
        this.title = title;
        this.button = button;
    }

    public String getFxmlFile() {
        return fxmlFile;
    }

    public String getTitle() {
        return title;
    }

    public Button getButton() {
        return button;
    }
}
