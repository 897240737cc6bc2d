package com.syrotro.gcloud.msdk.tools.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the SDK's JSON objects: the public fields marked with JsonProp, along the class chain, are filled from a
 * JSON object and written back to one. Filling runs in this constructor, so subclass fields must have no
 * initializers. An absent key leaves its field as it is.
 */
public class JsonSerializable {

    public JsonSerializable() {
    }

    public JsonSerializable(JSONObject object) {
        if (object != null) {
            fromJSONObject(object);
        }
    }

    public JsonSerializable(String jsonStr) throws JSONException {
        this(new JSONObject(jsonStr));
    }

    private static List<Field> jsonFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != JsonSerializable.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isPublic(modifiers) && !Modifier.isStatic(modifiers) && field.isAnnotationPresent(JsonProp.class)) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private void fromJSONObject(JSONObject object) {
        for (Field field : jsonFields(getClass())) {
            String key = field.getAnnotation(JsonProp.class).value();
            if (!object.has(key)) {
                continue;
            }
            try {
                field.set(this, readValue(field.getType(), field.getGenericType(), object.opt(key)));
            } catch (Exception e) {
                // a value of another type leaves the field as it is
            }
        }
    }

    private static Object readValue(Class<?> type, Type genericType, Object value) throws Exception {
        if (value == JSONObject.NULL) {
            value = null;
        }
        if (type == int.class || type == Integer.class) {
            return toNumber(value).intValue();
        } else if (type == long.class || type == Long.class) {
            return toNumber(value).longValue();
        } else if (type == double.class || type == Double.class) {
            return toNumber(value).doubleValue();
        } else if (type == float.class || type == Float.class) {
            return toNumber(value).floatValue();
        } else if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean ? value : Boolean.parseBoolean(String.valueOf(value));
        } else if (type == String.class) {
            return value == null ? null : value.toString();
        } else if (JsonSerializable.class.isAssignableFrom(type)) {
            JSONObject object = value instanceof JSONObject ? (JSONObject) value : new JSONObject(value.toString());
            return type.getConstructor(JSONObject.class).newInstance(object);
        } else if (type == ArrayList.class || type == List.class) {
            JSONArray array = value instanceof JSONArray ? (JSONArray) value : new JSONArray(value.toString());
            Type elementType = genericType instanceof ParameterizedType
                    ? ((ParameterizedType) genericType).getActualTypeArguments()[0] : Object.class;
            Class<?> elementClass = elementType instanceof Class ? (Class<?>) elementType : Object.class;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                Object item = array.opt(i);
                list.add(elementClass == Object.class ? item : readValue(elementClass, elementClass, item));
            }
            return list;
        }
        return value;
    }

    private static Number toNumber(Object value) {
        return value instanceof Number ? (Number) value : Double.valueOf(String.valueOf(value));
    }

    private static Object writeValue(Object value) throws JSONException {
        if (value instanceof JsonSerializable) {
            return ((JsonSerializable) value).toJSONObject();
        } else if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(writeValue(item));
            }
            return array;
        }
        return value;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject object = new JSONObject();
        for (Field field : jsonFields(getClass())) {
            try {
                Object value = field.get(this);
                if (value != null) {
                    object.put(field.getAnnotation(JsonProp.class).value(), writeValue(value));
                }
            } catch (IllegalAccessException e) {
                throw new JSONException(e.toString());
            }
        }
        return object;
    }

    public String toJSONString() throws JSONException {
        return toJSONObject().toString();
    }
}
