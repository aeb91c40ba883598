/*
 * Stores and reads values in one private SharedPreferences file, which every method opens afresh
 * from the given Context. In saveValue and getValue, the Java type of the value or the default
 * picks the typed setter or getter. Maps are kept as Gson JSON strings and read back either raw or
 * with each entry turned into a given class. saveValue, removeValue and clearAll write through
 * ApplyCompat, which prefers apply and falls back to commit.
 */
package com.game.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

@SuppressWarnings({"unchecked", "rawtypes"})
public class ShareDataUtil {

    // Every method reads and writes this one file, so values saved under an earlier name are no
    // longer seen.
    public static final String SHARE_DATA_FILE = "NS_ShareData";

    // The runtime class of newValue picks the typed put; any other type, such as Double, is stored
    // as its toString text and reads back only as a String. newValue must not be null, because
    // that case reaches toString.
    public static void saveValue(Context context, String key, Object newValue) {

        SharedPreferences mSharedPreferences = context.getSharedPreferences(SHARE_DATA_FILE, Context.MODE_PRIVATE);
        Editor editor = mSharedPreferences.edit();

        if (newValue instanceof String) {
            String value = (String) newValue;
            editor.putString(key, value);
        } else if (newValue instanceof Integer) {
            int value = (Integer) newValue;
            editor.putInt(key, value);
        } else if (newValue instanceof Boolean) {
            boolean value = (Boolean) newValue;
            editor.putBoolean(key, value);
        } else if (newValue instanceof Float) {
            float value = (Float) newValue;
            editor.putFloat(key, value);
        } else if (newValue instanceof Long) {
            long value = (Long) newValue;
            editor.putLong(key, value);
        } else {
            editor.putString(key, newValue.toString());
        }

        ApplyCompat.applyOrCommit(editor);
    }

    // The default's class must match the saved type: after saveValue(ctx, "n", 5), getValue(ctx,
    // "n", 0) returns Integer 5, but a default of 0L makes SharedPreferences throw
    // ClassCastException. A null default, or one of any other type, returns null without reading.
    public static Object getValue(Context context, String key, Object defaultvalue) {

        SharedPreferences mSharedPreferences = context.getSharedPreferences(SHARE_DATA_FILE, Context.MODE_PRIVATE);

        if (defaultvalue instanceof String) {
            return mSharedPreferences.getString(key, (String) defaultvalue);
        } else if (defaultvalue instanceof Integer) {
            return mSharedPreferences.getInt(key, (Integer) defaultvalue);
        } else if (defaultvalue instanceof Boolean) {
            return mSharedPreferences.getBoolean(key, (Boolean) defaultvalue);
        } else if (defaultvalue instanceof Float) {
            return mSharedPreferences.getFloat(key, (Float) defaultvalue);
        } else if (defaultvalue instanceof Long) {
            return mSharedPreferences.getLong(key, (Long) defaultvalue);
        }

        return null;
    }

    public static void removeValue(Context context, String key) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(SHARE_DATA_FILE, Context.MODE_PRIVATE);
        Editor editor = mSharedPreferences.edit();
        editor.remove(key);
        ApplyCompat.applyOrCommit(editor);
    }

    public static void clearAll(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(SHARE_DATA_FILE, Context.MODE_PRIVATE);
        Editor editor = mSharedPreferences.edit();
        editor.clear();
        ApplyCompat.applyOrCommit(editor);
    }

    public static boolean hasKey(Context context, String key) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(SHARE_DATA_FILE, Context.MODE_PRIVATE);
        return mSharedPreferences.contains(key);
    }

    public static Map<String, ?> getAllValues(Context context) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(SHARE_DATA_FILE, Context.MODE_PRIVATE);
        return mSharedPreferences.getAll();
    }

    // If Gson throws, the error is only printed and an empty edit is applied, so any earlier value
    // under key stays. This path calls apply directly, not ApplyCompat.
    public static <K, V> void saveMap(Context context, String key, Map<K, V> map) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(SHARE_DATA_FILE, Context.MODE_PRIVATE);
        Editor editor = mSharedPreferences.edit();
        try {
            Gson gson = new Gson();
            String jsonStr = gson.toJson(map);
            editor.putString(key, jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.apply();
    }

    // Returns an empty HashMap when key is absent or holds an empty string.
    public static Map getMap(Context context, String key) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(SHARE_DATA_FILE, Context.MODE_PRIVATE);

        Map map = new HashMap();
        String token = mSharedPreferences.getString(key, "");

        if (!TextUtils.isEmpty(token)) {
            //Map 中的数值默认是double ,个别的需要单独处理
            map = new Gson().fromJson(token, Map.class);
        }
        return map;
    }

    // Each member of the stored object is deserialized to type on its own, and the keys are kept:
    // {"a":{"x":1}} with type Foo yields "a" mapped to a Foo built from {"x":1}. Every member
    // value must be a JSON object, because a bare number or string fails the JsonObject cast.
    public static <V> HashMap<String, V> getMapOfType(Context context, String key, Class<V> type) {
        SharedPreferences mSharedPreferences = context.getSharedPreferences(SHARE_DATA_FILE, Context.MODE_PRIVATE);

        String token = mSharedPreferences.getString(key, "");
        HashMap<String, V> map = new HashMap<>();

        if (!TextUtils.isEmpty(token)) {
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            JsonObject json = parser.parse(token).getAsJsonObject();
            Set<Entry<String, JsonElement>> set = json.entrySet();
            Iterator<Entry<String, JsonElement>> iterator = set.iterator();
            while (iterator.hasNext()) {
                Entry<String, JsonElement> element = iterator.next();
                Object obj = gson.fromJson((JsonObject) element.getValue(), (Class<Object>) type);
                map.put(element.getKey(), (V) obj);
            }
        }
        return map;
    }

    private static class ApplyCompat {
        /**
         * Resolved once, when the class is first used; null means Editor has no apply method.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                return null;
            }
        }

        /**
         * apply writes to disk in the background. If the method is absent or the reflective call
         * fails, the exception is swallowed and commit writes synchronously instead.
         */
        public static void applyOrCommit(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            editor.commit();
        }

    }
}
