/*
 * Holds named values of any type in one hash map: callers store them with putVarData and read them
 * back with the getter for the type they expect. Each typed getter looks up the key and casts the
 * stored object. On a wrong type it logs two warnings through typeWarning and returns a fallback
 * instead of throwing. Primitive getters fall back to a caller-given default or to zero or false;
 * reference and array getters fall back to null, and their two-argument forms turn that null into
 * the given default. The public string constants are shared key names.
 */
package com.minedex.blelock.core;

import android.support.annotation.Nullable;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MimeData {
    /**
     * Log tag used by both typeWarning overloads.
     */
    public static final String TAG = "mime.minedex.tag";

    //operate commnad
    public static final String CMD           = "mime.minedex.command";
    //operate command object data
    public static final String OBJECT_1      = "mime.minedex.obj1";
    public static final String OBJECT_2      = "mime.minedex.obj2";
    public static final String OBJECT_3      = "mime.minedex.obj3";
    // data list
    public static final String LIST          = "mime.minedex.list";
    /**
     * Nothing here checks that a key is one of these constants; any string, or null, is accepted
     * as a key.
     */
    public static final String PATH          = "mime.minedex.path";
    public static final String PROGRAM       = "mime.minedex.program";
    public static final String WIDTH         = "mime.minedex.width";
    public static final String HEIGHT        = "mime.minedex.height";


    /**
     * Backing store, a HashMap: null keys and null values are allowed, and putting a key again
     * replaces its earlier value. containsKey is true for a key stored with a null value, even
     * though every getter then returns its fallback.
     */
    Map<String, Object> mVarMap = new HashMap();

    public void clear(){
        mVarMap.clear();
    }

    public boolean containsKey(String key){
        return mVarMap.containsKey(key);
    }

    /**
     * No type is recorded with the value; the getter a caller later picks decides how it is cast.
     */
    public void putVarData(String key, Object object){
        mVarMap.put(key, object);
    }

    @Nullable
    public <T> T getVarData(@Nullable String var){
        // The cast to T is unchecked and erased, so it never fails here; a wrong type throws
        // ClassCastException at the caller where the result is assigned, and nothing is logged.
        Object object = mVarMap.get(var);
        return object == null ? null : (T)object;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }
    public boolean getBoolean(String key, boolean defaultValue) {
        // An absent key and a stored null both give defaultValue; a non-Boolean value is logged
        // and also gives defaultValue.
        Object object = mVarMap.get(key);
        if (object != null) {
            try {
                return (Boolean)object;
            } catch (ClassCastException e) {
                typeWarning(key, object, "Boolean", defaultValue, e);
            }
        }
        return defaultValue;
    }

    public byte getByte(String key) {
        return getByte(key, (byte) 0);
    }

    /**
     * Returns a boxed Byte, and getByte(key) unboxes it; that is fine because every path here
     * returns a non-null value.
     */
    public Byte getByte(String key, byte defaultValue) {
        Object object = mVarMap.get(key);
        if(object == null){
            return defaultValue;
        }

        try {
            return (Byte) object;
        } catch (ClassCastException e) {
            typeWarning(key, object, "Byte", defaultValue, e);
            return defaultValue;
        }
    }

    public char getChar(String key) {
        return getChar(key, '\0');
    }

    public char getChar(String key, char defaultValue) {
        Object object = mVarMap.get(key);
        if (object != null) {
            try {
                return (Character)object;
            } catch (ClassCastException e) {
                typeWarning(key, object, "Character", defaultValue, e);
            }
        }
        return defaultValue;
    }

    public short getShort(String key) {
        return getShort(key, (short) 0);
    }

    public short getShort(String key, short defaultValue) {
        Object object = mVarMap.get(key);
        if (object != null) {
            try {
                return (Short)object;
            } catch (ClassCastException e) {
                typeWarning(key, object, "Short", defaultValue, e);
            }
        }
        return defaultValue;
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        Object object = mVarMap.get(key);
        if (object != null) {
            try {
                // The cast needs exactly an Integer, with no widening or narrowing between boxed
                // types, so a stored Short or Long is logged and the default is returned.
                return (Integer) object;
            } catch (ClassCastException e) {
                typeWarning(key, object, "Integer", defaultValue, e);
            }
        }
        return defaultValue;
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defaultValue) {
        Object object = mVarMap.get(key);
        if (object != null) {
            try {
                // Example: putVarData("n", 5) stores an Integer, so getLong("n") fails this cast,
                // logs, and returns 0L rather than 5.
                return (Long)object;
            } catch (ClassCastException e) {
                typeWarning(key, object, "Long", defaultValue, e);
            }
        }
        return defaultValue;
    }

    public float getFloat(String key) {
        return getFloat(key, 0.0f);
    }

    public float getFloat(String key, float defaultValue) {
        Object object = mVarMap.get(key);
        if (object != null) {
            try {
                return (Float)object;
            } catch (ClassCastException e) {
                typeWarning(key, object, "Float", defaultValue, e);
            }
        }
        return defaultValue;
    }

    public double getDouble(String key) {
        return getDouble(key, 0.0);
    }

    public double getDouble(String key, double defaultValue) {
        Object object = mVarMap.get(key);
        if (object != null) {
            try {
                return (Double)object;
            } catch (ClassCastException e) {
                typeWarning(key, object, "Double", defaultValue, e);
            }
        }
        return defaultValue;
    }

    @Nullable
    public String getString(@Nullable String key) {
        Object object = mVarMap.get(key);
        String string = null;
        try {
            // Casting null succeeds, so an absent key or a stored null returns null without a
            // warning. Only a non-null value of another type reaches typeWarning, which keeps
            // value.getClass() there from ever meeting null.
            string = (String)object;
        } catch (ClassCastException e) {
            typeWarning(key, object, "String", e);
        }
        return string;
    }

    public String getString(@Nullable String key, String defaultValue) {
        final String s = getString(key);
        // An absent key, a stored null and a value of the wrong type all yield defaultValue.
        return (s == null) ? defaultValue : s;
    }

    @Nullable
    public CharSequence getCharSequence(@Nullable String key) {
        Object object = mVarMap.get(key);
        CharSequence value = null;
        try {
            // A stored String, StringBuilder or any other CharSequence passes this cast and is
            // returned as is.
            value = (CharSequence)object;
        } catch (ClassCastException e) {
            typeWarning(key, object, "CharSequence", e);
        }
        return value;
    }

    public CharSequence getCharSequence(@Nullable String key, CharSequence defaultValue) {
        final CharSequence cs = getCharSequence(key);
        return (cs == null) ? defaultValue : cs;
    }

    @Nullable
    public Serializable getSerializable(@Nullable String key) {
        Object object = mVarMap.get(key);
        Serializable value = null;
        if(object == null){
            return value;
        }

        try {
            // Any Serializable passes, including boxed numbers, strings and arrays, so this getter
            // does not tell those apart.
            value = (Serializable) object;
        } catch (ClassCastException e) {
            typeWarning(key, object, "Serializable", e);
        }
        return value;
    }

    @Nullable
    public ArrayList<Integer> getIntegerArrayList(@Nullable String key) {
        Object object = mVarMap.get(key);
        ArrayList<Integer> value = null;
        if(object == null){
            return value;
        }
        try {
            // Generic types are erased, so only the ArrayList part is checked. An ArrayList of
            // strings is returned here without a warning, and the wrong element type only shows
            // when an element is read as an Integer.
            value = (ArrayList<Integer>)object;
        } catch (ClassCastException e) {
            typeWarning(key, object, "ArrayList<Integer>", e);
        }
        return value;
    }

    @Nullable
    public ArrayList<String> getStringArrayList(@Nullable String key) {
        Object object = mVarMap.get(key);
        ArrayList<String> value = null;
        if(object == null){
            return value;
        }

        try {
            value = (ArrayList<String>)object;
        } catch (ClassCastException e) {
            typeWarning(key, object, "ArrayList<String>", e);
        }
        return value;
    }

    @Nullable
    public ArrayList<CharSequence> getCharSequenceArrayList(@Nullable String key) {
        Object object = mVarMap.get(key);
        ArrayList<CharSequence> value = null;
        if(object == null){
            return value;
        }

        try {
            value = (ArrayList<CharSequence>)object;
        } catch (ClassCastException e) {
            typeWarning(key, object, "ArrayList<CharSequence>", e);
        }
        return value;
    }

    @Nullable
    public boolean[] getBooleanArray(@Nullable String key) {
        Object object = mVarMap.get(key);
        boolean[] value = null;
        if(object == null){
            return value;
        }

        try {
            value = (boolean[])object;
        } catch (ClassCastException e) {
            typeWarning(key, object, "boolean[]", e);
        }
        return value;
    }

    @Nullable
    public byte[] getByteArray(@Nullable String key) {
        Object object = mVarMap.get(key);
        byte[] value = null;
        if(object == null){
            return value;
        }

        try {
            value = (byte[])object;
        } catch (ClassCastException e) {
            typeWarning(key, object, "byte[]", e);
        }
        return value;
    }

    @Nullable
    public short[] getShortArray(@Nullable String key) {
        Object object = mVarMap.get(key);
        short[] value = null;
        if(object == null){
            return value;
        }
        try {
            value = (short[])object;
        } catch (ClassCastException e) {
            typeWarning(key, object, "short[]", e);
        }
        return value;
    }

    @Nullable
    public char[] getCharArray(@Nullable String key) {
        Object object = mVarMap.get(key);
        char[] value = null;
        if(object == null){
            return value;
        }

        try {
            value = (char[])object;
        } catch (ClassCastException e) {
            typeWarning(key, object, "char[]", e);
        }
        return value;
    }

    @Nullable
    public int[] getIntArray(@Nullable String key) {
        Object object = mVarMap.get(key);
        int[] value = null;
        if(object == null){
            return value;
        }

        try {
            value = (int[])object;
        } catch (ClassCastException e) {
            typeWarning(key, object, "int[]", e);
        }
        return value;
    }

    @Nullable
    public long[] getLongArray(@Nullable String key) {
        Object object = mVarMap.get(key);
        long[] value = null;
        if(object == null){
            return value;
        }

        try {
            value = (long[])object;
        } catch (ClassCastException e) {
            typeWarning(key, object, "long[]", e);
        }
        return value;
    }

    @Nullable
    public float[] getFloatArray(@Nullable String key) {
        Object object = mVarMap.get(key);
        float[] value = null;
        if(object == null){
            return value;
        }

        try {
            value = (float[])object;
        } catch (ClassCastException e) {
            typeWarning(key, object, "float[]", e);
        }
        return value;
    }

    @Nullable
    public double[] getDoubleArray(@Nullable String key) {
        Object object = mVarMap.get(key);
        double[] value = null;
        if(object == null){
            return value;
        }
        try {
            value = (double[])object;
        } catch (ClassCastException e) {
            typeWarning(key, object, "double[]", e);
        }
        return value;
    }

    @Nullable
    public String[] getStringArray(@Nullable String key) {
        Object object = mVarMap.get(key);
        String[] value = null;
        if(object == null){
            return value;
        }

        try {
            value = (String[])object;
        } catch (ClassCastException e) {
            typeWarning(key, object, "String[]", e);
        }
        return value;
    }

    @Nullable
    public CharSequence[] getCharSequenceArray(@Nullable String key) {
        Object object = mVarMap.get(key);
        CharSequence[] value = null;
        if(object == null){
            return null;
        }
        try {
            // Arrays are covariant, so a stored String[] passes this cast and is returned as the
            // same array. getStringArray, by contrast, rejects a plain CharSequence[].
            value = (CharSequence[]) object;
        } catch (ClassCastException e) {
            typeWarning(key, object, "CharSequence[]", e);
        }
        return value;
    }

    /**
     * Writes one warning naming the key, the expected type, the actual class and the returned
     * default, then a second warning carrying the exception's stack trace. It returns nothing; the
     * caller still supplies the fallback value.
     */
    void typeWarning(String key, Object value, String className,
                     Object defaultValue, ClassCastException e) {
        Log.w(TAG, "Key " + key + " expected " + className
                + " but value was a " + value.getClass().getName()
                + ".  The default value " + defaultValue
                + " was returned.");
        Log.w(TAG, "Attempt to cast generated internal exception:", e);
    }

    void typeWarning(String key, Object value, String className,
                     ClassCastException e) {
        // Reference getters fall back to null, so the message shows "<null>" as the returned
        // default.
        typeWarning(key, value, className, "<null>", e);
    }
}
