/*
 * Keeps the configuration in one static Properties: load must run before any getter, and each load
 * replaces what the last one read. A getter returns null for a key the file lacks; a file that
 * cannot be opened or parsed stops with an IllegalStateException.
 */
package com.briretix.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * The app's configuration: server addresses (ending with "/"), OEM name and app version, read from
 * assets/briretix.properties when the application starts.
 */
public class BriretixProp {

    private static final Properties props = new Properties();

    public static void load(Context context) {
        try (InputStream in = context.getAssets().open("briretix.properties")) {
            props.clear();
            props.load(in);
        } catch (Exception e) {
            throw new IllegalStateException("assets/briretix.properties cannot be read", e);
        }
    }

    public static String getThrift_server() {
        return props.getProperty("thrift_server");
    }

    public static String getOem_server() {
        return props.getProperty("oem_server");
    }

    public static String getOem() {
        return props.getProperty("oem");
    }

    public static String getApp_ver() {
        return props.getProperty("app_ver");
    }
}
