/*
 * Static holder for one user's details, shared across the program. clear sets the strings to null
 * and userId to -1.
 */
package com.evdera.admintool.Model;

public class UserDetails {

    public static String username;
    public static String cardId;
    public static String role;
    public static int userId;


    public static void clear() {
        username = null;
        cardId = null;
        role = null;
        userId = -1;
    }
}
