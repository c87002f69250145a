/*
 * Entry point that forwards the arguments to AdminTool.main.
 */
package com.evdera.admintool;

public class Main {
    public static void main(String[] args) {
        // Launch the application
        AdminTool.main(args);
    }
}
