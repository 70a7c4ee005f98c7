/*
 * Stand-in for Tencent's MMKV (com.tencent.mmkv), whose served build stores everything through
 * native code that can't run here. This one keeps each value in the app's SharedPreferences, as
 * text (numbers in decimal, bytes and Parcelables in Base64, Parcelables marshalled by Parcel).
 * Only the members SPUtils calls, and initialize().
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.util.Set;

public class MMKV {
    private static Context appContext;
    private static MMKV defaultInstance;
    private final SharedPreferences prefs;

    private MMKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static String initialize(Context context) {
        appContext = context.getApplicationContext();
        defaultInstance = null;
        // The path is only returned: values go to the SharedPreferences file mmkv.default, while
        // MMKV keeps its own files under this directory.
        return appContext.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    public static synchronized MMKV defaultMMKV() {
        if (appContext == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        if (defaultInstance == null) {
            defaultInstance = new MMKV(appContext.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE));
        }
        return defaultInstance;
    }

    private boolean put(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    private String get(String key) {
        Object value = prefs.getAll().get(key);
        return value instanceof String ? (String) value : null;
    }

    public boolean encode(String key, String value) { return put(key, value); }
    public boolean encode(String key, float value) { return put(key, Float.toString(value)); }
    public boolean encode(String key, boolean value) { return put(key, Boolean.toString(value)); }
    public boolean encode(String key, int value) { return put(key, Integer.toString(value)); }
    public boolean encode(String key, long value) { return put(key, Long.toString(value)); }
    public boolean encode(String key, double value) { return put(key, Double.toString(value)); }
    public boolean encode(String key, byte[] value) { return put(key, Base64.encodeToString(value, Base64.NO_WRAP)); }

    public boolean encode(String key, Set<String> value) {
        return prefs.edit().putStringSet(key, value).commit();
    }

    public boolean encode(String key, Parcelable value) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            return encode(key, parcel.marshall());
        } finally {
            parcel.recycle();
        }
    }

    public String decodeString(String key, String defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : value;
    }

    public int decodeInt(String key, int defaultValue) {
        try { return Integer.parseInt(get(key)); } catch (RuntimeException e) { return defaultValue; }
    }

    public long decodeLong(String key, long defaultValue) {
        try { return Long.parseLong(get(key)); } catch (RuntimeException e) { return defaultValue; }
    }

    public float decodeFloat(String key, float defaultValue) {
        try { return Float.parseFloat(get(key)); } catch (RuntimeException e) { return defaultValue; }
    }

    public double decodeDouble(String key, double defaultValue) {
        try { return Double.parseDouble(get(key)); } catch (RuntimeException e) { return defaultValue; }
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public byte[] decodeBytes(String key) {
        String value = get(key);
        try {
            return value == null ? null : Base64.decode(value, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Parcelable> T decodeParcelable(String key, Class<T> tClass) {
        byte[] bytes = decodeBytes(key);
        if (bytes == null || bytes.length == 0) return null;
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            Parcelable.Creator<T> creator = (Parcelable.Creator<T>) tClass.getField("CREATOR").get(null);
            return creator.createFromParcel(parcel);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The set comes straight from SharedPreferences, which callers must not change, whereas MMKV
     * hands back a set built for the call.
     */
    public Set<String> decodeStringSet(String key, Set<String> defaultValue) {
        Object value = prefs.getAll().get(key);
        return value instanceof Set ? (Set<String>) value : defaultValue;
    }

    public void removeValueForKey(String key) {
        prefs.edit().remove(key).commit();
    }

    public void clearAll() {
        prefs.edit().clear().commit();
    }
}
