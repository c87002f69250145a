/*
 * A single global, mutable slot naming the current page, shared by all code through the class.
 */
package com.evdera.admintool.Model;

public class PageDetails {
    public static String currentPage;
}
