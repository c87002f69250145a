/*
 * Holds one pick report row: sequence, statuses and counts, begin and end timestamps, timing
 * figures, break spacing, report date and picks per hour. All values are set once in the
 * constructor and are read through getters or through *Property methods that wrap each value in a
 * new JavaFX property for table columns. The begin and end properties show only the time of day,
 * cut from the full timestamp by extractTimePart, while the getters return the timestamp
 * unchanged.
 */
package com.evdera.admintool.Model;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class ReportItem {
    /**
     * The fields have capitalised names; JavaFX property lookups find the getter and property
     * methods, not these fields.
     */
    private int OrderSequence;
    private String PickStatus;
    private String Orders;
    private String Touches;
    private int SKUs;
    private String Picks;
    private String BeginTime;
    private String EndTime;
    private String TotalEffectiveTime;
    private String OperationTime;
    private int MinutesBetweenBreaks;
    private String ReportDate;
    private String PicksPerHour;

    public StringProperty pickStatusProperty(){
        return new SimpleStringProperty(PickStatus);
    }

    public StringProperty ordersProperty(){
        return new SimpleStringProperty(Orders);
    }

    public StringProperty touchesProperty(){
        return new SimpleStringProperty(Touches);
    }

    public StringProperty picksProperty(){
        return new SimpleStringProperty(Picks);
    }

    /**
     * The time is parsed on each call, so a malformed BeginTime fails when this method runs, not
     * when the item is built.
     */
    public StringProperty beginTimeProperty(){
        String timePart = extractTimePart(BeginTime);
        return new SimpleStringProperty(timePart);
    }

    public StringProperty endTimeProperty(){
        String timePart = extractTimePart(EndTime);
        return new SimpleStringProperty(timePart);
    }

    public StringProperty totalEffectiveTimeProperty(){
        return new SimpleStringProperty(TotalEffectiveTime);
    }

    public StringProperty operationTimeProperty(){
        return new SimpleStringProperty(OperationTime);
    }

    public StringProperty reportDateProperty(){
        return new SimpleStringProperty(ReportDate);
    }

    public StringProperty picksPerHourProperty(){ return new SimpleStringProperty(PicksPerHour); }

    public IntegerProperty orderSequenceProperty(){
        return new SimpleIntegerProperty(OrderSequence);
    }

    public IntegerProperty skusProperty(){
        return new SimpleIntegerProperty(SKUs);
    }

    public IntegerProperty minutesBetweenBreaksProperty(){
        return new SimpleIntegerProperty(MinutesBetweenBreaks);
    }

    /**
     * SKUs is assigned through this because the parameter has the same name as the field; the
     * other parameters have names that differ from their fields.
     */
    public ReportItem(int orderSequence, String pickStatus, String orders, String touches, int SKUs, String picks, String beginTime, String endTime, String totalEffectiveTime, String operationTime, int minutesBetweenBreaks, String reportDate, String picksPerHour) {
        OrderSequence = orderSequence;
        PickStatus = pickStatus;
        Orders = orders;
        Touches = touches;
        this.SKUs = SKUs;
        Picks = picks;
        BeginTime = beginTime;
        EndTime = endTime;
        TotalEffectiveTime = totalEffectiveTime;
        OperationTime = operationTime;
        MinutesBetweenBreaks = minutesBetweenBreaks;
        ReportDate = reportDate;
        PicksPerHour = picksPerHour;
    }

    public int getOrderSequence() {
        return OrderSequence;
    }

    public String getPickStatus() {
        return PickStatus;
    }

    public String getOrders() {
        return Orders;
    }

    public String getTouches() {
        return Touches;
    }

    public int getSKUs() {
        return SKUs;
    }

    public String getPicks() {
        return Picks;
    }

    public String getBeginTime() {
        return BeginTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public String getTotalEffectiveTime() {
        return TotalEffectiveTime;
    }

    public String getOperationTime() {
        return OperationTime;
    }

    public int getMinutesBetweenBreaks() {
        return MinutesBetweenBreaks;
    }

    public String getReportDate() {
        return ReportDate;
    }

    public String getPicksPerHour() { return PicksPerHour; }

    /**
     * Drops the first 11 characters and parses the rest as HH:mm:ss, so a value whose characters
     * from index 11 are 08:05:30 gives "08:05:30", and one ending in 08:05:00 gives "08:05"
     * because LocalTime.toString omits zero seconds. Text shorter than 11 characters throws
     * StringIndexOutOfBoundsException, null throws NullPointerException, and anything after index
     * 11 other than exactly HH:mm:ss, such as fractional seconds, throws DateTimeParseException.
     */
    private String extractTimePart(String dateTime) {
        LocalTime time = LocalTime.parse(dateTime.substring(11), DateTimeFormatter.ofPattern("HH:mm:ss"));
        return time.toString();
    }
}
