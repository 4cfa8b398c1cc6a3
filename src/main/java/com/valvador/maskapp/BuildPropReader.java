/*
 * Loads the system build.prop from the device root directory into a Properties table once, when
 * load() is called, and answers every later lookup from that in-memory copy.
 */
package com.valvador.maskapp;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class BuildPropReader {
    private final Properties properties;

    private BuildPropReader() throws IOException {
        final InputStream inputStream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
        this.properties = new Properties();
        properties.load(inputStream);
        inputStream.close();
    }

    public static BuildPropReader load() throws IOException {
        return new BuildPropReader();
    }

    public String getProperty(final String key) {
        return properties.getProperty(key);
    }

    /**
     * def comes back only when the key is absent; a key present with an empty value returns the
     * empty string.
     */
    public String getPropertyOrDefault(final String key, final String def) {
        return properties.getProperty(key, def);
    }
}
