package com.evdera.admintool.Model;

import com.evdera.admintool.AdminTool;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.stage.Modality;

public class DialogUtils {

    /**
     * Loads a view whose root is a DialogPane and shows it as an application-modal dialog, blocking
     * until it closes. A view that fails to load is only printed.
     */
    public static void showCustomDialog(String fxmlPath, String title) {
        try {
            FXMLLoader loader = new FXMLLoader(AdminTool.class.getResource(fxmlPath));
            DialogPane dialogPane = loader.load();
            Dialog<ButtonType> dialog = new Dialog<>();
            dialog.setDialogPane(dialogPane);
            dialog.initModality(Modality.APPLICATION_MODAL);
            dialog.setTitle(title);
            dialog.showAndWait();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
