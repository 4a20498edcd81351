/*
 * Sends a keyword and a page number from the client to the server, and answers with a
 * PlayerEnergyPageS2CPacket built from PlayerEnergyManager data for the sender. The handler reads
 * the energy totals, counts the machines matching the keyword, clamps the page into range and
 * fetches that page. It uses PlayerEnergyMenu.PAGE_SIZE, the same size the client uses to bound
 * its decode.
 */
package com.pelrotor.network;

import com.pelrotor.data.PlayerMachineRecord;
import com.pelrotor.manager.PlayerEnergyManager;
import com.pelrotor.menu.PlayerEnergyMenu;

import java.math.BigInteger;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

public class PlayerEnergyRequestPageC2SPacket {
    private final String keyword;
    private final int page;

    public PlayerEnergyRequestPageC2SPacket(String keyword, int page) {
        this.keyword = keyword == null ? "" : keyword;
        // Negative pages become 0 here; the upper bound is not known until the server counts the
        // pages.
        this.page = Math.max(0, page);
    }

    public static void encode(PlayerEnergyRequestPageC2SPacket packet, FriendlyByteBuf buf) {
        buf.m_130072_(packet.keyword, 64);
        buf.m_130130_(packet.page);
    }

    public static PlayerEnergyRequestPageC2SPacket decode(FriendlyByteBuf buf) {
        String keyword = buf.m_130136_(64);
        int page = buf.m_130242_();
        return new PlayerEnergyRequestPageC2SPacket(keyword, page);
    }

    public static void handle(PlayerEnergyRequestPageC2SPacket packet, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) {
                return;
            }
            if (!(player.m_9236_() instanceof ServerLevel serverLevel)) {
                return;
            }
            String safeKeyword = packet.keyword == null ? "" : packet.keyword;
            // Every lookup below uses the sender's own UUID, so whatever keyword a client sends,
            // it only pages through that player's own records.
            UUID ownerUUID = player.m_20148_();
            BigInteger energy = PlayerEnergyManager.getEnergy(serverLevel, ownerUUID);
            BigInteger totalInput = PlayerEnergyManager.getTotalInput(serverLevel, ownerUUID);
            BigInteger totalOutput = PlayerEnergyManager.getTotalOutput(serverLevel, ownerUUID);
            int machineCount = PlayerEnergyManager.getPlayerMachineCount(serverLevel, ownerUUID, safeKeyword);
            // The machine count and the page count use the same keyword and page size, so both
            // describe the same filtered list.
            int totalPages = PlayerEnergyManager.getPlayerMachinePageCount(serverLevel, ownerUUID, safeKeyword, PlayerEnergyMenu.PAGE_SIZE);
            int safeTotalPages = Math.max(1, totalPages);
            // Clamps the page into 0..totalPages-1. With 3 pages, a request for page 7 gives page
            // 2; with a page count of 0, the floor of 1 gives page 0.
            int safePage = Math.max(0, Math.min(packet.page, safeTotalPages - 1));
            List<PlayerMachineRecord> records = PlayerEnergyManager.getPlayerMachinesPage(
                    serverLevel, ownerUUID, safeKeyword, safePage, PlayerEnergyMenu.PAGE_SIZE);
            List<PlayerEnergyMenu.MachinePageEntry> entries = records.stream()
                    .map(PlayerEnergyMenu.MachinePageEntry::fromRecord)
                    .toList();
            PlayerEnergyPageS2CPacket response = new PlayerEnergyPageS2CPacket(
                    safeKeyword, energy, totalInput, totalOutput,
                    machineCount, safePage, safeTotalPages, entries);
            // The reply is sent only to the sender's connection.
            ModNetwork.CHANNEL.sendTo(response, player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
        });
        ctx.setPacketHandled(true);
    }
}
