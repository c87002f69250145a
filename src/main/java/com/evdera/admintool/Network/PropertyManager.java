package com.evdera.admintool.Network;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings shipped in application.properties. A JVM system property of the same name overrides the
 * file.
 */
public class PropertyManager {
    private static final Properties properties = new Properties();

    static {
        try (InputStream in = PropertyManager.class.getResourceAsStream("/application.properties")) {
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getProperty(String key) {
        return System.getProperty(key, properties.getProperty(key));
    }
}
