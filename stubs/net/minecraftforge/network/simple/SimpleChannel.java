// Stand-in for Forge's simple channel. send() encodes the message with its registered encoder into a
// Netty-backed buffer, after a one-byte discriminator; the addressed player's connection decodes it
// with the registered decoder. Only the local client's player runs the handler; what the others
// receive is decoded and logged to the launcher's output.
package net.minecraftforge.network.simple;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private final ResourceLocation name;
    private final Supplier<String> version;
    private final Predicate<String> clientAcceptedVersions;
    private final Predicate<String> serverAcceptedVersions;
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> version,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        this.name = name;
        this.version = version;
        this.clientAcceptedVersions = clientAcceptedVersions;
        this.serverAcceptedVersions = serverAcceptedVersions;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        Message<M> message = new Message<>(index, encoder, decoder, handler);
        byIndex.put(index, message);
        byType.put(type, message);
    }

    /** The connection handshake: each side must accept the version the other reports. */
    public boolean acceptsConnection(String clientVersion) {
        return clientAcceptedVersions.test(version.get()) && serverAcceptedVersions.test(clientVersion);
    }

    public String version() {
        return version.get();
    }

    @SuppressWarnings("unchecked")
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Message<M> registered = (Message<M>) byType.get(message.getClass());
        if (registered == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        }
        for (ServerPlayer player : target.players()) {
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
            buf.writeByte(registered.index);
            registered.encoder.accept(message, buf);
            // Delivery happens at once, inside this call, with no connection in between, whereas
            // in Forge the packet crosses the network and its handler is first called on the
            // network thread.
            receive(player, buf);
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void receive(ServerPlayer player, FriendlyByteBuf buf) {
        Message<M> registered = (Message<M>) byIndex.get((int) buf.readUnsignedByte());
        M decoded = registered.decoder.apply(buf);
        String shown = describe(decoded);
        player.received.add(shown);
        if (player.localClient) {
            NetworkEvent.Context context = new NetworkEvent.Context();
            registered.handler.accept(decoded, () -> context);
            if (!context.getPacketHandled()) {
                player.f_8924_.out.println("[network] warning: " + shown + " was not marked handled");
            }
        } else {
            player.f_8924_.out.println("[network] " + player.m_36316_().name() + " received " + shown);
        }
    }

    /** The message's class and field values, read by reflection since packets keep them private. */
    private static String describe(Object message) {
        StringJoiner fields = new StringJoiner(", ", message.getClass().getSimpleName() + "{", "}");
        for (Field field : message.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                fields.add(field.getName() + "=" + field.get(message));
            } catch (IllegalAccessException e) {
                fields.add(field.getName() + "=?");
            }
        }
        return fields.toString();
    }

    private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }
}
