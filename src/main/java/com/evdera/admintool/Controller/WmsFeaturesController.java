/*
 * Opens the start and stop WMS modal views through DialogUtils, one handler for each. Each handler
 * rethrows the checked IOException that showProgressDialog declares as an unchecked
 * RuntimeException, so the FXML handlers need no throws clause.
 */
package com.evdera.admintool.Controller;

import com.evdera.admintool.Model.DialogUtils;

import java.io.IOException;

import javafx.fxml.FXML;

public class WmsFeaturesController extends BasicController {
    @FXML
    private void startWmsModal(){
        try {
            showProgressDialog("View/Modal/start-wms-modal-view.fxml", "Start WMS");

        } catch (IOException ex){
            throw new RuntimeException(ex);
        }
    }

    @FXML
    private void stopWmsModal(){
        try {
            showProgressDialog("View/Modal/stop-wms-modal-view.fxml", "Stop WMS");

        } catch (IOException ex){
            throw new RuntimeException(ex);
        }
    }


    private void showProgressDialog(String fxmlFile, String title) throws IOException {
        DialogUtils.showCustomDialog(fxmlFile, title);
    }
}
