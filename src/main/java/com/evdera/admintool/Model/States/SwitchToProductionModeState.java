/*
 * Step in the restart sequence whose nextState returns RestartServiceState.STOP_WMS.
 */
package com.evdera.admintool.Model.States;

import com.evdera.admintool.Model.RestartServiceState;

public class SwitchToProductionModeState extends State{
    @Override
    public State nextState() {
        return RestartServiceState.STOP_WMS;
    }
}
