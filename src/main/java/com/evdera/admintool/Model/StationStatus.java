/*
 * Holds one station group's status, order status and update time as text, read through getters or
 * through *Property methods for table columns. The class has no constructor or setters, so it
 * offers no way to set these fields.
 */
package com.evdera.admintool.Model;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class StationStatus {
    private String stationGroupId;
    private String status;
    private String orderStatus;
    private String updateTime;

    // getters
    public String getStationGroupId() {
        return stationGroupId;
    }

    public String getStatus() { return status; }

    public String getOrderStatus() { return orderStatus; }

    public String getUpdateTime() {
        return updateTime;
    }

    public StringProperty stationGroupIdProperty(){
        return new SimpleStringProperty(stationGroupId);
    }

    public StringProperty statusProperty(){
        return new SimpleStringProperty(status);
    }

    public StringProperty orderStatusProperty(){
        return new SimpleStringProperty(orderStatus);
    }

    public StringProperty updateTimeProperty(){
        return new SimpleStringProperty(updateTime);
    }
}
