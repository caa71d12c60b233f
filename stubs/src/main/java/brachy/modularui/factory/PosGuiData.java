// Stand-in for ModularUI's PosGuiData: where a machine UI was opened; nothing is read from it here.
package brachy.modularui.factory;

public class PosGuiData {}
