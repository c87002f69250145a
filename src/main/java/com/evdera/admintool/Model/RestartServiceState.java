/*
 * Tracks, in static fields shared by the whole program, the current step of a nine-step service
 * restart and announces changes over EventBus. The steps are numbered 1 to 9 so callers can
 * compare progress as integers through getCurrentState. next advances to the current State's
 * successor, modeChangeFail jumps to RETURN_PLATFORMS, and cancelReset returns to STOP_WMS.
 * Listeners run inside these calls, because EventBus.fireEvent invokes handlers on the calling
 * thread.
 */
package com.evdera.admintool.Model;

import com.evdera.admintool.Model.States.AddPlatformsState;
import com.evdera.admintool.Model.States.RestartBotServiceState;
import com.evdera.admintool.Model.States.ReturnPodsToStorageState;
import com.evdera.admintool.Model.States.StartBotServiceState;
import com.evdera.admintool.Model.States.StartWMSState;
import com.evdera.admintool.Model.States.State;
import com.evdera.admintool.Model.States.StopBotServiceState;
import com.evdera.admintool.Model.States.StopWMSState;
import com.evdera.admintool.Model.States.SwitchToProductionModeState;
import com.evdera.admintool.Model.States.TurnOffStationsState;
import com.evdera.admintool.Network.NetworkHelper;

import java.util.HashMap;
import java.util.Map;

public class RestartServiceState {

    /**
     * A HashMap keyed on the State instances, so lookups depend on State's equals and hashCode.
     */
    private static final Map<State, Integer> stateValues = new HashMap<>();

    public static final State STOP_WMS = new StopWMSState();
    public static final State TURN_OFF_STATIONS = new TurnOffStationsState();
    public static final State STOP_BOT_SERVICE = new StopBotServiceState();
    public static final State ADD_PLATFORMS = new AddPlatformsState();
    public static final State START_BOT_SERVICE = new StartBotServiceState();
    public static final State RETURN_PLATFORMS = new ReturnPodsToStorageState();
    public static final State RESTART_BOT_SERVICE = new RestartBotServiceState();
    public static final State START_WMS = new StartWMSState();
    public static final State SWITCH_MODES = new SwitchToProductionModeState();

    private static final NetworkHelper networkHelper = NetworkHelper.getInstance();

    /**
     * This field is public and writable, so code can set the step directly without firing any
     * event; each method below fires one.
     */
    public static State currentState;
    private static boolean fullRestartFlag;

    static {
        stateValues.put(STOP_WMS, 1);
        stateValues.put(TURN_OFF_STATIONS, 2);
        stateValues.put(STOP_BOT_SERVICE, 3);
        stateValues.put(ADD_PLATFORMS, 4);
        stateValues.put(START_BOT_SERVICE, 5);
        stateValues.put(RETURN_PLATFORMS, 6);
        stateValues.put(RESTART_BOT_SERVICE, 7);
        stateValues.put(START_WMS, 8);
        stateValues.put(SWITCH_MODES, 9);
        currentState = STOP_WMS;
        fullRestartFlag = false;
    }

    public static int getStateValue(State state) {
        // Unknown states, including null, map to -1, so getCurrentState returns -1 if currentState
        // holds a State that is not in the map.
        return stateValues.getOrDefault(state, -1); // Return -1 if state is not found
    }

    public static int getCurrentState(){
        return getStateValue(currentState);
    }

    public static boolean isFullRestartFlag() {
        return fullRestartFlag;
    }

    public static void setFullRestartFlag(boolean fullRestartFlag) {
        RestartServiceState.fullRestartFlag = fullRestartFlag;
    }

    public static void modeChangeFail(){
        try{
            // If the request throws, the error is printed and WMS_API_COMPLETION is not fired, but
            // the state still moves to RETURN_PLATFORMS and RESET_SERVICE_STATE_CHANGE is still
            // fired.
            NetworkHelper.makeGetRequest("local/wms/stop");
            EventBus.getInstance().fireEvent(CustomEvent.WMS_API_COMPLETION, "API Completed");
        }
        catch (Exception e){
            System.out.println("Failed to stop wms");
            e.printStackTrace();
        }
        currentState = RETURN_PLATFORMS;
        EventBus.getInstance().fireEvent(CustomEvent.RESET_SERVICE_STATE_CHANGE, "API Completed");
    }

    public static void next(){
        // The flag is cleared only when leaving SWITCH_MODES, step 9; the move is announced as
        // WMS_API_COMPLETION, so listeners of RESET_SERVICE_STATE_CHANGE are not told.
        if (currentState == SWITCH_MODES){
            fullRestartFlag = false;
        }
        currentState = currentState.nextState();
        EventBus.getInstance().fireEvent(CustomEvent.WMS_API_COMPLETION, "API Completed");
    }

    public static void cancelReset(){
        currentState = STOP_WMS;
        fullRestartFlag = false;
        EventBus.getInstance().fireEvent(CustomEvent.RESET_SERVICE_STATE_CHANGE, "State change");
    }


}
