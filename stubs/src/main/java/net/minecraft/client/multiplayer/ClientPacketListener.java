// Stand-in for Minecraft's ClientPacketListener: the client's link to the server; commands go to the given sink.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

public class ClientPacketListener {
    private final Consumer<String> commands;

    /** commands receives each command (without the slash), as the server would get it. */
    public ClientPacketListener(Consumer<String> commands) {
        this.commands = commands;
    }

    public void sendCommand(String command) {
        // Hands the command straight to the sink; no packet is built or sent.
        commands.accept(command);
    }
}
