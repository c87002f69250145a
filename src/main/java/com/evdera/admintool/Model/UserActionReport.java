/*
 * Holds one row of a user action report, set once through the constructor and never changed, since
 * there are no setters. Each Property accessor builds a new JavaFX property from the current field
 * on every call. Callers therefore get independent snapshots, not one shared observable value.
 */
package com.evdera.admintool.Model;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class UserActionReport {

    private int id;
    private int userId;
    private String username;
    private int roleId;
    private String method;
    private String featureKey;
    private String path;
    private int statusCode;
    private String createdAt;

    /**
     * A new property is made on each call, so two calls never return the same object.
     */
    public StringProperty usernameProperty(){return new SimpleStringProperty(username);}

    public StringProperty methodProperty(){return new SimpleStringProperty(method);}

    public StringProperty featureKeyProperty(){return new SimpleStringProperty(featureKey);}

    public StringProperty pathProperty(){return new SimpleStringProperty(path);}
    /**
     * Gives a display form of createdAt instead of the raw value that getCreatedAt returns.
     */
    public StringProperty createdAtProperty(){
        // A null createdAt becomes an empty string. Every "T" is replaced by a space, and only the
        // exact suffix ".000Z" is removed, so a value with other fractional seconds keeps its
        // ".nnnZ" tail.
        String formattedDate = createdAt != null ? createdAt.replace("T", " ").replace(".000Z", ""):"";
        return new SimpleStringProperty(formattedDate);
    };

    public IntegerProperty idProperty(){return new SimpleIntegerProperty(id);}

    public IntegerProperty userIdProperty(){return new SimpleIntegerProperty(userId);}

    public IntegerProperty roleIdProperty(){return new  SimpleIntegerProperty(roleId);}
    public IntegerProperty statusCodeProperty(){return new SimpleIntegerProperty(statusCode);}

    public UserActionReport(int id, int userId, String username, int roleId, String method, String featureKey, String path, int statusCode, String createdAt) {
        this.id = id;
        this.userId = userId;
        this.username = username;
        this.roleId = roleId;
        this.method = method;
        this.featureKey = featureKey;
        this.path = path;
        this.statusCode = statusCode;
        this.createdAt = createdAt;
    }
    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public int getRoleId() {
        return roleId;
    }

    public String getMethod() {
        return method;
    }

    public String getFeatureKey() {
        return featureKey;
    }

    public String getPath() {
        return path;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
