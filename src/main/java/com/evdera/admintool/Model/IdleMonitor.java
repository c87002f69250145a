/*
 * Watches a JavaFX scene for key and mouse activity and runs an action once the user has been idle
 * for a set time. startMonitoring installs event filters that call resetTimer, which cancels any
 * pending countdown and schedules a new one; stopMonitoring cancels the countdown and stops any
 * rescheduling.
 */
package com.evdera.admintool.Model;

import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;

public class IdleMonitor {

    private final Scene scene;
    private Timer timer;
    private long idleTimeout;
    private Runnable idleAction;
    private boolean isMonitoring;

    public IdleMonitor(Scene scene) {
        this.scene = scene;
    }


    /**
     * Each call adds another set of filters to the scene, because the handlers are new lambdas and
     * nothing here removes them.
     */
    public void startMonitoring(Runnable idleAction, long idleTimeout) {
        this.idleAction = idleAction;
        this.idleTimeout = idleTimeout;

        EventHandler<KeyEvent> keyEventHandler = event -> resetTimer();
        EventHandler<MouseEvent> mouseEventHandler = event -> resetTimer();

        // Add event filters with references
        scene.addEventFilter(KeyEvent.KEY_PRESSED, keyEventHandler);
        scene.addEventFilter(MouseEvent.MOUSE_MOVED, mouseEventHandler);
        scene.addEventFilter(MouseEvent.MOUSE_CLICKED, mouseEventHandler);
        scene.addEventFilter(MouseEvent.MOUSE_PRESSED, mouseEventHandler);
        scene.addEventFilter(MouseEvent.MOUSE_RELEASED, mouseEventHandler);
        scene.addEventFilter(MouseEvent.MOUSE_DRAGGED, mouseEventHandler);

        // Start monitoring
        isMonitoring = true;
        resetTimer();
    }

    public void stopMonitoring() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        isMonitoring = false;
    }
    private void resetTimer() {
        if (timer != null) {
            timer.cancel();
        }
        if (isMonitoring) {
            // A daemon timer does not keep the JVM alive; idleTimeout is the delay in
            // milliseconds, so 300000 runs the action after five minutes without input.
            timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The task runs on the timer's own thread, so the action is handed to the
                    // JavaFX application thread, where UI changes must happen.
                    Platform.runLater(idleAction);
                }
            }, idleTimeout);
        }
    }
}
