// Stand-in for ModularUI's UISettings: passed through to buildUI; nothing is read from it here.
package brachy.modularui.screen;

public class UISettings {}
