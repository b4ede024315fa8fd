/*
 * Serializes a DataSourceType as a one-field JSON object, so FILE becomes {"mId":1}, and reads
 * that shape back through DataSourceType.fromValue.
 */
package com.zaldevan.carapp.business.datasource.origin;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson解析类型适配器
 */
public class DataSourceTypeAdapter extends TypeAdapter<DataSourceType> {
    @Override
    public void write(JsonWriter out, DataSourceType value) throws IOException {
        out.beginObject();
        out.name("mId");
        out.value(value.getValue());
        out.endObject();
    }

    @Override
    public DataSourceType read(JsonReader in) throws IOException {
        in.beginObject();

        // The field name is skipped without being checked, so any single integer field is
        // accepted. An object with a second field, or with a non-integer value, makes the reader
        // throw.
        in.nextName();
        int value = in.nextInt();
        in.endObject();
        return DataSourceType.fromValue(value);
    }
}
