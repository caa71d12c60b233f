// Stand-in for the wiki mod's WikiTheme: the colours a book screen is drawn in.
package net.talmetro.wiki.client.screen;

public record WikiTheme(int bg, int panel, int header, int border, int accent,
                        int text, int dim, int faint, int done, int active) {}
