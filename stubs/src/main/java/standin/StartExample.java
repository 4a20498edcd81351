// The start example (the game is not available here, so this does the game's part and no more): a server with an overworld and one
// player; the player places the watermelon generator, melon slices go into its fuel slot, 100 ticks run, the generator's screen
// opens and what it draws is printed; then P is pressed and what the energy screen draws is printed.
package standin;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.registries.ForgeRegistries;

import org.lwjgl.glfw.GLFW;

public final class StartExample {
    private StartExample() {
    }

    public static void main(String[] args) {
        String modId = ModLoader.load();
        GameHost host = GameHost.start(null);
        ServerPlayer player = host.join("Dev");

        BlockPos pos = new BlockPos(2, 64, 0);
        host.placeBlock(player, pos, ForgeRegistries.BLOCKS.getValue(new ResourceLocation(modId, "watermelon_generator")));
        IItemHandler slots = host.overworld().m_7702_(pos).getCapability(ForgeCapabilities.ITEM_HANDLER).orElse(null);
        slots.insertItem(0, new ItemStack(Items.f_42575_, 16), false);
        host.tick(100);

        host.useBlock(player, pos);
        host.tick();
        print("Generator screen", host.render(0, 0));

        host.pressKey(GLFW.GLFW_KEY_ESCAPE);
        host.tick();
        host.pressKey(GLFW.GLFW_KEY_P);
        host.tick();
        print("Player energy screen", host.render(0, 0));
    }

    private static void print(String heading, GuiGraphics graphics) {
        System.out.println("== " + heading + " ==");
        graphics.texts().forEach(text -> System.out.println("  " + text));
    }
}
