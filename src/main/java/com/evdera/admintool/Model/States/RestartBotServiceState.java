/*
 * Step in the restart sequence whose nextState returns RestartServiceState.START_WMS.
 */
package com.evdera.admintool.Model.States;

import com.evdera.admintool.Model.RestartServiceState;

public class RestartBotServiceState extends State{
    @Override
    public State nextState() {
        return RestartServiceState.START_WMS;
    }
}
