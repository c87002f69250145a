/*
 * Groups two arrays of station records, stations and pickStations, with plain getters and setters;
 * both stay null until they are set, and the getters return the arrays themselves, not copies.
 */
package com.evdera.admintool.Model;

public class StationGroups {
    private StationObject[] stations;
    private StationObject[] pickStations;

    public StationObject[] getStations() {
        return stations;
    }

    public void setStations(StationObject[] stations) {
        this.stations = stations;
    }

    public StationObject[] getPickStations() {
        return pickStations;
    }

    public void setPickStations(StationObject[] pickStations) {
        this.pickStations = pickStations;
    }

}
