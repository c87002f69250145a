/*
 * Shows users from the "local/report/users" endpoint in a table that can be filtered and sorted,
 * and lets the user open a create-user dialog or go back to the operations view. On initialize,
 * the columns are built, then a filtered and sorted view is wrapped around masterData and set as
 * the table's items, then the first fetch starts. masterData is the only list that gets written
 * to, and replacing its contents updates the table through the wrappers. Each fetch runs on its
 * own thread and applies its results on the JavaFX thread. A user-creation event on the event bus
 * starts another full fetch.
 */
package com.evdera.admintool.Controller;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evdera.admintool.AdminTool;
import com.evdera.admintool.Model.CustomEvent;
import com.evdera.admintool.Model.DialogUtils;
import com.evdera.admintool.Model.EventBus;
import com.evdera.admintool.Model.User;

import java.io.IOException;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

public class UserController extends BasicController {

    @FXML TableView<User> userTable;
    @FXML private TextField filterField;
    @FXML ProgressBar progressBar;

    private final ObservableList<User> masterData = FXCollections.observableArrayList();

    @FXML
    private void initialize() {
        // A progress of -1 makes the bar indeterminate, and it stays hidden until a fetch is
        // running.
        progressBar.setProgress(-1);
        progressBar.setVisible(false);

        generateColumns();
        setupFiltering();
        fetchUsers();

        // There is no partial update: any user-creation event reloads the whole list.
        EventBus.getInstance().addEventHandler(CustomEvent.USER_CREATION_EVENT, this::handleUpdate);
    }

    private void handleUpdate(CustomEvent customEvent) {
        fetchUsers();
    }

    private void fetchUsers() {
        progressBar.setVisible(true);
        // The network call runs off the UI thread, and every control change goes through
        // Platform.runLater, because JavaFX controls must only be changed on the FX application
        // thread.
        new Thread(() -> {
            try {

                JsonObject jsonObject = fetchData("local/report/users");

                JsonArray data = jsonObject.getAsJsonArray("results");

                User[] users = new Gson().fromJson(data, User[].class);

                Platform.runLater(() -> {
                    // A null or empty result keeps the rows already shown and does not clear the
                    // table.
                    if (users != null && users.length > 0) {
                        this.masterData.setAll(users);
                    }
                    progressBar.setVisible(false);
                });
            } catch (IOException ex) {
                // On an IOException only the progress bar is hidden, so the table keeps its
                // previous rows.
                ex.printStackTrace();
                Platform.runLater(() -> progressBar.setVisible(false));
            }
        }).start();
    }

    private void setupFiltering() {
        // The starting predicate accepts every user, so all rows show before anything is typed.
        FilteredList<User> filteredData = new FilteredList<>(masterData, p -> true);
        filterField.textProperty().addListener((obs, oldVal, newVal) -> {
            // The filter is lower-cased once per keystroke for a case-insensitive substring match,
            // so typing "AD" keeps a user named "admin".
            String filter = newVal.toLowerCase();
            filteredData.setPredicate(user -> {
                if (filter.isEmpty()) return true;

                return user.getUserName().toLowerCase().contains(filter);
            });
        });

        SortedList<User> sortedData = new SortedList<>(filteredData);
        // Binding to the table's comparator lets header clicks sort the filtered rows without
        // reordering masterData.
        sortedData.comparatorProperty().bind(userTable.comparatorProperty());
        userTable.setItems(sortedData);
    }

    @SuppressWarnings("unchecked")
    private void generateColumns() {
        // Clearing first removes any columns already on the table.
        userTable.getColumns().clear();

        TableColumn<User, Number> idCol = new TableColumn<>("User Id");
        idCol.setCellValueFactory(cellData -> cellData.getValue().idProperty());
        // Each width is a fraction of the table width, and the three columns shown take 0.20 +
        // 0.27 + 0.27 = 0.74 of it.
        idCol.prefWidthProperty().bind(userTable.widthProperty().multiply(0.20));

        TableColumn<User, String> userNameCol = new TableColumn<>("Username");
        userNameCol.setCellValueFactory(cellData -> cellData.getValue().userNameProperty());
        userNameCol.prefWidthProperty().bind(userTable.widthProperty().multiply(0.27));

        TableColumn<User, String> cardIdCol = new TableColumn<>("Card Id");
        cardIdCol.setCellValueFactory(cellData -> cellData.getValue().cardIdProperty());
        cardIdCol.prefWidthProperty().bind(userTable.widthProperty().multiply(0.27));

        TableColumn<User, Number> roleLevelCol = new TableColumn<>("Role Level");
        roleLevelCol.setCellValueFactory(cellData -> cellData.getValue().roleIdProperty());
        roleLevelCol.prefWidthProperty().bind(userTable.widthProperty().multiply(0.20));

        // The role level column is configured but not shown in the table
        userTable.getColumns().addAll(idCol, userNameCol, cardIdCol);
    }

    @FXML
    protected void openCreateUserModal() {
        DialogUtils.showCustomDialog(
                "View/Modal/create-user-modal-view.fxml",
                "Create Station User"
        );
    }

    @FXML
    private void backToOperations() {
        AdminTool.loadCenterContent("View/Context/operations-view.fxml");
        // The page name is sent on the event bus after the new content is loaded.
        EventBus.getInstance().fireEvent(CustomEvent.NAV_PAGE_UPDATE, "Operations");
    }

}
