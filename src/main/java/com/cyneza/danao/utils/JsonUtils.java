/*
 * Turns an object into a JSONObject keyed by its class's declared field names, each value coming
 * from the matching public no-argument getter found by reflection.
 */
package com.cyneza.danao.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class JsonUtils {

    public static JSONObject coverModelToJSONObject(Object Model) throws Exception {
        JSONObject json = new JSONObject();
        Class<?> clsTable = Model.getClass();
        // Only fields declared on the object's own class become keys, private ones included;
        // inherited fields are left out.
        Field[] fields = clsTable.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            json.put(field.getName(), invokeMethod(clsTable, field.getName(), Model));
        }
        return json;
    }

    private static Object invokeMethod(Class<?> clsTable, String fieldName, Object Model) {
        Class<?>[] parameterTypes = new Class[]{};
        // For field "name" this builds "getName"; getMethod also finds public getters inherited
        // from superclasses.
        String methodName = "get" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
        Object invoke = "";
        try {
            Method method = clsTable.getMethod(methodName, parameterTypes);
            invoke = method.invoke(Model);
        } catch (Exception e) {
            // 没有对应的getter时返回空字符串
        }
        return invoke;
    }
}
