// Stand-in for Brigadier's StringReader: a cursor over command input with the token readers the argument types use.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public char read() { return string.charAt(cursor++); }
    public void skip() { cursor++; }
    public String getRemaining() { return string.substring(cursor); }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message + " at position " + cursor + ": " + string.substring(0, cursor) + "<--[HERE]");
    }

    // Digits, '.' and '-' make up a number token.
    private String readNumber(String what) throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && (Character.isDigit(peek()) || peek() == '.' || peek() == '-')) skip();
        if (start == cursor) throw error("Expected " + what);
        return string.substring(start, cursor);
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String s = readNumber("integer");
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            cursor = start;
            throw error("Invalid integer '" + s + "'");
        }
    }

    public long readLong() throws CommandSyntaxException {
        int start = cursor;
        String s = readNumber("long");
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            cursor = start;
            throw error("Invalid long '" + s + "'");
        }
    }

    public float readFloat() throws CommandSyntaxException {
        int start = cursor;
        String s = readNumber("float");
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException e) {
            cursor = start;
            throw error("Invalid float '" + s + "'");
        }
    }

    public double readDouble() throws CommandSyntaxException {
        int start = cursor;
        String s = readNumber("double");
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            cursor = start;
            throw error("Invalid double '" + s + "'");
        }
    }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) skip();
        return string.substring(start, cursor);
    }

    /** A "double" or 'single' quoted string with backslash escapes, or an unquoted one. */
    public String readString() throws CommandSyntaxException {
        if (!canRead() || peek() != '"' && peek() != '\'') return readUnquotedString();
        char quote = read();
        StringBuilder b = new StringBuilder();
        while (canRead()) {
            char c = read();
            // Any character after a backslash is kept as is, so the quoted text a\nb reads as anb;
            // Brigadier accepts only the quote or a backslash after one and throws an invalid
            // escape error otherwise.
            if (c == '\\' && canRead()) b.append(read());
            else if (c == quote) return b.toString();
            else b.append(c);
        }
        throw error("Unclosed quoted string");
    }

    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        String s = readString();
        if (s.equals("true")) return true;
        if (s.equals("false")) return false;
        cursor = start;
        throw error(s.isEmpty() ? "Expected bool" : "Invalid bool, expected true or false but found '" + s + "'");
    }
}
