/*
 * Wraps the ICU Transliterator through reflection, so a transliterator with a given id can be used
 * without referring to the class directly. The constructor resolves the class and the instance
 * once. If any step fails, it logs a warning and leaves the wrapper unusable, and transliterate
 * then returns an empty string for every input.
 */
package com.hihonor.systemui.pinyinhanzi;

import com.hihonor.systemui.base.SystemUiHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class IcuTransliterator {
    private Object transliterator;
    private Class transliteratorClass;

    public IcuTransliterator(String id) {
        try {
            transliteratorClass = Class.forName("android.icu.text.Transliterator");
            // getInstance is static, hence the null receiver; an exception thrown inside
            // getInstance arrives as InvocationTargetException and is logged like the other
            // failures.
            transliterator = transliteratorClass.getMethod("getInstance", String.class).invoke(null, id);
        } catch (ClassNotFoundException e) {
            SystemUiHelper.logWarn("HwTransliterator", "createObjVersionN ClassNotFoundException !");
        } catch (NoSuchMethodException e) {
            SystemUiHelper.logWarn("HwTransliterator", "createObjVersionN NoSuchMethodException !");
        } catch (IllegalAccessException e) {
            SystemUiHelper.logWarn("HwTransliterator", "createObjVersionN IllegalAccessException !");
        } catch (InvocationTargetException e) {
            SystemUiHelper.logWarn("HwTransliterator", "createObjVersionN InvocationTargetException !");
        } catch (Exception e) {
            SystemUiHelper.logWarn("HwTransliterator", "createObjVersionN Exception !");
        }
    }

    /**
     * Looks up the method on each call and invokes it twice, first to check that the result is a
     * String and then to return it. Any reflection failure or null result yields an empty string,
     * never null.
     */
    public final String transliterate(String str) {
        if (transliteratorClass == null || transliterator == null) {
            return "";
        }
        try {
            Method method = transliteratorClass.getMethod("transliterate", String.class);
            if (!(method.invoke(transliterator, str) instanceof String)) {
                return "";
            }
            String result = (String) method.invoke(transliterator, str);
            return result != null ? result : "";
        } catch (NoSuchMethodException e) {
            SystemUiHelper.logWarn("HwTransliterator", "transliterate NoSuchMethodException !");
            return "";
        } catch (IllegalAccessException e) {
            SystemUiHelper.logWarn("HwTransliterator", "transliterate IllegalAccessException !");
            return "";
        } catch (InvocationTargetException e) {
            SystemUiHelper.logWarn("HwTransliterator", "transliterate InvocationTargetException !");
            return "";
        } catch (Exception e) {
            SystemUiHelper.logWarn("HwTransliterator", "transliterate Exception !");
            return "";
        }
    }
}
