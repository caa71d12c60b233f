// Stand-in for Minecraft's TagParser: reads SNBT compounds ({key:value,...}) as commands take them.
package net.minecraft.nbt;

import java.util.regex.Pattern;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class TagParser {
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern TYPED = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)[bslBSL]|[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?[fdFD]");
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?");
    private final StringReader reader;

    public TagParser(StringReader reader) {
        this.reader = reader;
    }

    public CompoundTag readStruct() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            String key = reader.readString();
            if (key.isEmpty()) throw error("Expected key");
            expect(':');
            tag.put(key, readValue());
            skipWhitespace();
            if (!reader.canRead() || reader.peek() != ',') break;
            reader.skip();
            skipWhitespace();
        }
        expect('}');
        return tag;
    }

    private Tag readValue() throws CommandSyntaxException {
        skipWhitespace();
        if (reader.canRead() && reader.peek() == '{') return readStruct();
        if (reader.canRead() && reader.peek() == '[') return readList();
        if (reader.canRead() && (reader.peek() == '"' || reader.peek() == '\'')) return StringTag.valueOf(reader.readString());
        String s = reader.readUnquotedString();
        if (s.isEmpty()) throw error("Expected value");
        // Numbers out of range throw NumberFormatException here, as do the suffixed ones below;
        // the game reads them as strings.
        if (INT.matcher(s).matches()) return new NumericTag(Tag.TAG_INT, Integer.parseInt(s));
        // The exponent e, true and false must be lower case here; the game ignores case.
        if (DOUBLE.matcher(s).matches()) return new NumericTag(Tag.TAG_DOUBLE, Double.parseDouble(s));
        if (s.equals("true") || s.equals("false")) return new NumericTag(Tag.TAG_BYTE, (byte) (s.equals("true") ? 1 : 0));
        if (!TYPED.matcher(s).matches()) return StringTag.valueOf(s);
        String n = s.substring(0, s.length() - 1);
        return switch (Character.toLowerCase(s.charAt(s.length() - 1))) {
            case 'b' -> new NumericTag(Tag.TAG_BYTE, Byte.parseByte(n));
            case 's' -> new NumericTag(Tag.TAG_SHORT, Short.parseShort(n));
            case 'l' -> new NumericTag(Tag.TAG_LONG, Long.parseLong(n));
            case 'f' -> new NumericTag(Tag.TAG_FLOAT, Float.parseFloat(n));
            default -> new NumericTag(Tag.TAG_DOUBLE, Double.parseDouble(n));
        };
    }

    /** A list [a, b, ...] of values of one type. */
    private ListTag readList() throws CommandSyntaxException {
        // Typed arrays such as [I;1,2] fail here though the game reads them, and mixed element
        // types throw UnsupportedOperationException, not CommandSyntaxException.
        expect('[');
        ListTag list = new ListTag();
        skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            list.add(readValue());
            skipWhitespace();
            if (!reader.canRead() || reader.peek() != ',') break;
            reader.skip();
        }
        expect(']');
        return list;
    }

    private void expect(char c) throws CommandSyntaxException {
        skipWhitespace();
        if (!reader.canRead() || reader.peek() != c) throw error("Expected '" + c + "'");
        reader.skip();
    }

    private void skipWhitespace() {
        while (reader.canRead() && Character.isWhitespace(reader.peek())) reader.skip();
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message + " at position " + reader.getCursor() + ": "
                + reader.getString().substring(0, reader.getCursor()) + "<--[HERE]");
    }
}
