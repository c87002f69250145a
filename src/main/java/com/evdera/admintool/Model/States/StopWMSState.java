/*
 * Step in the restart sequence whose nextState returns RestartServiceState.TURN_OFF_STATIONS.
 */
package com.evdera.admintool.Model.States;

import com.evdera.admintool.Model.RestartServiceState;

public class StopWMSState extends State{
    @Override
    public State nextState() {
        return RestartServiceState.TURN_OFF_STATIONS;
    }
}
