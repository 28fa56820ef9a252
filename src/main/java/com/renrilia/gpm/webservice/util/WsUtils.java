package com.renrilia.gpm.webservice.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.Properties;

/** Helpers of the GPM web service client: settings and JSON. */
public final class WsUtils {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private WsUtils() {
    }

    /** The key's value in the properties file of that name on the classpath, read anew; null when either is missing. */
    public static String getProperty(String fileName, String key) {
        try (InputStream in = WsUtils.class.getClassLoader().getResourceAsStream(fileName)) {
            if (in == null) {
                return null;
            }

            Properties properties = new Properties();
            properties.load(in);

            return properties.getProperty(key);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The value as JSON. */
    public static String toJson(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The JSON read as the given type; the JSON null gives null. */
    public static <T> T fromJson(String json, JavaType type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The type of a collection class holding elements of the given class. */
    @SuppressWarnings("rawtypes")
    public static JavaType createCollectionType(Class<? extends Collection> collectionClass, Class<?> elementClass) {
        return MAPPER.getTypeFactory().constructCollectionType(collectionClass, elementClass);
    }
}
