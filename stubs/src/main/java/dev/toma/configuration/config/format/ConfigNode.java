// Stand-in part of the Configuration library: one entry of a config file, a value or a section.
package dev.toma.configuration.config.format;

import java.util.List;

/** value is a Boolean, Number, String, Enum or List of those; children is non-null for a section. */
public record ConfigNode(String key, String[] comment, Object value, List<ConfigNode> children) {
}
