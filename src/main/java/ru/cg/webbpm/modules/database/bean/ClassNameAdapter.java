/*
 * Converts between a Class and its fully qualified name: both ways for JAXB when the structure XML
 * is read or written, and name to Class for Gson, which gets a parse error when the name cannot be
 * loaded.
 */
package ru.cg.webbpm.modules.database.bean;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

import java.lang.reflect.Type;

/**
 * Reads a column's Java type from its class name, in database_structure.xml (JAXB) and in a client's JSON (Gson).
 */
public class ClassNameAdapter extends XmlAdapter<String, Class<?>> implements JsonDeserializer<Class<?>> {

    @Override
    public Class<?> unmarshal(String className) throws ClassNotFoundException {
        // Class.forName loads and initializes the class through this class's loader, and it throws
        // ClassNotFoundException for an unknown name.
        return Class.forName(className);
    }

    @Override
    public String marshal(Class<?> type) {
        return type.getName();
    }

    @Override
    public Class<?> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        try {
            return unmarshal(json.getAsString());
        } catch (ClassNotFoundException e) {
            // Gson expects a JsonParseException from a deserializer, so the checked lookup failure
            // is wrapped, with its cause kept.
            throw new JsonParseException(e);
        }
    }
}
