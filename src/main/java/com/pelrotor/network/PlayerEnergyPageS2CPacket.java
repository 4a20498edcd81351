/*
 * Carries one page of a player's energy totals and machine list from the server to the client, and
 * puts it into an open PlayerEnergyMenu. The constructor clamps every field, and encode and decode
 * must keep the same field order. BigInteger values go over the wire as a length followed by their
 * two's-complement bytes. The client drops the packet unless the current screen's menu is a
 * PlayerEnergyMenu.
 */
package com.pelrotor.network;

import com.pelrotor.menu.PlayerEnergyMenu;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class PlayerEnergyPageS2CPacket {
    private final String keyword;
    private final BigInteger energy;
    private final BigInteger totalInput;
    private final BigInteger totalOutput;
    private final int machineCount;
    private final int currentPage;
    private final int totalPages;
    private final List<PlayerEnergyMenu.MachinePageEntry> entries;

    public PlayerEnergyPageS2CPacket(String keyword,
                                     BigInteger energy,
                                     BigInteger totalInput,
                                     BigInteger totalOutput,
                                     int machineCount,
                                     int currentPage,
                                     int totalPages,
                                     List<PlayerEnergyMenu.MachinePageEntry> entries) {
        // Null or negative inputs become empty or zero, so encode never meets a null and the
        // client never sees a negative total. totalPages is at least 1, so a player with no
        // machines still gets page 0 of 1. The entries list is copied into a new ArrayList.
        this.keyword = keyword == null ? "" : keyword;
        this.energy = energy == null ? BigInteger.ZERO : energy.max(BigInteger.ZERO);
        this.totalInput = totalInput == null ? BigInteger.ZERO : totalInput.max(BigInteger.ZERO);
        this.totalOutput = totalOutput == null ? BigInteger.ZERO : totalOutput.max(BigInteger.ZERO);
        this.machineCount = Math.max(0, machineCount);
        this.currentPage = Math.max(0, currentPage);
        this.totalPages = Math.max(1, totalPages);
        this.entries = entries == null ? List.of() : new ArrayList<>(entries);
    }

    /**
     * Writes the keyword with a limit of 64, then energy, input and output, then four ints ending
     * with the entry count, then the entries. Decode reads this same sequence, so a field added
     * here must be added there at the same position.
     */
    public static void encode(PlayerEnergyPageS2CPacket packet, FriendlyByteBuf buf) {
        buf.m_130072_(packet.keyword, 64);
        writeBigInteger(buf, packet.energy);
        writeBigInteger(buf, packet.totalInput);
        writeBigInteger(buf, packet.totalOutput);
        buf.m_130130_(packet.machineCount);
        buf.m_130130_(packet.currentPage);
        buf.m_130130_(packet.totalPages);
        buf.m_130130_(packet.entries.size());
        for (PlayerEnergyMenu.MachinePageEntry entry : packet.entries) {
            entry.write(buf);
        }
    }

    public static PlayerEnergyPageS2CPacket decode(FriendlyByteBuf buf) {
        String keyword = buf.m_130136_(64);
        BigInteger energy = readBigInteger(buf);
        BigInteger totalInput = readBigInteger(buf);
        BigInteger totalOutput = readBigInteger(buf);
        int machineCount = buf.m_130242_();
        int currentPage = buf.m_130242_();
        int totalPages = buf.m_130242_();

        // At most PAGE_SIZE entries are read, the page size the request handler uses. A larger
        // count is clamped rather than rejected.
        int size = Math.max(0, Math.min(PlayerEnergyMenu.PAGE_SIZE, buf.m_130242_()));
        List<PlayerEnergyMenu.MachinePageEntry> entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            entries.add(PlayerEnergyMenu.MachinePageEntry.read(buf));
        }

        return new PlayerEnergyPageS2CPacket(keyword, energy, totalInput, totalOutput, machineCount, currentPage, totalPages, entries);
    }

    public static void handle(PlayerEnergyPageS2CPacket packet, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // If the player closed the screen or opened a different one before the reply arrived, the
        // reply is discarded without any effect.
        ctx.enqueueWork(() -> {
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft == null) {
                return;
            }
            if (!(minecraft.f_91080_ instanceof AbstractContainerScreen<?> containerScreen)) {
                return;
            }
            if (!(containerScreen.m_6262_() instanceof PlayerEnergyMenu menu)) {
                return;
            }
            menu.updateClientPage(packet.keyword, packet.energy, packet.totalInput, packet.totalOutput,
                    packet.machineCount, packet.currentPage, packet.totalPages, packet.entries);
        });
        ctx.setPacketHandled(true);
    }

    /**
     * The value is clamped to zero or more before conversion. For 255, toByteArray gives two
     * bytes, 0x00 and 0xFF, because the leading zero byte keeps the sign bit clear, so the length
     * written is 2.
     */
    private static void writeBigInteger(FriendlyByteBuf buf, BigInteger value) {
        byte[] bytes = (value == null ? BigInteger.ZERO : value.max(BigInteger.ZERO)).toByteArray();
        buf.m_130130_(bytes.length);
        buf.m_130087_(bytes);
    }

    private static BigInteger readBigInteger(FriendlyByteBuf buf) {
        int length = Math.max(0, buf.m_130242_());
        // A length of zero or less reads no bytes and yields zero. Otherwise the bytes are rebuilt
        // as a signed value, and any negative result is raised to zero.
        if (length <= 0) {
            return BigInteger.ZERO;
        }
        byte[] bytes = buf.m_130101_(length);
        return new BigInteger(bytes).max(BigInteger.ZERO);
    }
}
