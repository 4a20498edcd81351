// Stand-in for Forge's SimpleChannel (Forge is not available here): every message is written to a buffer by its encoder with its id,
// and read back on the other side by the decoder registered under that id, then handled there.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import standin.GameHost;

public class SimpleChannel {
    private record Message<M>(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final ResourceLocation name;
    private final List<Message<?>> messages = new ArrayList<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        messages.add(new Message<>(index, messageType, encoder, decoder, messageConsumer));
    }

    /** The registered message classes, ordered by id. */
    public List<Class<?>> messageTypes() {
        return messages.stream().sorted((a, b) -> Integer.compare(a.id(), b.id())).<Class<?>>map(Message::type).toList();
    }

    public <M> void sendToServer(M message) {
        FriendlyByteBuf buf = encode(message);
        GameHost host = GameHost.current();
        // Unlike Forge, nothing crosses a network: the packet waits in this process's queue and is
        // handled only when GameHost delivers it, with the local player as sender.
        host.queueToServer(() -> receive(buf, new NetworkEvent.Context(host.localServerPlayer())));
    }

    public <M> void sendTo(M message, Connection connection, NetworkDirection direction) {
        FriendlyByteBuf buf = encode(message);
        // The direction argument goes unused, and GameHost drops the packet unless the connection
        // is the local player's.
        GameHost.current().queueToClient(connection, () -> receive(buf, new NetworkEvent.Context(null)));
    }

    @SuppressWarnings("unchecked")
    private <M> FriendlyByteBuf encode(M message) {
        for (Message<?> registered : messages) {
            if (registered.type() == message.getClass()) {
                FriendlyByteBuf buf = new FriendlyByteBuf();
                buf.m_130130_(registered.id());
                ((Message<M>) registered).encoder().accept(message, buf);
                return buf;
            }
        }
        throw new IllegalArgumentException("Message " + message.getClass() + " is not registered on " + name);
    }

    @SuppressWarnings("unchecked")
    private <M> void receive(FriendlyByteBuf buf, NetworkEvent.Context context) {
        int id = buf.m_130242_();
        for (Message<?> registered : messages) {
            if (registered.id() == id) {
                Message<M> message = (Message<M>) registered;
                M decoded = message.decoder().apply(buf);
                message.handler().accept(decoded, () -> context);
                return;
            }
        }
        throw new IllegalStateException("Unknown message id " + id + " on " + name);
    }
}
