/*
 * Bare station record with public fields; isOperational is an int, not a boolean.
 */
package com.evdera.admintool.Model;

public class StationObject {
    public String stationType;
    public int stationID;
    public int isOperational;
    public int stationGroupId;
}
