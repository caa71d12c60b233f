// Stand-in for the Configuration library's IConfigFormatHandler: turns the config tree into file text and back.
package dev.toma.configuration.config.format;

import java.util.List;
import java.util.Map;

public interface IConfigFormatHandler {
    String fileExtension();

    String write(List<ConfigNode> nodes);

    /** Values by dotted path ("spawns.chance"); each is a String, or a List of Strings for an array. */
    Map<String, Object> read(String text);
}
