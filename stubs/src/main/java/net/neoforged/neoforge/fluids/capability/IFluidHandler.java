// Stand-in for NeoForge's IFluidHandler: only the simulate/execute switch this project passes.
package net.neoforged.neoforge.fluids.capability;

public interface IFluidHandler {
    enum FluidAction {
        EXECUTE, SIMULATE;

        public boolean execute() {
            return this == EXECUTE;
        }
    }
}
