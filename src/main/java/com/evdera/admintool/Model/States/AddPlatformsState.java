/*
 * Step in the restart sequence whose nextState returns RestartServiceState.START_BOT_SERVICE.
 */
package com.evdera.admintool.Model.States;

import com.evdera.admintool.Model.RestartServiceState;

public class AddPlatformsState extends State{
    @Override
    public State nextState() {
        return RestartServiceState.START_BOT_SERVICE;
    }
}
