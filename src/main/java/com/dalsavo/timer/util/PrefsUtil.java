package com.dalsavo.timer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;

/**
 * This class is util of the app's SharedPreferences.
 */
public class PrefsUtil {

    /**
     * Every helper uses this one private file, so all callers share one key space. Keys such as
     * "002" and "041" must not be reused for another meaning.
     */
    private static String prefsName = "Constant";

    /** get the value of specific key from the SharedPreferences through context */
    public static String getString(Context context, String key) {
        SharedPreferences constantPrefs = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        // A missing key gives "", not null.
        return constantPrefs.getString(key, "");
    }

    /** get the value of specific key from the SharedPreferences through context*/
    public static String getStringWithDefault(Context context, String key,
                                                    String defaultValue) {
        SharedPreferences constantPrefs = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        return constantPrefs.getString(key, defaultValue);
    }

    /** get the boolean value of specific key from the SharedPreferences through context*/
    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false.
        return getBooleanWithDefault(context, key, false);
    }

    /** get the boolean value of specific key from the SharedPreferences through context*/
    public static boolean getBooleanWithDefault(Context context,
                                                String key, boolean defaultValue) {
        SharedPreferences constantPrefs = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        return constantPrefs.getBoolean(key, defaultValue);
    }

    /** get the int value of specific key from the SharedPreferences through context*/
    public static int getIntWithDefault(Context context, String key,
                                        int defaultValue) {
        SharedPreferences constantPrefs = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        // SharedPreferences throws ClassCastException if the key holds a value that is not an int.
        return constantPrefs.getInt(key, defaultValue);
    }

    /** put the value of specific key to the SharedPreferences through context*/
    public static void putString(Context context, String key, String value) {
        SharedPreferences constantPrefs = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = constantPrefs.edit();
        editor.putString(key, value);
        // commit writes synchronously and blocks the calling thread. Its success result is
        // ignored.
        editor.commit();
    }

    /** put the boolean value of specific key to the SharedPreferences through context*/
    public static void putBoolean(Context context, String key,
                                  boolean value) {
        SharedPreferences constantPrefs = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = constantPrefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /** put the Object of specific key to the SharedPreferences through context*/
    public static void putObject(Context context, String key, Object obj) {

        SharedPreferences sp = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        if (obj == null) {
            // A null string value removes the key in SharedPreferences, so getObject then returns
            // null.
            editor.putString(key, null);
            editor.commit();
        } else {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                ObjectOutputStream oos = new ObjectOutputStream(baos);

                // obj must be Serializable. Otherwise NotSerializableException, an IOException, is
                // caught below and the old stored value stays.
                oos.writeObject(obj);

                // Base64 turns the serialized bytes into text a string preference can hold.
                // DEFAULT adds line breaks, which decode accepts.
                String saveData = new String(Base64.encode(baos.toByteArray(),
                        Base64.DEFAULT));
                editor.putString(key, saveData);
                editor.commit();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** get the value of specific key from the SharedPreferences through context*/
    public static <T> T getObject(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        Object obj = null;
        try {

            String dataPref = sp.getString(key, "");
            // A missing or empty value skips decoding and returns null.
            if(dataPref.length() != 0) {
                // Malformed Base64 throws IllegalArgumentException, which none of the catches
                // below handle.
                byte[] base64Bytes = Base64.decode(dataPref, Base64.DEFAULT);

                ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
                ObjectInputStream ois = new ObjectInputStream(bais);
                obj = ois.readObject();
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (OptionalDataException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Unchecked cast. A wrong T only fails as a ClassCastException where the caller assigns
        // the result.
        return (T) obj;
    }

    /** put the int value of specific key to the SharedPreferences through context*/
    public static void putInt(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /** remove the value associated with the specified key*/
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }
}
