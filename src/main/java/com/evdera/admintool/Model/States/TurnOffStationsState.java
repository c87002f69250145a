/*
 * Step in the restart sequence whose nextState returns RestartServiceState.STOP_BOT_SERVICE.
 */
package com.evdera.admintool.Model.States;

import com.evdera.admintool.Model.RestartServiceState;

public class TurnOffStationsState extends State{
    @Override
    public State nextState() {
        return RestartServiceState.STOP_BOT_SERVICE;
    }
}
