package com.evdera.admintool;

import com.evdera.wmsstub.WmsStub;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Predicate;

import javafx.scene.control.Labeled;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.testfx.api.FxRobot;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Starts the stand-in WMS server and the tool once per test run, the tool through AdminTool.main
 * as Main starts it, and brings every test back to the login view.
 */
abstract class ToolTest {
    static WmsStub stub;
    static final FxRobot robot = new FxRobot();

    /**
     * The first test class starts the stand-in and the tool; each later class finds the stand-in
     * seeded afresh.
     */
    @BeforeAll
    static synchronized void startTool() throws Exception {
        if (stub != null) {
            stub.reset();
            return;
        }
        stub = WmsStub.start(0);
        System.setProperty("ATServerUrl", "http://localhost:" + stub.port());
        Thread tool = new Thread(() -> AdminTool.main(new String[0]), "admin-tool-main");
        tool.setDaemon(true);
        tool.start();
        waitUntil(() -> robot.lookup("#loginButton").tryQuery().isPresent());
    }

    @BeforeEach
    void backToLoginView() throws TimeoutException {
        if (robot.lookup("#pageLabel").tryQuery().isPresent()) {
            robot.clickOn("Logout");
        }
        waitUntil(() -> robot.lookup("#loginButton").tryQuery().isPresent());
    }

    static void login(String username, String password) {
        type("#usernameField", username);
        type("#passwordField", password);
        robot.clickOn("#loginButton");
    }

    /** Logs in and opens a page from the main menu. */
    static void openPage(String username, String password, String tile) throws TimeoutException {
        login(username, password);
        waitUntil(() -> robot.lookup("#pageLabel").tryQuery().isPresent());
        // The main view is built over several FX events; clicking while they run races the lookup.
        WaitForAsyncUtils.waitForFxEvents();
        robot.clickOn(tile);
        waitUntil(() -> tile.equals(text("#pageLabel")));
    }

    /** Logs in as admin and opens one of the Operations pages. */
    static void openOperation(String button) throws TimeoutException {
        openPage("admin", "admin123", "Operations");
        robot.clickOn(button);
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> rows(String table) {
        return List.copyOf(((TableView<T>) robot.lookup(table).query()).getItems());
    }

    /** The shown table rows whose item passes the test (a table keeps hidden spare rows too). */
    @SuppressWarnings("unchecked")
    static <T> List<TableRow<T>> shownRows(Predicate<T> test) {
        return robot.lookup(".table-row-cell").queryAllAs(TableRow.class).stream()
                .filter(row -> row.isVisible() && row.getItem() != null && test.test((T) row.getItem()))
                .map(row -> (TableRow<T>) row).toList();
    }

    /** Replaces what the field holds with the text, typed key by key. */
    static void type(String query, String text) {
        TextInputControl field = robot.lookup(query).queryAs(TextInputControl.class);
        robot.interact(field::clear);
        robot.clickOn(field).write(text);
    }

    /** Steps that a test runs while the server does not answer. */
    interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps with the tool pointed at a port where nothing listens, then points it back. */
    static void withServerDown(Steps steps) throws Exception {
        String serverUrl = System.getProperty("ATServerUrl");
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("ATServerUrl", "http://localhost:" + socket.getLocalPort());
        }
        try {
            steps.run();
        } finally {
            System.setProperty("ATServerUrl", serverUrl);
        }
    }

    static String text(String query) {
        return robot.lookup(query).queryAs(Labeled.class).getText();
    }

    static void waitUntil(Callable<Boolean> condition) throws TimeoutException {
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, condition);
    }
}
