/*
 * Step in the restart sequence whose nextState returns RestartServiceState.ADD_PLATFORMS.
 */
package com.evdera.admintool.Model.States;

import com.evdera.admintool.Model.RestartServiceState;

public class StopBotServiceState extends State{
    @Override
    public State nextState() {
        return RestartServiceState.ADD_PLATFORMS;
    }
}
