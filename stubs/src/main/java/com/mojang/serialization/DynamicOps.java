// Stand-in for DataFixerUpper's DynamicOps: how a codec reads and writes one data format.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    T createString(String value);

    DataResult<String> getStringValue(T input);

    T createNumeric(Number value);

    DataResult<Number> getNumberValue(T input);

    T createBoolean(boolean value);

    DataResult<Boolean> getBooleanValue(T input);

    T createList(Stream<T> values);

    DataResult<Stream<T>> getStream(T input);

    /** A map (object) from string keys, in key order. */
    T createMap(Map<String, T> values);

    /**
     * Maps here are keyed by String; DataFixerUpper's DynamicOps keys them by T and reads them
     * back as MapLike.
     */
    DataResult<Map<String, T>> getMap(T input);

    /** The same data in another format. */
    <U> U convertTo(DynamicOps<U> outOps, T input);
}
