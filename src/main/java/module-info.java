module com.evdera.admintool {
    requires javafx.controls;
    requires javafx.fxml;
    requires com.dlsc.formsfx;
    requires com.google.gson;

    opens com.evdera.admintool to javafx.fxml;
    // Gson reads and writes Model and Controller classes by reflection, so those packages are
    // opened to it as well as exported. PropertyValueFactory reads Model rows, so javafx.base needs
    // Model open too.
    opens com.evdera.admintool.Controller to javafx.fxml, com.google.gson;
    opens com.evdera.admintool.Model to com.google.gson, javafx.base;
    opens com.evdera.admintool.Controller.Modal to javafx.fxml;

    exports com.evdera.admintool.Model to com.google.gson;
    exports com.evdera.admintool;
    exports com.evdera.admintool.Controller;
    exports com.evdera.admintool.Controller.Modal;
}
