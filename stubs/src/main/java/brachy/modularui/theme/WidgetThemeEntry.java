// Stand-in for ModularUI's WidgetThemeEntry: the theme handed to draw; it carries nothing here.
package brachy.modularui.theme;

public class WidgetThemeEntry<T> {}
