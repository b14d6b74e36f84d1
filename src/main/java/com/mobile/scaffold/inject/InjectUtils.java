/*
 * Copies values from a Bundle into fields marked with AutoWired, using reflection. Each public
 * entry point picks the Bundle: an Activity's intent extras or a framework Fragment's arguments.
 * It returns early when that Bundle is null. Otherwise it passes only the target class's own
 * declared fields to handleAutoWired, so fields inherited from a superclass are not filled.
 */
package com.mobile.scaffold.inject;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * 通过注解，自动将Bundle内的参数注入到对应变量
 */
public class InjectUtils {

    /**
     * A key absent from the Bundle leaves the field unchanged. If field.set throws, for example on
     * a type mismatch, the exception is swallowed and the loop moves on to the next field.
     */
    private static void handleAutoWired(Field[] fields, Bundle extra, Object target) {
        //遍历field
        for (Field field : fields) {
            //判断是否带注解AutoWired
            boolean autoWiredAnnotationExiste = field.isAnnotationPresent(AutoWired.class);
            if (autoWiredAnnotationExiste) {
                //获取注解autoWired
                AutoWired autoWired = field.getAnnotation(AutoWired.class);
                //判断注解值是否为空
                String key = autoWired.value();
                if (TextUtils.isEmpty(key)) {
                    key = field.getName();
                }
                //判断extra包含该key，是则设值
                if (extra.containsKey(key)) {
                    //获取参数值
                    Object value = extra.get(key);
                    //Array类型需要特殊处理
                    Class componentType = field.getType().getComponentType();
                    // Bundles can hand back Parcelable arrays typed as Parcelable[], which cannot
                    // be set into a narrower field such as User[]. copyOf builds an array of the
                    // field's own type holding the same elements. The isArray test runs first, so
                    // the null component type of a non-array field is never checked.
                    if (field.getType().isArray() && Parcelable.class.isAssignableFrom(componentType)) {
                        Object[] objects = (Object[]) value;
                        value = Arrays.copyOf(objects, objects.length, (Class<? extends Object[]>) field.getType());
                    }
                    //设置accessible
                    field.setAccessible(true);
                    //数值赋值
                    try {
                        field.set(target, value);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * 将Activity的Intent extras注入到带注解的变量
     */
    public static void injectAutoWired(Activity target) {
        Class targetClass = target.getClass();
        //获取extra
        Bundle extra = target.getIntent().getExtras();
        if (extra == null) {
            return;
        }
        Field[] fields = targetClass.getDeclaredFields();
        handleAutoWired(fields, extra, target);
    }

    public static void injectAutoWired(Fragment target) {
        Class targetClass = target.getClass();
        //获取extra
        Bundle extra = target.getArguments();
        if (extra == null) {
            return;
        }
        Field[] fields = targetClass.getDeclaredFields();
        handleAutoWired(fields, extra, target);
    }
}
