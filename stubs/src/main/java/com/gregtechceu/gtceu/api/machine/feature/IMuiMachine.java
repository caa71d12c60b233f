// Stand-in for GregTech CEu's IMuiMachine: a machine with a ModularUI screen.
package com.gregtechceu.gtceu.api.machine.feature;

import brachy.modularui.factory.PosGuiData;
import brachy.modularui.screen.ModularPanel;
import brachy.modularui.screen.UISettings;
import brachy.modularui.value.sync.PanelSyncManager;

public interface IMuiMachine {
    ModularPanel<?> buildUI(PosGuiData data, PanelSyncManager syncManager, UISettings settings);
}
