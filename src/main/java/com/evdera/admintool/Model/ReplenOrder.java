/*
 * Holds one replenishment order row: request number, station group, priority, creation time,
 * status, product count and quantity, all fixed at construction. A selected flag starts false and
 * can be toggled. The getters return the fields, and the *Property methods wrap them as JavaFX
 * properties for table columns.
 */
package com.evdera.admintool.Model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class ReplenOrder{
    private final String requestNo;
    private final String stationGroupid;
    private final int priority;
    private final String createTime;
    private final String status;

    /**
     * The only field that changes after construction, through setSelected.
     */
    private boolean selected;

    private final int products;
    private final int qty;

    /**
     * Each call creates a new, unbound property from the final field, so the value never changes
     * after construction.
     */
    public StringProperty requestNoProperty(){
        return new SimpleStringProperty(requestNo);
    }

    public StringProperty stationGroupIdProperty(){
        return new SimpleStringProperty(stationGroupid);
    }

    public IntegerProperty priorityProperty(){
        return new SimpleIntegerProperty(priority);
    }

    public StringProperty createTimeProperty(){
        return new SimpleStringProperty(createTime);
    }

    public StringProperty statusProperty(){
        return new SimpleStringProperty(status);
    }

    /**
     * Returns a new property holding the flag's current value; a CheckBox bound to it would change
     * only that copy, so a selection must be written back with setSelected.
     */
    public BooleanProperty selectedProperty(){
        return new SimpleBooleanProperty(selected);
    }

    public IntegerProperty productsProperty(){
        return new SimpleIntegerProperty(products);
    }

    public IntegerProperty qtyProperty(){
        return new SimpleIntegerProperty(qty);
    }

    public ReplenOrder(String requestNo, String stationGroupid, int priority, String createTime, String status, int products, int qty) {
        this.requestNo = requestNo;
        this.stationGroupid = stationGroupid;
        this.priority = priority;
        this.createTime = createTime;
        this.status = status;
        this.selected = false;
        this.products = products;
        this.qty = qty;
    }

    public String getRequestNo() {
        return requestNo;
    }

    public String getStationGroupid() {
        return stationGroupid;
    }

    public int getPriority() {
        return priority;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getStatus() {
        return status;
    }

    public boolean getSelected() { return selected; }

    public int getProducts() {
        return products;
    }

    public int getQty() {
        return qty;
    }

    public void setSelected(boolean selected) { this.selected = selected; }
}
