/*
 * Client-side container screen for the watermelon generator. It draws a background texture and a
 * burn-progress arrow, then adds slot labels, a generation line and a grid-status line, and
 * finally shows hover tooltips. Every changing value is read again on each frame from f_97732_
 * through its synced getters, so the screen keeps no state of its own beyond fixed layout
 * constants. m_88315_ sets the order of the steps. Tooltip fuel and upgrade figures come from
 * WMPConfig.SERVER, and all EU number text comes from VoltageHelper.
 */
package com.pelrotor.menu;

import com.mojang.blaze3d.systems.RenderSystem;
import com.pelrotor.WMP;
import com.pelrotor.compat.VoltageHelper;
import com.pelrotor.config.WMPConfig;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class WatermelonGeneratorScreen extends AbstractContainerScreen<WatermelonGeneratorMenu> {

    /**
     * One texture serves two purposes: the background is taken from its origin, and the arrow fill
     * is taken from column 176.
     */
    private static final ResourceLocation GUI_TEXTURE =
            new ResourceLocation(WMP.MOD_ID, "textures/gui/watermelon_generator_gui.png");

    /**
     * Pixel offsets that are added to f_97735_ and f_97736_ to place slots, labels and status
     * text.
     */
    private static final int SLOT_SIZE = 18;
    private static final int MELON_SLOT_X = 16;
    private static final int UPGRADE_SLOT_X = 44;
    private static final int CIRCUIT_SLOT_X = 72;
    private static final int SLOT_Y = 26;

    /**
     * Labels sit 11 px above the slot row and 1 px left of the slot, so the melon label starts at
     * (15, 15) from the origin before centring.
     */
    private static final int LABEL_Y_OFFSET = -11;
    private static final int LABEL_X_ADJUST = -1;

    private static final int STATUS_X = 16;
    private static final int STATUS_Y = 45;
    /**
     * The grid line is drawn 10 px below the generation line, and its hover box shifts by the same
     * amount.
     */
    private static final int GRIDINFO_Y_OFFSET = 10;
    private static final int STORED_Y_OFFSET = 20;

    private static final int ARROW_X = 94;
    private static final int ARROW_Y = 24;
    /**
     * Arrow width at full progress; the drawn width scales from 0 to this value.
     */
    private static final int ARROW_WIDTH = 24;
    private static final int ARROW_HEIGHT = 16;

    /**
     * Hover boxes for the two status lines use this fixed width, whatever width the text actually
     * measures.
     */
    private static final int TEXT_HOVER_WIDTH = 150;

    public WatermelonGeneratorScreen(WatermelonGeneratorMenu menu,
                                     Inventory playerInventory,
                                     Component title) {
        super(menu, playerInventory, title);
        // The values 176 and 166 are reused in m_7286_ as the size of the background region, which
        // is why the arrow fill at column 176 lies just right of that region.
        this.f_97726_ = 176;
        this.f_97727_ = 166;
        this.f_97730_ = 8;
        this.f_97731_ = 73;
        this.f_97728_ = 8;
        this.f_97729_ = 3;
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Resets the shader colour to opaque white so that a tint left by earlier drawing does not
        // colour the background.
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        int x = this.f_97735_;
        int y = this.f_97736_;

        // The background comes first so that the arrow drawn next covers it.
        graphics.m_280218_(GUI_TEXTURE, x, y, 0, 0, this.f_97726_, this.f_97727_);
        renderBurnArrow(graphics, x, y);
    }

    /**
     * Draws a bar whose width matches the fraction of the current fuel already burned. For
     * example, burnLeft 150 and maxBurn 600 give progress 0.75 and a width of 18 of 24.
     */
    private void renderBurnArrow(GuiGraphics graphics, int x, int y) {
        long burnLeft = this.f_97732_.getSyncedBurnTimeLeft();
        long maxBurn = this.f_97732_.getSyncedMaxBurnTicks();

        // Nothing is drawn while no fuel is burning; the check also keeps the division below from
        // using a zero maxBurn.
        if (burnLeft <= 0L || maxBurn <= 0L) {
            return;
        }

        // Arrow fills up as the current fuel item burns down
        double progress = 1.0D - ((double) burnLeft / (double) maxBurn);
        // Rounding can give zero early in a burn (599 of 600 left gives 0.04, which rounds to 0).
        // If burnLeft exceeds maxBurn, progress is negative. Both cases are skipped by the width
        // check.
        int width = (int) Math.round(ARROW_WIDTH * progress);

        if (width > 0) {
            graphics.m_280218_(
                    GUI_TEXTURE,
                    x + ARROW_X,
                    y + ARROW_Y,
                    176,
                    0,
                    width,
                    ARROW_HEIGHT
            );
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Overlay text follows the super call, and m_280072_ runs last, so tooltips come after
        // everything else this frame.
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderOverlayText(graphics);
        this.m_280072_(graphics, mouseX, mouseY);
    }

    /**
     * Each label is centred over its slot by drawSlotLabel.
     */
    private void renderOverlayText(GuiGraphics graphics) {
        int x = this.f_97735_;
        int y = this.f_97736_;

        drawSlotLabel(graphics, "西瓜",
                x + MELON_SLOT_X + LABEL_X_ADJUST,
                y + SLOT_Y + LABEL_Y_OFFSET,
                0xAAAAAA);

        drawSlotLabel(graphics, "升级",
                x + UPGRADE_SLOT_X + LABEL_X_ADJUST,
                y + SLOT_Y + LABEL_Y_OFFSET,
                0xAAAAAA);

        // The circuit label turns blue only when isGTLoaded is true; otherwise it stays grey like
        // the other labels.
        int circuitColor = this.f_97732_.isGTLoaded() ? 0x55AAFF : 0xAAAAAA;
        drawSlotLabel(graphics, "电路",
                x + CIRCUIT_SLOT_X + LABEL_X_ADJUST,
                y + SLOT_Y + LABEL_Y_OFFSET,
                circuitColor);

        renderStatusLines(graphics, x + STATUS_X, y + STATUS_Y);
    }

    /**
     * Draws the generation line and, 10 px below it, the grid summary line.
     */
    private void renderStatusLines(GuiGraphics graphics, int x, int y) {
        BigInteger eupt = this.f_97732_.getSyncedEuPerTick();
        long burnLeft = this.f_97732_.getSyncedBurnTimeLeft();

        // Zero and negative output both show the idle text, so the burn time is shown only while
        // generating.
        if (eupt.signum() > 0) {
            String line = "⚡ " + VoltageHelper.toScientific(eupt) + " EU/t";
            graphics.m_280056_(this.f_96547_, line, x, y, 0x55FF55, false);
            String timeText = " | " + formatTime(burnLeft);
            // The time text starts 2 px after the measured width of the EU line, so it follows
            // that line however long the number is.
            graphics.m_280056_(this.f_96547_, timeText, x + this.f_96547_.m_92895_(line) + 2, y, 0xAAAAAA, false);
        } else {
            graphics.m_280056_(this.f_96547_, "待机中", x, y, 0xAAAAAA, false);
        }

        String gridLine = buildGridLine();
        graphics.m_280056_(this.f_96547_, gridLine, x, y + GRIDINFO_Y_OFFSET, getGridLineColor(), false);
    }

    /**
     * Each section reports the first check that fails. GT shows its tier and circuit count only
     * when it is both loaded and active, and GTM shows bound only when it is loaded and has an
     * owner.
     */
    private String buildGridLine() {
        String gtText;
        if (!this.f_97732_.isGTLoaded()) {
            gtText = "GT: 未加载";
        } else if (!this.f_97732_.isGTActive()) {
            gtText = "GT: 未激活";
        } else {
            gtText = "GT: " + VoltageHelper.getTierName(this.f_97732_.getGtVoltTier()) + " | x" + this.f_97732_.getCircuitCount();
        }

        String gtmText;
        if (!this.f_97732_.isGTMThingsLoaded()) {
            gtmText = "GTM: 未加载";
        } else if (!this.f_97732_.hasOwnerBound()) {
            gtmText = "GTM: 未绑定";
        } else {
            gtmText = "GTM: 已绑定";
        }

        return "电网: " + gtText + " | " + gtmText;
    }

    /**
     * Blue wins if either integration is fully ready. Orange means at least one is loaded but
     * neither is ready, for example GT loaded but inactive with GTM absent. Grey means neither is
     * loaded.
     */
    private int getGridLineColor() {
        boolean gtOk = this.f_97732_.isGTLoaded() && this.f_97732_.isGTActive();
        boolean gtmOk = this.f_97732_.isGTMThingsLoaded() && this.f_97732_.hasOwnerBound();

        if (gtOk || gtmOk) {
            return 0x55AAFF;
        }
        if (this.f_97732_.isGTLoaded() || this.f_97732_.isGTMThingsLoaded()) {
            return 0xFFAA55;
        }
        return 0x888888;
    }

    /**
     * Centres the text in an 18 px slot: a width of 10 gives drawX = slotX + 4. A width of 25
     * gives (18 - 25) / 2 = -3, because integer division truncates toward zero.
     */
    private void drawSlotLabel(GuiGraphics graphics,
                               String label,
                               int slotX,
                               int labelY,
                               int color) {
        int textWidth = this.f_96547_.m_92895_(label);
        int drawX = slotX + (SLOT_SIZE - textWidth) / 2;
        graphics.m_280056_(this.f_96547_, label, drawX, labelY, color, false);
    }

    /**
     * Whole seconds use 20 ticks each, with the remainder dropped. 1530 ticks is 76 s, shown as
     * "1m16s" with seconds padded to two digits; 1199 ticks is 59 s, shown as "59s".
     */
    private String formatTime(long ticks) {
        if (ticks <= 0L) {
            return "0s";
        }
        long totalSeconds = ticks / 20L;
        if (totalSeconds >= 60L) {
            long minutes = totalSeconds / 60L;
            long seconds = totalSeconds % 60L;
            return String.format("%dm%02ds", minutes, seconds);
        }
        return totalSeconds + "s";
    }

    @Override
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
        super.m_280072_(graphics, mouseX, mouseY);

        int x = this.f_97735_;
        int y = this.f_97736_;

        BigInteger eupt = this.f_97732_.getSyncedEuPerTick();

        if (isHoveringText(x + STATUS_X, y + STATUS_Y, mouseX, mouseY) && eupt.signum() > 0) {
            graphics.m_280666_(this.f_96547_, buildGenerationTooltip(eupt), mouseX, mouseY);
            return;
        }

        if (isHoveringText(x + STATUS_X, y + STATUS_Y + GRIDINFO_Y_OFFSET, mouseX, mouseY)) {
            graphics.m_280666_(this.f_96547_, buildGridStatusTooltip(), mouseX, mouseY);
            return;
        }

        // Each slot tooltip needs both the m_6774_ rectangle test and a passing check on the stack
        // at slot index 0, 1 or 2 of f_97732_.
        if (this.m_6774_(MELON_SLOT_X, SLOT_Y, SLOT_SIZE, SLOT_SIZE, mouseX, mouseY)
                && this.f_97732_.m_38853_(0).m_7993_().m_41619_()) {
            graphics.m_280666_(this.f_96547_, buildMelonSlotTooltip(), mouseX, mouseY);
            return;
        }

        if (this.m_6774_(UPGRADE_SLOT_X, SLOT_Y, SLOT_SIZE, SLOT_SIZE, mouseX, mouseY)
                && this.f_97732_.m_38853_(1).m_7993_().m_41619_()) {
            graphics.m_280666_(this.f_96547_, buildUpgradeSlotTooltip(), mouseX, mouseY);
            return;
        }

        if (this.m_6774_(CIRCUIT_SLOT_X, SLOT_Y, SLOT_SIZE, SLOT_SIZE, mouseX, mouseY)
                && this.f_97732_.m_38853_(2).m_7993_().m_41619_()) {
            graphics.m_280666_(this.f_96547_, buildCircuitSlotTooltip(), mouseX, mouseY);
        }
    }

    /**
     * Bounds are inclusive on both ends, giving a box 151 px wide and 10 px high; a textX of 100
     * covers 100 through 250.
     */
    private boolean isHoveringText(int textX, int textY, int mouseX, int mouseY) {
        return mouseX >= textX && mouseX <= textX + TEXT_HOVER_WIDTH
                && mouseY >= textY && mouseY <= textY + 9;
    }

    /**
     * The first lines show the full grouped number, unlike the shortened scientific form on the
     * screen. The remaining lines depend on isGTActive.
     */
    private List<Component> buildGenerationTooltip(BigInteger eupt) {
        List<Component> list = new ArrayList<>();
        list.add(Component.m_237113_("§a当前总发电量"));
        list.add(Component.m_237113_("§f" + VoltageHelper.toFullGrouped(eupt) + " EU/t"));

        if (this.f_97732_.isGTActive()) {
            list.add(Component.m_237113_("§bGT模式已激活"));
            list.add(Component.m_237113_("§7公式：基础发电 × 升级倍率 × 64A × 电路板数量 × 电路板电压"));
            list.add(Component.m_237113_("§7当前：64A " + VoltageHelper.getTierName(this.f_97732_.getGtVoltTier())
                    + "，电路板 x" + this.f_97732_.getCircuitCount()));
        } else {
            list.add(Component.m_237113_("§7普通模式"));
            list.add(Component.m_237113_("§7公式：基础发电 × 升级倍率"));
        }

        return list;
    }

    /**
     * The GT and GTM sections are built separately, each taking one of three branches, so the
     * tooltip always has both sections.
     */
    private List<Component> buildGridStatusTooltip() {
        List<Component> list = new ArrayList<>();
        list.add(Component.m_237113_("§b电网状态"));

        if (!this.f_97732_.isGTLoaded()) {
            list.add(Component.m_237113_("§8GT：未检测到"));
        } else if (!this.f_97732_.isGTActive()) {
            list.add(Component.m_237113_("§eGT：已加载，但未激活"));
            list.add(Component.m_237113_("§7放入 GT 电路板即可激活 GT 输出模式"));
        } else {
            list.add(Component.m_237113_("§aGT：已激活"));
            list.add(Component.m_237113_("§7输出模式：64A " + VoltageHelper.getTierName(this.f_97732_.getGtVoltTier())));
            list.add(Component.m_237113_("§7电路板数量：x" + this.f_97732_.getCircuitCount()));
        }

        if (!this.f_97732_.isGTMThingsLoaded()) {
            list.add(Component.m_237113_("§8GTM：未检测到"));
            list.add(Component.m_237113_("§7安装 GTMThings 后可启用玩家无线电网优先注电"));
        } else if (!this.f_97732_.hasOwnerBound()) {
            list.add(Component.m_237113_("§eGTM：未绑定 owner"));
            list.add(Component.m_237113_("§7只有玩家放置机器时，才会自动绑定 owner UUID"));
        } else {
            list.add(Component.m_237113_("§aGTM：已绑定玩家电网"));
            list.add(Component.m_237113_("§7本机将优先向 owner 对应无线电网注电"));
            list.add(Component.m_237113_("§7注电上限：当前 tick 发电量"));
        }

        return list;
    }

    /**
     * EU/t figures are read from the server config on every hover, so they follow whatever values
     * it holds.
     */
    private List<Component> buildMelonSlotTooltip() {
        List<Component> list = new ArrayList<>();
        list.add(Component.m_237113_("§a西瓜输入槽"));
        list.add(Component.m_237113_("§7支持以下燃料："));
        list.add(buildFuelTooltipLine("西瓜片", WMPConfig.SERVER.getMelonSliceEuPerTick()));
        list.add(buildFuelTooltipLine("镶金西瓜片", WMPConfig.SERVER.getGlisteringMelonSliceEuPerTick()));
        list.add(buildFuelTooltipLine("西瓜块", WMPConfig.SERVER.getMelonBlockEuPerTick()));
        list.add(buildFuelTooltipLine("自己这种西瓜", WMPConfig.SERVER.getCustomMelonEuPerTick()));
        return list;
    }

    private List<Component> buildUpgradeSlotTooltip() {
        List<Component> list = new ArrayList<>();
        list.add(Component.m_237113_("§6升级槽"));
        list.add(Component.m_237113_("§7可放入以下升级："));
        // The multipliers shown here are literal text and are not read from any config.
        list.add(Component.m_237113_("§f· 舰长            §7→ 发电倍率 ×§c198"));
        list.add(Component.m_237113_("§f· 提督            §7→ 发电倍率 ×§c1,998"));
        list.add(Component.m_237113_("§f· 总督            §7→ 发电倍率 ×§c19,998"));
        // These two base rates come from the config and go through formatEuPerTick, so a null or
        // negative value shows as 0.
        list.add(Component.m_237113_("§f· 栖宁念暖      §7→ 自己这种西瓜基础发电量变为 §b"
                + formatEuPerTick(WMPConfig.SERVER.getXinxinEuPerTick()) + " EU/t"));
        list.add(Component.m_237113_("§f· 空之律者-西琳   §7→ 自己这种西瓜基础发电量变为 §d"
                + formatEuPerTick(WMPConfig.SERVER.getHovEuPerTick()) + " EU/t"));
        list.add(Component.m_237113_("§c⚠ 升级物不会被消耗"));
        list.add(Component.m_237113_("§8注：升级槽一次只能放一种升级"));
        return list;
    }

    private List<Component> buildCircuitSlotTooltip() {
        List<Component> list = new ArrayList<>();

        // The slot description depends only on GT being loaded. The last line adds the live tier
        // and count only while GT is also active.
        if (this.f_97732_.isGTLoaded()) {
            list.add(Component.m_237113_("§bGT电路板槽"));
            list.add(Component.m_237113_("§a状态：已检测到 GregTech 联动"));
            list.add(Component.m_237113_("§7放入 GT 电路板后："));
            list.add(Component.m_237113_("§7· 电压等级由电路板标签决定"));
            list.add(Component.m_237113_("§7· 基础安培固定为 64A"));
            list.add(Component.m_237113_("§7· 电路板堆叠数量作为倍率"));
            list.add(Component.m_237113_("§7· 电路板电压参与最终发电计算"));
            list.add(Component.m_237113_("§7公式：基础发电 × 升级倍率 × 64A × 电路板数量 × 电路板电压"));
            if (this.f_97732_.isGTActive()) {
                list.add(Component.m_237113_("§e当前已激活：64A " + VoltageHelper.getTierName(this.f_97732_.getGtVoltTier())
                        + "，数量 x" + this.f_97732_.getCircuitCount()));
            } else {
                list.add(Component.m_237113_("§e当前未放入有效电路板"));
            }
        } else {
            list.add(Component.m_237113_("§8GT电路板槽（未激活）"));
            list.add(Component.m_237113_("§7未检测到 GregTech CEu Modern"));
            list.add(Component.m_237113_("§7安装 GT 后此槽位自动启用"));
        }

        return list;
    }

    /**
     * The 300s duration is fixed text; only the EU/t part comes from the caller.
     */
    private Component buildFuelTooltipLine(String fuelName, BigInteger euPerTick) {
        return Component.m_237113_("§f· " + fuelName + " §e300s  §7/ §6"
                + formatEuPerTick(euPerTick) + " EU/t");
    }

    /**
     * Null becomes zero and negatives are raised to zero by max, so -5 is shown as 0 before
     * grouping.
     */
    private String formatEuPerTick(BigInteger value) {
        return VoltageHelper.toFullGrouped(value == null ? BigInteger.ZERO : value.max(BigInteger.ZERO));
    }
}
