package com.alrozo.reallife_exp.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * The Gson used to turn database rows (maps of column name to String, where a value can be null)
 * and server JSON into models. int and long fields are read leniently: null gives 0, a number or
 * a numeric string gives its value, true and false give 1 and 0, and anything else leaves the
 * field at 0 instead of throwing.
 */
public class CustonGson {

    public Gson create() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(int.class, new TypeAdapter<Integer>() {
            @Override
            public Integer read(JsonReader reader) throws IOException {
                Long value = readLong(reader);
                if (value == null || value != value.intValue()) {
                    return null;
                }
                return value.intValue();
            }

            @Override
            public void write(JsonWriter writer, Integer value) throws IOException {
                if (value == null) {
                    writer.nullValue();
                    return;
                }
                writer.value(value);
            }
        });
        gsonBuilder.registerTypeAdapter(long.class, new TypeAdapter<Long>() {
            @Override
            public Long read(JsonReader reader) throws IOException {
                return readLong(reader);
            }

            @Override
            public void write(JsonWriter writer, Long value) throws IOException {
                if (value == null) {
                    writer.nullValue();
                    return;
                }
                writer.value(value);
            }
        });
        return gsonBuilder.create();
    }

    // A null result leaves a primitive field at its default, 0.
    private static Long readLong(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        if (token == JsonToken.NULL) {
            reader.nextNull();
            return 0L;
        }
        if (token == JsonToken.BOOLEAN) {
            return reader.nextBoolean() ? 1L : 0L;
        }
        if (token != JsonToken.NUMBER && token != JsonToken.STRING) {
            reader.skipValue();
            return null;
        }
        try {
            return Long.valueOf(reader.nextString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
