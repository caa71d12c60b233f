// Stand-in for NeoForge's IPayloadHandler: handles a decoded payload.
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
