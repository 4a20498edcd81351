// Stand-in for the game itself (Minecraft is not available here): one process plays the integrated server and the client, as single
// player does. It starts a server with an overworld, lets players join, ticks the server the way the game does, carries packets both
// ways, and drives the player's hands, keys and mouse.
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import com.mojang.authlib.GameProfile;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

public final class GameHost {
    private static GameHost current;

    private final MinecraftServer server = new MinecraftServer();
    private final Queue<Runnable> toServer = new ArrayDeque<>();
    private final Queue<Runnable> toClient = new ArrayDeque<>();
    private ServerPlayer localServerPlayer;

    private GameHost(Path worldDir, Map<String, CompoundTag> savedData) throws Exception {
        ModLoader.load();
        server.addLevel(new ServerLevel(server, Level.f_46428_, new DimensionDataStorage(savedData)));
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            if (config.getType() == ModConfig.Type.SERVER) {
                Path file = worldDir == null ? null : worldDir.resolve("serverconfig").resolve(config.getFileName());
                Config values = null;
                if (file != null && Files.isRegularFile(file)) {
                    try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                        values = new TomlParser().parse(reader);
                    }
                }
                config.getSpec().load(values);
            }
        }
    }

    /** Loads the mod (once) and starts a new world; its server config is read from worldDir/serverconfig when there. */
    public static GameHost start(Path worldDir) {
        return start(worldDir, new HashMap<>());
    }

    /** Starts a world whose overworld data storage loads the given saved data tags. */
    public static GameHost start(Path worldDir, Map<String, CompoundTag> savedData) {
        try {
            current = new GameHost(worldDir, savedData);
        } catch (Exception e) {
            throw new IllegalStateException("Starting the world failed", e);
        }
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_91152_(null);
        minecraft.f_91074_ = null;
        return current;
    }

    public static GameHost current() {
        return current;
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerLevel overworld() {
        return server.m_129783_();
    }

    /** A player joins at (0.5, 64, 0.5); the first one to join plays on this client. */
    public ServerPlayer join(String name) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer player = new ServerPlayer(overworld(), profile);
        player.m_6034_(0.5, 64, 0.5);
        server.m_6846_().m_11314_().add(player);
        if (localServerPlayer == null) {
            localServerPlayer = player;
            LocalPlayer localPlayer = new LocalPlayer(new ClientLevel(overworld()), profile);
            localPlayer.m_6034_(0.5, 64, 0.5);
            Minecraft.m_91087_().f_91074_ = localPlayer;
        }
        return player;
    }

    /** The server's player for the one playing on this client. */
    public ServerPlayer localServerPlayer() {
        return localServerPlayer;
    }

    public void queueToServer(Runnable packet) {
        toServer.add(packet);
    }

    public void queueToClient(Connection connection, Runnable packet) {
        if (localServerPlayer != null && localServerPlayer.f_8906_.f_9742_ == connection) {
            toClient.add(packet);
        }
    }

    /** One server tick: each level's tick events around its block entity tickers, then packets, menu data, and the screen's tick. */
    public void tick() {
        for (ServerLevel level : server.m_129785_()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
            for (BlockEntity blockEntity : level.blockEntities()) {
                tickBlockEntity(level, blockEntity);
            }
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
            level.advanceTime();
        }
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player.f_36096_ != null && !player.f_36096_.m_6875_(player)) {
                player.f_36096_ = null;
                if (player == localServerPlayer) {
                    toClient.add(() -> Minecraft.m_91087_().f_91074_.m_6915_());
                }
            }
        }
        deliverPackets();
        syncOpenMenu();
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen != null) {
            screen.m_86600_();
        }
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tick();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends BlockEntity> void tickBlockEntity(Level level, T blockEntity) {
        if (blockEntity.m_58901_() || !(blockEntity.m_58900_().m_60734_() instanceof EntityBlock block)) {
            return;
        }
        BlockEntityTicker<T> ticker = block.m_142354_(level, blockEntity.m_58900_(),
                (net.minecraft.world.level.block.entity.BlockEntityType<T>) blockEntity.m_58903_());
        if (ticker != null) {
            ticker.m_155252_(level, blockEntity.m_58899_(), blockEntity.m_58900_(), blockEntity);
        }
    }

    /** Delivers the packets sent so far, and those their handlers send, until none is left. */
    public void deliverPackets() {
        while (!toServer.isEmpty() || !toClient.isEmpty()) {
            Runnable packet = toServer.isEmpty() ? toClient.poll() : toServer.poll();
            packet.run();
        }
    }

    /** The server menu's data slots are sent to the client's menu with the same id, each as a 16-bit signed short, as the game does. */
    private void syncOpenMenu() {
        LocalPlayer localPlayer = Minecraft.m_91087_().f_91074_;
        if (localServerPlayer == null || localPlayer == null) {
            return;
        }
        AbstractContainerMenu serverMenu = localServerPlayer.f_36096_;
        AbstractContainerMenu clientMenu = localPlayer.f_36096_;
        if (serverMenu != null && clientMenu != null && serverMenu.f_38840_ == clientMenu.f_38840_) {
            int[] values = serverMenu.dataValues();
            for (int i = 0; i < values.length; i++) {
                clientMenu.m_7511_(i, (short) values[i]);
            }
        }
    }

    /** The player places a block: it is set, its block entity made through the block, and the place event posted. */
    public void placeBlock(ServerPlayer player, BlockPos pos, Block block) {
        Level level = player.m_9236_();
        BlockState state = block.m_49966_();
        level.m_7731_(pos, state, 3);
        if (block instanceof EntityBlock entityBlock) {
            BlockEntity blockEntity = entityBlock.m_142194_(pos, state);
            if (blockEntity != null) {
                level.m_151523_(blockEntity);
            }
        }
        MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, player));
    }

    /** The player breaks a block: the break event, then the block's onRemove, then its block entity goes. */
    public void breakBlock(ServerPlayer player, BlockPos pos) {
        Level level = player.m_9236_();
        BlockState state = level.m_8055_(pos);
        MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, player));
        BlockState air = Blocks.f_50016_.m_49966_();
        state.m_60734_().m_6810_(state, level, pos, air, false);
        level.m_46747_(pos);
        level.m_7731_(pos, air, 3);
    }

    /** The player right-clicks the top of a block with the main hand. */
    public void useBlock(ServerPlayer player, BlockPos pos) {
        Level level = player.m_9236_();
        BlockState state = level.m_8055_(pos);
        state.m_60734_().m_6227_(state, level, pos, player, InteractionHand.MAIN_HAND, new BlockHitResult());
    }

    /** A key goes down on the client: the open screen takes it, or else it clicks the key mappings bound to it; then the input event. */
    public void pressKey(int keyCode) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ != null) {
            minecraft.f_91080_.m_7933_(keyCode, 0, 0);
        } else {
            for (KeyMapping mapping : minecraft.keyMappings()) {
                if (mapping.keyCode() == keyCode) {
                    mapping.click();
                }
            }
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key());
    }

    /** A left click on the open screen. */
    public boolean click(double mouseX, double mouseY) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        return screen != null && screen.m_6375_(mouseX, mouseY, 0);
    }

    /** Characters typed on the open screen: as on a keyboard, a letter or digit is first pressed as its key. */
    public void type(String text) {
        for (char c : text.toCharArray()) {
            if (c < 128 && Character.isLetterOrDigit(c) && Minecraft.m_91087_().f_91080_ != null) {
                Minecraft.m_91087_().f_91080_.m_7933_(Character.toUpperCase(c), 0, 0);
            }
            Screen screen = Minecraft.m_91087_().f_91080_;
            if (screen != null) {
                screen.m_5534_(c, 0);
            }
        }
    }

    /** Draws the open screen with the mouse at the given point and returns what it drew. */
    public GuiGraphics render(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics();
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen != null) {
            screen.m_88315_(graphics, mouseX, mouseY, 0f);
        }
        return graphics;
    }
}
