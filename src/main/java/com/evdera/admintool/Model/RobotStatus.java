/*
 * A row of a robot id, its task id and an error code, fixed after construction and read through
 * getters or through *Property methods that each wrap a value in a new JavaFX property for table
 * columns.
 */
package com.evdera.admintool.Model;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;

public class RobotStatus {
    private int robotId;
    private int taskId;
    private int errorCode;

    public IntegerProperty robotIdProperty() { return new SimpleIntegerProperty(robotId); }

    public IntegerProperty taskIdProperty() {
        return new SimpleIntegerProperty(taskId);
    }

    public IntegerProperty errorCodeProperty(){
        return new SimpleIntegerProperty(errorCode);
    }

    public RobotStatus(int robotId, int taskId, int errorCode) {
        this.robotId = robotId;
        this.taskId = taskId;
        this.errorCode = errorCode;
    }

    public int getRobotId() {
        return robotId;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
