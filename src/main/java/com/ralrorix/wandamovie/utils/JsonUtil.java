/*
 * Fills plain objects from a JSONObject through reflection. jsonToBean creates the object with its
 * no-argument constructor. Then, for each field the class itself declares whose name is a key in
 * the JSON, it reads the value as a string and passes it to setMethod. setMethod finds the public
 * setter named set plus the capitalized field name that takes the field's type, and converts the
 * string by that type's name using the gen helpers, which return 0 or the epoch date instead of
 * throwing.
 */
package com.ralrorix.wandamovie.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * jsonObject 转 实体类
 */
public class JsonUtil {
    private final static String TAG = JsonUtil.class.getSimpleName();

    /**
     * Creates an instance of beanClass and fills its declared fields from the
     * JSON values of the same name; returns null on failure.
     */
    public static <T> T jsonToBean(JSONObject jsonObject, Class<T> beanClass) {
        Object object = null;
        try {
            object = beanClass.newInstance();
            // Inherited fields are not listed, so keys for superclass fields are ignored.
            Field[] fields = beanClass.getDeclaredFields();

            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                if (jsonObject.has(f.getName())) {
                    // getString turns JSON numbers and booleans into text; setMethod converts them
                    // back by field type.
                    object = setMethod(f.getName(), jsonObject.getString(f.getName()), object);
                }
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
            // Any exception here, such as a class without an accessible no-argument constructor,
            // discards the partly filled object and returns null.
            object = null;
        }
        return (T) object;
    }

    /**
     * Calls the setter of field enByName, converting enByValue to the field's type.
     * @param enByName
     * @param enByValue
     * @param object
     * @return
     */
    public static Object setMethod(String enByName, String enByValue, Object object) {

        // An empty name returns an empty string in place of the object; jsonToBean never passes
        // one, since field names are non-empty.
        if ("".equals(enByName)) {
            object = "";
        } else {
            Class<?> beanClass = object.getClass();
            try {

                // Class.toString gives "class java.lang.Integer" for classes and just "int" for
                // primitives, so removing the word and trimming leaves a plain type name to
                // compare.
                String typeString = beanClass.getDeclaredField(enByName).getGenericType().toString()
                        .replaceAll("class", "").trim();
                // For a field title the setter looked up is setTitle taking the field's exact
                // type; a parameterized field type makes this cast throw, and, like a missing
                // setter, the catch then leaves that field unset.
                Method m = beanClass.getMethod("set" + ToCapital(enByName.substring(0, 1))
                        + enByName.substring(1),
                        (Class<?>) beanClass.getDeclaredField(enByName).getGenericType());

                // Each number type takes its primitive or its boxed form.
                if ("int".equals(typeString) || "java.lang.Integer".equals(typeString)) {
                    m.invoke(object, genInt(enByValue));
                } else if ("double".equals(typeString) || "java.lang.Double".equals(typeString)) {
                    m.invoke(object, genDouble(enByValue));
                } else if ("float".equals(typeString) || "java.lang.Float".equals(typeString)) {
                    m.invoke(object, genFloat(enByValue));
                } else if ("java.util.Date".equals(typeString)) {
                    m.invoke(object, genDate(enByValue));
                } else if ("short".equals(typeString) || "java.lang.Short".equals(typeString)) {
                    m.invoke(object, genShort(enByValue));
                } else if ("long".equals(typeString) || "java.lang.Long".equals(typeString)) {
                    m.invoke(object, genLong(enByValue));
                } else {
                    // Any other type gets the raw string, so only String setters succeed; a
                    // boolean field, for example, makes invoke throw and keeps its default.
                    m.invoke(object, enByValue);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return object;
    }

    /**
     * @param str
     * @return
     */
    public static String ToCapital(String str) {
        String sReturn = "";
        try {
            // An English locale keeps the uppercase form of the first letter independent of the
            // device language.
            sReturn = str.toUpperCase(Locale.ENGLISH);
        } catch (Exception ex) {
        }
        return sReturn;
    }

    /**
     * @param sValue
     * @param sFormat
     * @return
     */
    public static Date genDate(String sValue, String sFormat) {
        // Falls back to "yyyy-MM-dd HH:mm:ss" for a blank pattern and to the epoch date when
        // parsing fails, reading times in the device's default time zone.
        Date dValue;
        try {
            if (sFormat == null || sFormat.trim().equals("")) {
                sFormat = "yyyy-MM-dd HH:mm:ss";
            }
            SimpleDateFormat oFormat = new SimpleDateFormat(sFormat);
            dValue = oFormat.parse(sValue);
        } catch (Exception ex) {
            dValue = new Date(0);
        }
        return dValue;
    }

    /**
     * @param sValue
     * @return
     */
    public static Date genDate(String sValue) {
        Date oValue;
        if (sValue != null && !"".equals(sValue)) {
            oValue = genDate(sValue, "");
            // The epoch means the full datetime parse failed, so a date-only parse is tried instead.
            if (oValue.getTime() == 0) {
                oValue = genJustDate(sValue);
            }
        } else {
            oValue = new Date(0);
        }
        return oValue;
    }

    public static double genDouble(String sValue) {
        double fValue = 0;
        try {
            fValue = Double.parseDouble(sValue);
        } catch (Exception ex) {
        }
        return fValue;
    }

    /**
     * float
     */
    public static float genFloat(String sValue) {
        float fValue = 0;
        try {
            fValue = Float.parseFloat(sValue);
        } catch (Exception ex) {
        }
        return fValue;
    }

    /**
     * int
     */
    public static int genInt(String sValue) {
        int iValue = 0;
        try {
            iValue = Integer.parseInt(sValue);
        } catch (Exception ex) {
        }
        return iValue;
    }

    /**
     * @param sValue
     * @return
     */
    public static Date genJustDate(String sValue) {
        return genDate(sValue, "yyyy-MM-dd");
    }

    public static long genLong(Date dValue) {
        long lValue = 0;
        if (dValue != null) {
            lValue = dValue.getTime();
        }
        return lValue;
    }

    /**
     * @param sValue
     * @return
     */
    public static long genLong(String sValue) {
        long lValue = 0;
        try {
            lValue = Long.parseLong(sValue);
        } catch (Exception ex) {
        }
        return lValue;
    }

    public static short genShort(String sValue) {
        short iValue = 0;
        try {
            iValue = Short.parseShort(sValue);
        } catch (Exception ex) {
        }
        return iValue;
    }
}
