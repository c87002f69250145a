/*
 * Loads a user-actions report for a chosen date range from the backend, shows it in a table and
 * can export the loaded rows to a CSV file. initialize sets the defaults and then calls
 * handleReportSelection, which picks a fetch method by the choice-box text. fetchUserActionsReport
 * runs the request on a new thread and posts every UI change back to the FX thread with
 * Platform.runLater; on success it fills userActionReports and rebuilds the table from it.
 * downloadCsvReport writes out the same array, so an export always reflects the most recent load.
 */
package com.evdera.admintool.Controller;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evdera.admintool.AdminTool;
import com.evdera.admintool.Model.CustomEvent;
import com.evdera.admintool.Model.EventBus;
import com.evdera.admintool.Model.ReportItem;
import com.evdera.admintool.Model.UserActionReport;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.time.LocalDate;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;
import javafx.stage.FileChooser;

public class ReportController extends BasicController implements Initializable {

    @FXML ProgressBar progressBar;
    @FXML private TableView reportTable;
    @FXML private ChoiceBox<String> reportChoiceBox;

    private ReportItem[] reportItems;

    @FXML private Button refreshButton;
    @FXML private Button downloadCsvButton;

    @FXML private Label minBetweenBreakLabel;
    @FXML private Label dateLabel;
    @FXML private HBox reportLabelGroup;

    @FXML private DatePicker startDatePicker;
    @FXML private DatePicker endDatePicker;
    private UserActionReport[] userActionReports;
    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {

        // A progress of -1 makes the bar indeterminate; it stays hidden until a fetch starts.
        progressBar.setProgress(-1);
        progressBar.setVisible(false);

        // This string must match the literal tested in handleReportSelection, or choosing it loads
        // nothing.
        reportChoiceBox.setItems(FXCollections.observableArrayList("User Actions Report"));
        reportChoiceBox.getSelectionModel().selectFirst();
        reportChoiceBox.setOnAction(e -> handleReportSelection());

        // The default range is the seven days ending today.
        startDatePicker.setValue(LocalDate.now().minusDays(7));
        endDatePicker.setValue(LocalDate.now());
        downloadCsvButton.setOnAction(e -> downloadCsvReport());

        // Loads the report once on open, with the default selection and dates.
        handleReportSelection();
    }

    @FXML
    protected void handleRefresh() {
        handleReportSelection();
    }

    @FXML
    protected void handleReportSelection() {

        String selectedReport = reportChoiceBox.getValue();

        // Any other selection falls through and nothing is fetched.
        if (selectedReport.equals("User Actions Report")) {
            fetchUserActionsReport();
        }
    }

    private void fetchUserActionsReport() {

        // The network call runs off the FX thread, so every control change inside is wrapped in
        // Platform.runLater.
        new Thread(() -> {

            // The refresh button stays disabled until the fetch ends, so the button cannot start a
            // second load while one is running.
            Platform.runLater(() -> {
                progressBar.setVisible(true);
                refreshButton.setDisable(true);
                reportLabelGroup.setVisible(false);
                dateLabel.setText("User Actions Report");
                minBetweenBreakLabel.setText("");
            });

            try {

                // LocalDate.toString gives ISO yyyy-MM-dd text, which goes unencoded into the
                // query string.
                String startDate = startDatePicker.getValue().toString();
                String endDate = endDatePicker.getValue().toString();

                JsonObject json =
                        fetchData(
                                "local/report/userActions?startDate="
                                        + startDate
                                        + "&endDate="
                                        + endDate
                        );

                // Only a status of 1 counts as success; any other value takes the error branch.
                int status = json.get("status").getAsInt();

                if (status == 1) {

                    JsonArray results = json.getAsJsonArray("results");

                    // Gson maps each element of the results array onto a UserActionReport by field
                    // name.
                    userActionReports =
                            new Gson().fromJson(results, UserActionReport[].class);

                } else {

                    // An empty array makes the table clear and makes CSV export warn that there is
                    // no data.
                    userActionReports = new UserActionReport[0];

                    String errorMessage = "Failed to fetch report.";

                    // The message comes from the first error's msg field when present; otherwise
                    // the generic text is kept.
                    if (json.has("errors")) {
                        JsonArray errors = json.getAsJsonArray("errors");
                        if (errors.size() > 0) {
                            JsonObject err = errors.get(0).getAsJsonObject();
                            if (err.has("msg")) {
                                 errorMessage =  err.get("msg").getAsString();
                            }
                        }
                    }

                    // The lambda needs an effectively final copy, because errorMessage may be
                    // reassigned above.
                    String finalError = errorMessage;

                    Platform.runLater(() -> showAlert(AlertType.ERROR,"Report Error",finalError));
                }

                // This also runs after a failed status, so the table is rebuilt with the empty
                // array.
                Platform.runLater(() -> {
                    generateUserActionsTable();
                    progressBar.setVisible(false);
                    refreshButton.setDisable(false);
                    reportLabelGroup.setVisible(true);
                });

            } catch (Exception ex) {

                // An exception leaves userActionReports and the table as the last load set them.
                ex.printStackTrace();

                Platform.runLater(() -> {

                    progressBar.setVisible(false);
                    refreshButton.setDisable(false);

                    showAlert(AlertType.ERROR,"Network Error","Unable to fetch user actions report.");

                });
            }

        }).start();
    }

    private void downloadCsvReport() {

        // Null means no fetch has completed yet, and length 0 means the last fetch failed or
        // returned no rows.
        if (userActionReports == null || userActionReports.length == 0) {
            showAlert(AlertType.WARNING,"No Data","No report data available to export.");
            return;
        }

        try {

            FileChooser fileChooser = new FileChooser();

            fileChooser.setTitle("Save User Actions Report");
            fileChooser.setInitialFileName("user-actions-report.csv");

            fileChooser.getExtensionFilters()
                    .add(new FileChooser.ExtensionFilter("CSV Files", "*.csv"));

            // The dialog is owned by the table's window and returns null when the user cancels.
            File file = fileChooser.showSaveDialog(reportTable.getScene().getWindow());

            if (file == null) return;

            // try-with-resources closes the writer even if an append throws, which the outer catch
            // then reports.
            try (FileWriter writer = new FileWriter(file)) {

                // The header order must match the order of the appends below.
                writer.append("ID,User ID,Username,Role ID,Method,Feature Key,Path,Status Code,Created At\n");

                for (UserActionReport item : userActionReports) {

                    // Numeric fields are written unquoted; text fields pass through safeCsv so
                    // commas and quotes inside them stay in one field.
                    writer.append(String.valueOf(item.getId())).append(",");
                    writer.append(String.valueOf(item.getUserId())).append(",");
                    writer.append(safeCsv(item.getUsername())).append(",");
                    writer.append(String.valueOf(item.getRoleId())).append(",");
                    writer.append(safeCsv(item.getMethod())).append(",");
                    writer.append(safeCsv(item.getFeatureKey())).append(",");
                    writer.append(safeCsv(item.getPath())).append(",");
                    writer.append(String.valueOf(item.getStatusCode())).append(",");
                    writer.append(safeCsv(item.getCreatedAt())).append("\n");
                }

                writer.flush();
            }

            // Reached only after the writer closed without an exception.
            showAlert(AlertType.INFORMATION,"Export Complete","CSV report exported successfully.");

        } catch (Exception ex) {

            ex.printStackTrace();

            showAlert(AlertType.ERROR,"Export Failed","Unable to export CSV report.");
        }
    }

    private void generateUserActionsTable() {

        // Columns are cleared before being recreated, so repeated loads do not stack duplicate
        // columns.
        reportTable.getItems().clear();
        reportTable.getColumns().clear();

        TableColumn<UserActionReport,Number> idCol =
                new TableColumn<>("ID");

        idCol.setCellValueFactory(c -> c.getValue().idProperty());

        TableColumn<UserActionReport,Number> userIdCol =
                new TableColumn<>("User ID");

        userIdCol.setCellValueFactory(c -> c.getValue().userIdProperty());

        TableColumn<UserActionReport,String> usernameCol =
                new TableColumn<>("Username");

        usernameCol.setCellValueFactory(c -> c.getValue().usernameProperty());

        TableColumn<UserActionReport,Number> roleIdCol =
                new TableColumn<>("Role ID");

        roleIdCol.setCellValueFactory(c -> c.getValue().roleIdProperty());

        TableColumn<UserActionReport,String> methodCol =
                new TableColumn<>("Method");

        methodCol.setCellValueFactory(c -> c.getValue().methodProperty());

        TableColumn<UserActionReport,String> featureKeyCol =
                new TableColumn<>("Feature Key");

        featureKeyCol.setCellValueFactory(c -> c.getValue().featureKeyProperty());

        TableColumn<UserActionReport,String> pathCol =
                new TableColumn<>("Path");

        pathCol.setCellValueFactory(c -> c.getValue().pathProperty());

        TableColumn<UserActionReport,Number> statusCodeCol =
                new TableColumn<>("Status");

        statusCodeCol.setCellValueFactory(c -> c.getValue().statusCodeProperty());

        TableColumn<UserActionReport,String> createdAtCol =
                new TableColumn<>("Created At");

        createdAtCol.setCellValueFactory(c -> c.getValue().createdAtProperty());

        reportTable.getColumns().addAll(
                idCol,
                userIdCol,
                usernameCol,
                roleIdCol,
                methodCol,
                featureKeyCol,
                pathCol,
                statusCodeCol,
                createdAtCol
        );

        // Each column reads a property of the row object, so the table is bound to the
        // UserActionReport instances themselves.
        reportTable.setItems(FXCollections.observableArrayList(userActionReports));
    }

    @FXML
    private void backToOperations() {

        // After swapping the centre content, the event tells EventBus subscribers that the current
        // page is Operations.
        AdminTool.loadCenterContent("View/Context/operations-view.fxml");

        EventBus.getInstance().fireEvent(
                CustomEvent.NAV_PAGE_UPDATE,
                "Operations"
        );
    }

    /**
     * showAndWait blocks until the alert closes and must run on the FX thread, which is why the
     * background threads post their alerts through runLater.
     */
    private void showAlert(AlertType type, String title, String message) {

        Alert alert = new Alert(type);

        alert.setTitle(title);
        alert.setHeaderText(null);
        alert.setContentText(message);
        alert.showAndWait();
    }

    private String safeCsv(String value) {

        if (value == null) return "";

        // Every non-null value is quoted and inner quotes are doubled, so a"b becomes "a""b"; a
        // null value becomes an empty unquoted field.
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }
}
