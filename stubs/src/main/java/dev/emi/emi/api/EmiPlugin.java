// Stand-in for EMI's EmiPlugin: what a mod hands EMI when its recipes are (re)loaded.
package dev.emi.emi.api;

public interface EmiPlugin {
    void register(EmiRegistry registry);
}
