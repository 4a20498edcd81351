// Stand-in for Minecraft's GuiGraphics (there is no renderer here): records what is drawn, so what a screen shows can be read back.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** One drawn element: kind is text, fill, blit or tooltip; a tooltip's lines are joined by newlines. */
    public record Drawn(String kind, int x, int y, int width, int height, String text, int color) {
        @Override
        public String toString() {
            return kind + " @" + x + "," + y + (text.isEmpty() ? " " + width + "x" + height : ": " + text.replace("\n", " / "));
        }
    }

    private final List<Drawn> drawn = new ArrayList<>();
    private int offsetX;
    private int offsetY;

    /** Moves the origin, as the pose stack does for a container's labels. */
    public void translate(int dx, int dy) {
        offsetX += dx;
        offsetY += dy;
    }

    public List<Drawn> drawn() {
        return drawn;
    }

    /** The text of every string drawn, in order. */
    public List<String> texts() {
        return drawn.stream().filter(d -> d.kind().equals("text")).map(Drawn::text).toList();
    }

    /** The lines of the tooltips drawn, in order. */
    public List<String> tooltipLines() {
        return drawn.stream().filter(d -> d.kind().equals("tooltip")).flatMap(d -> d.text().lines()).toList();
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        drawn.add(new Drawn("fill", x1 + offsetX, y1 + offsetY, x2 - x1, y2 - y1, "", color));
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return m_280056_(font, text.getString(), x, y, color, dropShadow);
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
        drawn.add(new Drawn("text", x + offsetX, y + offsetY, font.m_92895_(text), font.f_92710_, text, color));
        return x + font.m_92895_(text);
    }

    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        drawn.add(new Drawn("blit", x + offsetX, y + offsetY, width, height, "", 0));
    }

    public void m_280666_(Font font, List<Component> lines, int mouseX, int mouseY) {
        List<String> text = lines.stream().map(Component::getString).toList();
        drawn.add(new Drawn("tooltip", mouseX, mouseY, 0, 0, String.join("\n", text), 0));
    }

    /** renderTooltip(Font, ItemStack, x, y): the stack's tooltip lines. */
    public void m_280153_(Font font, ItemStack stack, int mouseX, int mouseY) {
        m_280666_(font, stack.m_41651_(null, net.minecraft.world.item.TooltipFlag.NORMAL), mouseX, mouseY);
    }
}
