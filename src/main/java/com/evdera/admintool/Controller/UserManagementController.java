/*
 * Shows users in a table that can be filtered and sorted. When the "modifyUserRole" feature flag
 * is on, an operator can change each user's role through a combo box in the cell. initialize
 * builds the columns, wires the filter, and starts two separate background fetches. One loads
 * roles into availableRoles and roleLookup; the other loads users into masterData, and both apply
 * their UI changes through Platform.runLater. The table reads masterData through a FilteredList
 * and a SortedList, so a reload only has to replace masterData. A role change is posted to the
 * server, and on success the in-memory User is updated; a user-creation event on the EventBus
 * reloads the users.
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
import com.evdera.admintool.Utility.FeatureConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.ScrollEvent;
import javafx.util.StringConverter;

public class UserManagementController extends BasicController {
    @FXML
    TableView<User> userTable;
    @FXML
    private TextField filterField;
    @FXML
    ProgressBar progressBar;

    /**
     * Every role combo box cell shares this list. Cells show a loading bar while it is empty, and
     * fetchRoles refreshes the table once it is filled.
     */
    private final ObservableList<RoleOption> availableRoles = FXCollections.observableArrayList();
    /**
     * Maps roleKey to role id; it is cleared and filled together with availableRoles.
     */
    private final Map<String, Integer> roleLookup = new HashMap<>();
    /**
     * Source list for the filter and sort chain; fetchUsers replaces its contents all at once with
     * setAll.
     */
    private final ObservableList<User> masterData = FXCollections.observableArrayList();

    @FXML
    private void initialize() {
        progressBar.setProgress(-1f);
        progressBar.setVisible(false);

        generateColumns();
        setupFiltering();
        fetchRoles();
        fetchUsers();

        // Reloads the users each time USER_CREATION_EVENT fires on the shared EventBus.
        EventBus.getInstance().addEventHandler(CustomEvent.USER_CREATION_EVENT, this::handleUpdate);
    }

    private void handleUpdate(CustomEvent customEvent){
        fetchUsers();
    }

    private void fetchUsers(){
        progressBar.setVisible(true);

        new Thread(() -> {
            try {
                JsonObject jsonObject = fetchData("local/report/users");
                JsonArray data = jsonObject.getAsJsonArray("results");

                User[] users = new Gson().fromJson(data, User[].class);

                Platform.runLater(() -> {
                    // A null or empty result leaves the rows already shown in place instead of
                    // clearing the table.
                    if (users != null &&  users.length > 0){
                        masterData.setAll(users);
                    }

                    progressBar.setVisible(false);
                });
            } catch (IOException ex){
                ex.printStackTrace();
                Platform.runLater(() -> {
                    progressBar.setVisible(false);
                    showAlert(Alert.AlertType.ERROR, "Network Error", "Unable to load users.");
                });
            }
        }).start();
    }

    private void fetchRoles() {
        new Thread(() -> {
            try {
                JsonObject jsonObject = fetchData("local/roles");
                JsonArray data = jsonObject.getAsJsonArray("results");

                Platform.runLater(() -> {
                    availableRoles.clear();
                    roleLookup.clear();

                    // This runs on the FX thread because availableRoles backs the combo boxes on
                    // screen.
                    for (int i = 0; i < data.size(); i++) {
                        JsonObject role = data.get(i).getAsJsonObject();
                        int id = role.get("id").getAsInt();
                        String roleKey = role.get("roleKey").getAsString();
                        availableRoles.add(new RoleOption(id, roleKey));
                        roleLookup.put(roleKey, id);
                    }

                    // The refresh re-runs updateItem, so cells that were showing a loading bar
                    // switch to a combo box.
                    userTable.refresh();
                });
            } catch (Exception ex){
                ex.printStackTrace();
                Platform.runLater(() -> showAlert(Alert.AlertType.ERROR, "Network Error", "Unable to load roles."));
            }
        }).start();
    }


    private void setupFiltering() {
        // Wrap masterData in FilteredList
        FilteredList<User> filteredData = new FilteredList<>(masterData, p -> true);

        // Attach listener to filter text field
        filterField.textProperty().addListener((obs, oldVal, newVal) -> {
            // The filter text is lowercased once per change, and the predicate does a
            // case-insensitive substring match on the username. For example, "an" matches "Dana";
            // an empty filter shows every row.
            String filter = newVal.toLowerCase();
            filteredData.setPredicate(user -> {
                if (filter.isEmpty()) return true;
                return user.getUserName().toLowerCase().contains(filter);
            });
        });

        // Wrap in SortedList so sorting follows the table's comparator
        SortedList<User> sortedData = new SortedList<>(filteredData);
        // Binding to the table's comparator makes a click on a column header sort the filtered
        // view, while masterData keeps its own order.
        sortedData.comparatorProperty().bind(userTable.comparatorProperty());

        userTable.setItems(sortedData);
    }



    private void generateColumns()  {
        userTable.getColumns().clear();

        TableColumn<User, Number> idCol = new TableColumn<>("User Id");
        idCol.setCellValueFactory(cell -> cell.getValue().idProperty());
        // Widths are fractions of the table width: 0.10 + 0.20 + 0.20 + 0.25 add up to 75%.
        idCol.prefWidthProperty().bind(userTable.widthProperty().multiply(0.10));

        TableColumn<User, String> userNameCol = new TableColumn<>("Username");
        userNameCol.setCellValueFactory(cell -> cell.getValue().userNameProperty());
        userNameCol.prefWidthProperty().bind(userTable.widthProperty().multiply(0.20));

        TableColumn<User, String> cardIdCol = new TableColumn<>("Card Id");
        cardIdCol.setCellValueFactory(cell -> cell.getValue().cardIdProperty());
        cardIdCol.prefWidthProperty().bind(userTable.widthProperty().multiply(0.20));

        TableColumn<User, String> roleCol = new TableColumn<>("Role");
        roleCol.prefWidthProperty().bind(userTable.widthProperty().multiply(0.25));

        if (FeatureConfig.isEnabled("modifyUserRole")) {
            // Each cell creates one ComboBox and reuses it for every row the cell shows.
            roleCol.setCellFactory(col -> new TableCell<User, String>() {
                private final ComboBox<RoleOption> comboBox = new ComboBox<>();
                private boolean updating = false; // flag to prevent loops

                // These guards let only a real user-driven change reach the backend. Programmatic
                // sets are bracketed by the updating flag, a null old value means the cell was
                // just filled, and the two id checks drop selections that match the current or
                // stored role.
                private final ChangeListener<RoleOption> roleListener = (obs, oldVal, newVal) -> {
                    if (updating) return; // skip if we are updating programmatically
                    if (oldVal == null || newVal == null) return; // skip initial null values
                    if (oldVal.getId() == newVal.getId()) return; // skip if selection unchanged

                    User user = getTableRow().getItem();
                    if (user == null) return;
                    if (user.getRoleId() == newVal.getId()) return; // skip if backend role is same

                    // update backend only if truly changed
                    updateUserRole(user, newVal);
                };

                {
                    // All combo boxes share the live availableRoles list, so they pick up roles as
                    // soon as fetchRoles adds them.
                    comboBox.setItems(availableRoles);
                    comboBox.setMaxWidth(Double.MAX_VALUE);

                    // ignore scroll wheel changes while the popup is closed
                    comboBox.addEventFilter(ScrollEvent.SCROLL, event -> {
                        // Scroll events are consumed unless the popup is open, so scrolling the
                        // table over a cell does not change a user's role.
                        if (!comboBox.isShowing()) {
                            event.consume();
                        }
                    });

                    comboBox.setConverter(new StringConverter<RoleOption>() {
                        @Override public String toString(RoleOption role) {
                            return role != null ? role.getRoleKey() : "";
                        }
                        // fromString returns null; the converter is only used to show each role's
                        // key as text.
                        @Override public RoleOption fromString(String s) { return null; }
                    });

                    comboBox.valueProperty().addListener(roleListener);
                }

                @Override
                protected void updateItem(String item, boolean empty) {
                    super.updateItem(item, empty);
                    // Empty rows, or rows with no user, show no graphic.
                    if (empty || getTableRow() == null || getTableRow().getItem() == null) {
                        setGraphic(null);
                        return;
                    }

                    User user = getTableRow().getItem();

                    // Show loader while roles are not ready
                    if (availableRoles.isEmpty()) {
                        ProgressBar loadingBar = new ProgressBar();
                        loadingBar.setPrefWidth(120);
                        loadingBar.setProgress(ProgressBar.INDETERMINATE_PROGRESS);
                        setGraphic(loadingBar);
                        return;
                    }

                    // Match backend role to combobox
                    RoleOption selectedRole = null;
                    // Linear search by id; if no role matches, selectedRole stays null and the
                    // combo box shows blank.
                    for (RoleOption role : availableRoles) {
                        if (role.getId() == user.getRoleId()) {
                            selectedRole = role;
                            break;
                        }
                    }

                    // update silently without triggering listener
                    updating = true;
                    comboBox.setValue(selectedRole);
                    updating = false;

                    setGraphic(comboBox);
                }
            });
        } else {
            // With the flag off, the role column is plain text read from roleProperty.
            roleCol.setCellValueFactory(cell -> cell.getValue().roleProperty());
        }

        userTable.getColumns().addAll(idCol, userNameCol, cardIdCol, roleCol);
    }


    /**
     * Sends userId and roleId on a background thread; a response status of 1 counts as success,
     * and any other value counts as failure.
     */
    private void updateUserRole(User user, RoleOption role) {
        new Thread(() -> {
            try {
                JsonObject body = new JsonObject();
                body.addProperty("userId", user.getUserId());
                body.addProperty("roleId", role.getId());

                JsonObject response = fetchPostData("local/user/updateRole", body);
                int status = response.get("status").getAsInt();

                Platform.runLater(() -> {
                    if (status == 1) {
                        // update in-memory object so further ComboBox sets match
                        user.setRole(role.getRoleKey());
                        user.setRoleId(role.getId());
                        userTable.refresh();
                        showAlert(Alert.AlertType.INFORMATION, "Role Updated",
                                user.getUserName() + " updated to role: " + role.getRoleKey());
                    } else {
                        // revert combobox selection
                        userTable.refresh();
                        showAlert(Alert.AlertType.ERROR, "Update Failed", "Failed to update user role.");
                    }
                });

            } catch (Exception ex) {
                ex.printStackTrace();
                Platform.runLater(() -> {
                    showAlert(Alert.AlertType.ERROR, "Network Error", "Unable to update user role.");
                });
            }
        }).start();
    }

    @FXML
    protected void openCreateUserModal(){
        DialogUtils.showCustomDialog("View/Modal/create-user-modal-view.fxml", "Create Station User");
    }

    @FXML
    private void backToOperations(){
        AdminTool.loadCenterContent("View/Context/operations-view.fxml");

        EventBus.getInstance().fireEvent(CustomEvent.NAV_PAGE_UPDATE, "Operations");
    }

    /**
     * showAndWait blocks until the alert is dismissed; every caller shown reaches it on the FX
     * thread through Platform.runLater.
     */
    private void showAlert(Alert.AlertType type, String title, String message) {
        Alert alert = new Alert(type);
        alert.setTitle(title);
        alert.setHeaderText(null);
        alert.setContentText(message);
        alert.showAndWait();
    }

    /**
     * toString returns roleKey, so even default rendering shows the key.
     */
    public static class RoleOption {
        private final int id;
        private final String roleKey;

        public RoleOption(int id, String roleKey) {
            this.id = id;
            this.roleKey = roleKey;
        }

        public int getId() {
            return id;
        }

        public String getRoleKey() {
            return roleKey;
        }

        @Override
        public String toString() {
            return roleKey;
        }
    }
}
