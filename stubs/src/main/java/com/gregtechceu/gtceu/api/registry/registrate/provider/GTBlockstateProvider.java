// Stand-in for GregTech CEu's GTBlockstateProvider: GT's block state generator, which pipe models are made with.
package com.gregtechceu.gtceu.api.registry.registrate.provider;

import com.tterrag.registrate.providers.RegistrateBlockstateProvider;

public class GTBlockstateProvider extends RegistrateBlockstateProvider {
    public GTBlockstateProvider(String modid) {
        super(modid);
    }
}
