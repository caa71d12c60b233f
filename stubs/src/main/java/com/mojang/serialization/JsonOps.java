// Stand-in for DataFixerUpper's JsonOps: DynamicOps over gson's JsonElement.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}

    @Override
    public JsonElement empty() { return JsonNull.INSTANCE; }

    @Override
    public JsonElement createString(String value) { return new JsonPrimitive(value); }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        return input instanceof JsonPrimitive p && p.isString() ? DataResult.success(p.getAsString())
                : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public JsonElement createNumeric(Number value) { return new JsonPrimitive(value); }

    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        // Only JSON numbers pass here; DataFixerUpper's JsonOps also reads a boolean primitive as
        // 1 or 0.
        return input instanceof JsonPrimitive p && p.isNumber() ? DataResult.success(p.getAsNumber())
                : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public JsonElement createBoolean(boolean value) { return new JsonPrimitive(value); }

    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement input) {
        // Only JSON booleans pass here; DataFixerUpper's JsonOps also takes a number, true when
        // its byte value is not zero.
        return input instanceof JsonPrimitive p && p.isBoolean() ? DataResult.success(p.getAsBoolean())
                : DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public JsonElement createMap(Map<String, JsonElement> values) {
        JsonObject o = new JsonObject();
        values.forEach(o::add);
        return o;
    }

    @Override
    public DataResult<Map<String, JsonElement>> getMap(JsonElement input) {
        if (!(input instanceof JsonObject o)) return DataResult.error(() -> "Not a JSON object: " + input);
        Map<String, JsonElement> m = new LinkedHashMap<>();
        o.entrySet().forEach(e -> m.put(e.getKey(), e.getValue()));
        return DataResult.success(m);
    }

    @Override
    public JsonElement createList(Stream<JsonElement> values) {
        JsonArray a = new JsonArray();
        values.forEach(a::add);
        return a;
    }

    @Override
    public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        return input instanceof JsonArray a ? DataResult.success(StreamSupport.stream(a.spliterator(), false))
                : DataResult.error(() -> "Not a json array: " + input);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <U> U convertTo(DynamicOps<U> outOps, JsonElement input) {
        // JSON is the only format here, so converting is a copy.
        if (outOps == this) return (U) input.deepCopy();
        // Other ops throw here, while DataFixerUpper's JsonOps rebuilds the element through any
        // output ops.
        throw new UnsupportedOperationException("no ops but JsonOps: " + outOps);
    }
}
