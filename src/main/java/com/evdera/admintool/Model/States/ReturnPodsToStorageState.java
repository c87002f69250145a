/*
 * Step in the restart sequence whose nextState returns RestartServiceState.RESTART_BOT_SERVICE.
 */
package com.evdera.admintool.Model.States;

import com.evdera.admintool.Model.RestartServiceState;

public class ReturnPodsToStorageState extends State{
    @Override
    public State nextState() {
        return RestartServiceState.RESTART_BOT_SERVICE;
    }
}
