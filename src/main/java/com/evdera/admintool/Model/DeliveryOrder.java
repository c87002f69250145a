/*
 * Carries one delivery order row: identifiers, account, station group, date, priority, product
 * count, quantities and status. The getters return the raw fields, and the *Property methods wrap
 * the same values as JavaFX properties, the shape that PropertyValueFactory looks up by name for
 * table columns. Only requestNo and completedQty can change after construction.
 */
package com.evdera.admintool.Model;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class DeliveryOrder {
    private int id;
    private String orderNumber;
    private String requestNo;
    private String accountNumber;
    private String stationGroupid;
    private String orderDate;
    private int priority;
    private int products;
    /**
     * Quantities are kept as text, so nothing here sums or checks them.
     */
    private String qty;
    private String completedQty;
    private String status;

    public String getRequestNo() {
        return requestNo;
    }

    public void setRequestNo(String requestNo) {
        this.requestNo = requestNo;
    }

    public String getCompletedQty() {
        return completedQty;
    }

    public void setCompletedQty(String completedQty) {
        this.completedQty = completedQty;
    }

    public int getId() {
        return id;
    }

    public String getAccountNumber() {
        return accountNumber;
    }
    public String getStationGroupid() {
        return stationGroupid;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public int getPriority() {
        return priority;
    }

    public int getProducts() {
        return products;
    }

    public String getQty() {
        return qty;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Each property call builds a new, unbound property from the field's current value, so editing
     * the returned property never changes the order, and later setter calls are not seen by
     * properties already handed out.
     */
    public IntegerProperty idProperty() {
        return new SimpleIntegerProperty(id);
    }

    public StringProperty orderNumberProperty() {
        return new SimpleStringProperty(orderNumber);
    }

    public StringProperty requestNoProperty() { return new SimpleStringProperty(requestNo); }

    public StringProperty stationGroupIdProperty() { return new SimpleStringProperty(stationGroupid); }

    /**
     * Unlike its getter, this converts accountNumber to an int: Integer.parseInt throws
     * NumberFormatException for null, blank or non-numeric text, and leading zeros are lost, so
     * "007" becomes 7.
     */
    public IntegerProperty accountNumberProperty() {
        return new SimpleIntegerProperty(Integer.parseInt(accountNumber));
    }

    public StringProperty orderDateProperty() {
        return new SimpleStringProperty(orderDate);
    }

    public IntegerProperty priorityProperty() {
        return new SimpleIntegerProperty(priority);
    }

    public IntegerProperty productsProperty() {
        return new SimpleIntegerProperty(products);
    }

    public StringProperty qtyProperty() {
        return new SimpleStringProperty(qty);
    }

    public StringProperty completedQtyProperty() { return new SimpleStringProperty(completedQty); }

    public StringProperty statusProperty() {
        return new SimpleStringProperty(status);
    }

    /**
     * The parameter order differs from the field order: stationGroupid comes last, after status,
     * so positional callers must keep that order.
     */
    public DeliveryOrder(int id, String orderNumber, String requestNo, String accountNumber, String orderDate, int priority,
                         int products, String qty, String completedQty, String status, String stationGroupid) {
        this.id = id;
        this.orderNumber = orderNumber;
        this.requestNo = requestNo;
        this.accountNumber = accountNumber;
        this.orderDate = orderDate;
        this.priority = priority;
        this.products = products;
        this.qty = qty;
        this.completedQty = completedQty;
        this.status = status;
        this.stationGroupid = stationGroupid;
    }

}
