/*
 * Read-only holder of a user name, user id and station. No constructor or setter here assigns
 * these fields.
 */
package com.evdera.admintool.Model;

public class WmsSessionDTO {
    private String User;
    private int UserId;
    private String Station;

    public String getUser() {
        return User;
    }

    public int getUserId() {
        return UserId;
    }

    public String getStation() {
        return Station;
    }

}
