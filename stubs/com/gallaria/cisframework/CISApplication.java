// Stand-in for the CIS framework's application: logging to android.util.Log, the game's settings
// (cis-config.properties on the class path) and JSON encoding through org.json.
package com.gallaria.cisframework;

import android.util.Log;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class CISApplication {
    private static Properties s_config;

    public static void LogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void LogE(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    /** A plug-in's setting is kept under its class name and the key, as "class.key". */
    public static String GetConfigData(String sdkClassName, String key) {
        return config().getProperty(sdkClassName + "." + key);
    }

    public static boolean getSDKDbg() {
        return Boolean.parseBoolean(config().getProperty("SDKDebug"));
    }

    private static synchronized Properties config() {
        if (s_config == null) {
            s_config = new Properties();
            try (InputStream in = CISApplication.class.getResourceAsStream("/cis-config.properties")) {
                if (in != null) {
                    s_config.load(in);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return s_config;
    }

    /** Maps, arrays and the public fields of data objects become JSON; enums become their names. */
    public static String JSONEncode(Object value) {
        return JSONObject.wrap(plain(value)).toString();
    }

    private static Object plain(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Enum) {
            return value.toString();
        }
        if (value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(plain(Array.get(value, i)));
            }
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        if (value instanceof Map) {
            ((Map<?, ?>) value).forEach((k, v) -> map.put(String.valueOf(k), plain(v)));
            return map;
        }
        try {
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    map.put(field.getName(), plain(field.get(value)));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }
}
