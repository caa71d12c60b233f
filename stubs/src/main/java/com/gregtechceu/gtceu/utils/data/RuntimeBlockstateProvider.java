// Stand-in for GregTech CEu's RuntimeBlockstateProvider: the block state generator used at run time for the dynamic pack.
package com.gregtechceu.gtceu.utils.data;

import com.gregtechceu.gtceu.api.registry.registrate.provider.GTBlockstateProvider;

public class RuntimeBlockstateProvider extends GTBlockstateProvider {
    public static final RuntimeBlockstateProvider INSTANCE = new RuntimeBlockstateProvider();

    private RuntimeBlockstateProvider() {
        super("gtceu");
    }
}
