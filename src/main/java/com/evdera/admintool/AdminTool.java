package com.evdera.admintool;

import com.evdera.admintool.Controller.MainViewController;
import com.evdera.admintool.Model.CustomEvent;
import com.evdera.admintool.Model.EventBus;
import com.evdera.admintool.Model.IdleMonitor;
import com.evdera.admintool.Network.NetworkHelper;
import com.evdera.admintool.Utility.FeatureConfig;
import com.evdera.admintool.Utility.SingleInstance;

import java.io.IOException;
import java.util.Objects;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

/**
 * Entry class for the tool. All UI state is static so that controllers and worker threads can call
 * the static helpers. Every scene change is posted to the FX thread through Platform.runLater.
 */
public class AdminTool extends Application {
    private static Stage primaryStage;
    private static Scene primaryScene;
    private static BorderPane mainViewContainer;
    private static MainViewController mainViewController;
    private static IdleMonitor idleMonitor;

    // Local port used to make sure only one instance of the tool runs at a time.
    private static final int INSTANCE_PORT = SingleInstance.portFor("evdera-admintool");
    // Listener that lets a later launch bring this instance to the front.
    private static SingleInstance singleInstance;

    /**
     * The single-instance check must run before launch(), because launch() blocks until the
     * application exits.
     */
    public static void main(String[] args) {
        // If an instance is already listening on the port, activate it instead.
        if (SingleInstance.activateIfRunning(INSTANCE_PORT, String.join(" ", args))) {
            // A second launch passes its arguments to the running instance and ends without
            // starting JavaFX.
            return; // exit silently
        }
        // No instance is running: listen on the port for activation requests.
        try {
            // If listening fails, the tool still starts but cannot be activated by later launches.
            // singleInstance then stays null, and stop() checks for that.
            singleInstance = SingleInstance.listen(INSTANCE_PORT, AdminTool::onActivateFromSecondInstance);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Launch the JavaFX Thread/UI Thread.
        launch(args);
    }

    // Brings the already running instance to the front when another launch is
    // attempted.
    private static void onActivateFromSecondInstance(String message) {
        // UI must be touched on the FX thread
        Platform.runLater(() -> {
            // An activation request can arrive before start() has stored the stage.
            if (primaryStage == null)
                return;
            if (primaryStage.isIconified())
                primaryStage.setIconified(false);
            if (!primaryStage.isShowing())
                primaryStage.show();
            // remember and restore current always-on-top
            boolean wasTop = primaryStage.isAlwaysOnTop();
            // temporarily raise stage
            primaryStage.setAlwaysOnTop(true);
            // Setting always-on-top pushes the stage above other windows. The original flag is
            // restored in a later runLater, so the raise is applied first.
            primaryStage.toFront();
            primaryStage.requestFocus();
            // restore previous always-on-top after raising
            Platform.runLater(() -> {
                primaryStage.setAlwaysOnTop(wasTop);
                primaryStage.toFront();
                primaryStage.requestFocus();
            });
        });
    }

    @Override
    public void start(Stage primaryStage) throws IOException {
        // The stage and scene must be assigned before switchToLoginView(), because its queued
        // runLater reads both.
        setPrimaryStage(primaryStage);
        // One scene is kept for the whole run and views swap only its root. This lets the idle
        // monitor attached here keep watching across the login and main views.
        primaryScene = new Scene(new BorderPane());
        idleMonitor = new IdleMonitor(primaryScene);

        primaryStage.setScene(primaryScene);
        primaryStage.setTitle("Evdera Admin Tool");
        primaryStage.setMinHeight(600); // Set the minimum height
        primaryStage.setMinWidth(800);

        // requireNonNull makes a missing icon resource fail start() instead of passing null to
        // Image.
        primaryStage.getIcons().add(new Image(
                Objects.requireNonNull(getClass().getResourceAsStream("images/Evdera-LOGO.png"))));

        switchToLoginView(); // Initialize the login view
    }

    /**
     * Replaces only the center of the main layout. switchToMainContext() must have loaded
     * mainViewContainer first, or setCenter throws a NullPointerException inside the runLater.
     */
    public static void loadCenterContent(String fxmlFile) {
        Platform.runLater(() -> {
            try {
                FXMLLoader loader = new FXMLLoader(AdminTool.class.getResource(fxmlFile));
                Node newCenter = loader.load();
                mainViewContainer.setCenter(newCenter); // Swap only the center content
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    public static void switchToMainContext() {

        // The main layout and its controller are loaded once per login. switchToLoginView() clears
        // them, so the next login builds fresh ones. Loading happens on the caller's thread.
        if (mainViewContainer == null) {
            try {
                FXMLLoader mainLoader = new FXMLLoader(AdminTool.class.getResource("View/main-view.fxml"));
                mainViewContainer = mainLoader.load();
                mainViewController = mainLoader.getController();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Platform.runLater(() -> {

            primaryScene.getStylesheets().add(AdminTool.class.getResource("Style/styles.css").toExternalForm());

            mainViewController.startRefresh();

            primaryScene.setRoot(mainViewContainer);

            // After 120000 ms (2 minutes) without user activity, refreshing and monitoring stop
            // and the user is logged out.
            idleMonitor.startMonitoring(
                    () -> {
                        mainViewController.stopRefresh();
                        idleMonitor.stopMonitoring();
                        processLogout();
                    }, 120000L);

            primaryStage.show();

        });
    }

    /**
     * Tears down the main-view state before the login view loads, so nothing refreshes or times
     * out while logged out. Nulling the container forces a reload on the next login.
     */
    public static void switchToLoginView() {
        // Stop If Running.
        if (mainViewController != null) {
            mainViewController.stopRefresh();
        }
        if (idleMonitor != null) {
            idleMonitor.stopMonitoring();
        }
        if (mainViewContainer != null) {
            mainViewContainer.setCenter(null);
            mainViewContainer = null;
        }

        mainViewController = null;

        handleSceneSwitch("View/login-view.fxml");
    }

    /**
     * The logout request blocks, so it runs on a worker thread, and the view switch is posted back
     * to the FX thread. If the request throws IOException, the tool still logs out locally: the
     * feature map is cleared and the view switches.
     */
    public static void processLogout() {
        new Thread(() -> {
            try {
                String api = "authentication/logout";
                NetworkHelper.makePostRequest(api, ""); // Make a POST request to the logout API
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            // FeatureConfig has user specific variable
            FeatureConfig.clearMap();

            Platform.runLater(() -> {
                switchToLoginView(); // Switch to the login view
                // Nested runLater queues the event behind the login-view load that
                // switchToLoginView() just queued. Listeners therefore receive LOGOUT_EVENT
                // after the login root is set.
                Platform.runLater(AdminTool::triggerLogoutEvent);
            });
        }).start();
    }

    /**
     * The FXML root must be a BorderPane. Otherwise the assignment fails, and the exception is
     * only printed.
     */
    private static void handleSceneSwitch(String fxmlPath) {
        Platform.runLater(() -> {
            try {
                FXMLLoader loader = new FXMLLoader(AdminTool.class.getResource(fxmlPath));
                BorderPane context = loader.load();

                primaryScene.setRoot(context);
                primaryScene.getStylesheets().add(AdminTool.class.getResource("Style/styles.css").toExternalForm());
                primaryStage.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    public static void setPrimaryStage(Stage stage) {
        primaryStage = stage;
    }

    @Override
    public void stop() throws Exception {
        // JavaFX calls this on exit. Timers stop first so nothing fires during shutdown, and
        // System.exit ends the JVM together with any worker threads still running.
        System.out.println("Application is shutting down...");

        if (mainViewController != null) {
            mainViewController.stopRefresh();
        }
        if (idleMonitor != null) {
            idleMonitor.stopMonitoring();
        }

        // The logout is sent on this thread, so that System.exit below cannot cut it off.
        try {
            NetworkHelper.makePostRequest("authentication/logout", "");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Release the single-instance port so a new instance can take it over.
        if (singleInstance != null) {
            singleInstance.close();
        }

        // Exit the application
        Platform.exit();
        System.exit(0);
    }

    private static void triggerLogoutEvent() {
        EventBus.getInstance().fireEvent(CustomEvent.LOGOUT_EVENT, "Logout Event");
    }
}
