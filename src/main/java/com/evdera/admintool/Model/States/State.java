/*
 * Base type for restart steps, where nextState throws an Error unless a subclass overrides it.
 */
package com.evdera.admintool.Model.States;

public class State {
    public State nextState(){
        throw new Error("nextState method must be implemented");
    }
}
