/*
 * Holds one user record whose plain fields map to JSON keys through Gson's SerializedName. Each
 * plain field also has a JavaFX property. A property is created only the first time its accessor
 * is called. Setters write the plain field and, if the property already exists, the property too,
 * so anything bound to it sees the change.
 */
package com.evdera.admintool.Model;

import com.google.gson.annotations.SerializedName;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class User{

    @SerializedName("UserId")
    private int userId;
    @SerializedName("UserName")
    private String userName;
    @SerializedName("CardId")
    private String cardId;
    @SerializedName("RoleId")
    private int roleId;
    @SerializedName("Role")
    private String role;
    /**
     * These stay null until the matching accessor is first called; SerializedName is only on the
     * plain fields above.
     */
    private IntegerProperty userIdProperty;
    private StringProperty userNameProperty;
    private StringProperty cardIdProperty;
    private IntegerProperty userRoleIdProperty;
    private StringProperty userRoleProperty;

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getCardId() {
        return cardId;
    }

    public int getRoleId() {
        return roleId;
    }

    // IntegerProperty for userId
    public IntegerProperty idProperty() {
        // The property copies userId once, on first call. userId has no setter, so the property
        // never changes after that.
        if (userIdProperty == null) {
            userIdProperty = new SimpleIntegerProperty(userId);
        }
        return userIdProperty;
    }

    // StringProperty for userName
    public StringProperty userNameProperty() {
        if (userNameProperty == null) {
            userNameProperty = new SimpleStringProperty(userName);
        }
        return userNameProperty;
    }

    // StringProperty for cardId
    public StringProperty cardIdProperty() {
        if (cardIdProperty == null) {
            cardIdProperty = new SimpleStringProperty(cardId);
        }
        return cardIdProperty;
    }

    // IntegerProperty for roleId
    public IntegerProperty roleIdProperty() {
        if (userRoleIdProperty == null) {
            userRoleIdProperty = new SimpleIntegerProperty(roleId);
        }
        return userRoleIdProperty;
    }

    // StringProperty for role
    public StringProperty roleProperty() {
        if (userRoleProperty == null) {
            userRoleProperty = new SimpleStringProperty(role);
        }
        return userRoleProperty;
    }

    public void setRole(String role) {
        this.role = role;
        // If the property has not been created yet there is nothing to update. It will read the
        // new role when roleProperty first builds it.
        if (userRoleProperty != null) {
            userRoleProperty.set(role);
        }
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
        if (userRoleIdProperty != null) {
            userRoleIdProperty.set(roleId);
        }
    }

    public void setUserName(String userName) {
        this.userName = userName;
        if (userNameProperty != null) {
            userNameProperty.set(userName);
        }
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
        if (cardIdProperty != null) {
            cardIdProperty.set(cardId);
        }
    }
}
