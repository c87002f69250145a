/*
 * Step in the restart sequence whose nextState returns RestartServiceState.RETURN_PLATFORMS.
 */
package com.evdera.admintool.Model.States;

import com.evdera.admintool.Model.RestartServiceState;

public class StartBotServiceState extends State{
    @Override
    public State nextState() {
        return RestartServiceState.RETURN_PLATFORMS;
    }
}
