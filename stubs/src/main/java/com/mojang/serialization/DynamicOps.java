// Stand-in for DataFixerUpper's DynamicOps: how a codec reads and writes one data format.
package com.mojang.serialization;

import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    T createString(String value);

    DataResult<String> getStringValue(T input);

    T createList(Stream<T> values);

    DataResult<Stream<T>> getStream(T input);

    /** The same data in another format. */
    <U> U convertTo(DynamicOps<U> outOps, T input);
}
