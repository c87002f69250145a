/*
 * Step in the restart sequence whose nextState returns RestartServiceState.SWITCH_MODES.
 */
package com.evdera.admintool.Model.States;

import com.evdera.admintool.Model.RestartServiceState;

public class StartWMSState extends State{
    @Override
    public State nextState() {
        return RestartServiceState.SWITCH_MODES;
    }
}
