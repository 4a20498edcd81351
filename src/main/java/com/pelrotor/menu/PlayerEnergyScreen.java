/*
 * Client screen for a player's energy pool. It shows a summary column on the left (stored energy,
 * input and output per tick, bound machine count, page) and a paged, searchable machine list on
 * the right, all read from the menu's getters on every frame. The screen never changes that data
 * itself. It sends PlayerEnergyRequestPageC2SPacket with the trimmed search text and a page index,
 * or ClearPlayerEnergyPoolC2SPacket after a confirmation dialog, and then shows whatever the menu
 * holds. The periodic method m_181908_ drives the traffic: it debounces search edits, re-requests
 * the current page every tenth call, and keeps the box and page buttons in step with the menu. Row
 * drawing, row clicks and row tooltips share the same geometry, so the highlight, click target and
 * tooltip line up; clicking a row posts the machine's details to chat.
 */
package com.pelrotor.menu;

import com.pelrotor.network.ClearPlayerEnergyPoolC2SPacket;
import com.pelrotor.network.ModNetwork;
import com.pelrotor.network.PlayerEnergyRequestPageC2SPacket;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Inventory;
import org.lwjgl.glfw.GLFW;

/**
 * Every value shown comes from f_97732_ through getters such as getPageEntries and getCurrentPage,
 * read again on each frame or call rather than cached in this screen.
 */
public class PlayerEnergyScreen extends AbstractContainerScreen<PlayerEnergyMenu> {
    /**
     * Panel colours go to fills, so they carry a full 0xFF alpha byte.
     */
    private static final int PANEL_BG = 0xFF1F2430;
    private static final int PANEL_INNER = 0xFF2B3242;
    private static final int PANEL_HEADER = 0xFF39445C;
    private static final int PANEL_ACCENT = 0xFF63C7FF;
    private static final int PANEL_LINE = 0xFF4C5875;

    private static final int TEXT_TITLE = 0xFFFFFF;
    private static final int TEXT_NORMAL = 0xD8DEE9;
    private static final int TEXT_DIM = 0x9AA7BD;
    private static final int TEXT_GREEN = 0x66FFB3;
    private static final int TEXT_BLUE = 0x78C8FF;
    private static final int TEXT_ORANGE = 0xFFB366;
    private static final int TEXT_YELLOW = 0xFFE27A;
    private static final int TEXT_RED = 0xFFFF6666;

    /**
     * Row fills are translucent (alpha 0x33, and 0x55 when hovered), so the section panel shows
     * through them.
     */
    private static final int ROW_BG = 0x332D3648;
    private static final int ROW_HOVER = 0x5563C7FF;

    /**
     * All layout values are offsets from the screen origin f_97735_ / f_97736_; the section panels
     * span y 30 to 180.
     */
    private static final int HEADER_HEIGHT = 20;
    private static final int STATS_X = 10;
    private static final int STATS_Y = 30;
    private static final int STATS_WIDTH = 132;
    private static final int STATS_HEIGHT = 150;

    /**
     * The list starts 6 px right of the stats panel (10 + 132 = 142) and ends at 330, leaving the
     * same 10 px margin as STATS_X on a 340-wide screen.
     */
    private static final int LIST_X = 148;
    private static final int LIST_Y = 30;
    private static final int LIST_WIDTH = 182;
    private static final int LIST_HEIGHT = 150;

    /**
     * The search row sits at y 186, 6 px below the bottom of both panels (30 + 150 = 180).
     */
    private static final int SEARCH_X = 148;
    private static final int SEARCH_Y = 186;
    private static final int SEARCH_WIDTH = 140;
    private static final int SEARCH_HEIGHT = 18;

    /**
     * Rows advance by 18 px but are filled and hit-tested only 14 px tall, which leaves a gap
     * between rows.
     */
    private static final int ROW_HEIGHT = 18;

    /**
     * Adds digit grouping, e.g. 1234567 becomes 1,234,567 with the default locale's separator;
     * used for the full values in tooltips and chat.
     */
    private static final DecimalFormat GROUPED_FORMAT = new DecimalFormat("#,###");
    /**
     * Index n stands for 1000^n, so the last entry, at index 10, covers 10^30, which matches
     * maxPrefixExp in formatCompact.
     */
    private static final String[] SI_SUFFIXES = {"", "k", "M", "G", "T", "P", "E", "Z", "Y", "R", "Q"};

    private Button prevPageButton;
    private Button nextPageButton;
    private Button clearEnergyButton;
    private EditBox searchBox;

    /**
     * Last keyword sent as a search or taken from the menu; submitSearchIfChanged compares against
     * it so the same search is not sent twice.
     */
    private String lastSentKeyword = "";
    /**
     * Calls left before the debounced search is submitted; 0 means nothing is pending.
     */
    private int searchCooldown = 0;
    /**
     * Counts calls of m_181908_ up to the next automatic page refresh.
     */
    private int autoRefreshCooldown = 0;

    public PlayerEnergyScreen(PlayerEnergyMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // f_97726_ and f_97727_ are read back as the panel's width and height by the background
        // fills and the right-aligned header text, so the layout constants assume a 340 by 210
        // screen.
        this.f_97726_ = 340;
        this.f_97727_ = 210;
        // Pushes the inventory label off-screen
        this.f_97731_ = 10000;
    }

    /**
     * Builds the search box and the three buttons at positions offset from leftPos / topPos, so
     * they have to be rebuilt whenever those change.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();

        // The title is drawn at these coordinates in m_280003_.
        this.f_97728_ = 10;
        this.f_97729_ = 6;

        // Read only after the super call, which positions the container; every widget below is
        // placed relative to these.
        int x = this.f_97735_;
        int y = this.f_97736_;

        this.searchBox = new EditBox(
                this.f_96547_,
                x + SEARCH_X,
                y + SEARCH_Y,
                SEARCH_WIDTH,
                SEARCH_HEIGHT,
                Component.m_237115_("screen.wmp.player_energy.search_hint")
        );
        // Caps the search text at 64 characters.
        this.searchBox.m_94199_(64);
        this.searchBox.m_94182_(true);
        this.searchBox.m_94194_(true);
        this.searchBox.m_94186_(true);
        // Debounce: the search is sent once typing pauses for a few ticks
        this.searchBox.m_94151_(value -> this.searchCooldown = 8);

        // A null keyword from the menu counts as empty. Recording it as already sent means a
        // debounce triggered by this fill finds nothing new, provided the menu's keyword has no
        // surrounding spaces, because getCurrentKeyword trims.
        String initialKeyword = this.f_97732_.getSearchKeyword() == null ? "" : this.f_97732_.getSearchKeyword();
        this.searchBox.m_94144_(initialKeyword);
        this.lastSentKeyword = initialKeyword;

        this.m_142416_(this.searchBox);
        this.m_264313_(this.searchBox);

        // Both page buttons pass current ± 1 to requestPage, which clamps the target and drops
        // requests that would not change the page.
        this.prevPageButton = this.m_142416_(
                Button.m_253074_(Component.m_237113_("<"), button -> requestPage(this.f_97732_.getCurrentPage() - 1))
                        .m_252987_(x + SEARCH_X + SEARCH_WIDTH + 6, y + SEARCH_Y, 20, SEARCH_HEIGHT)
                        .m_253136_()
        );

        this.nextPageButton = this.m_142416_(
                Button.m_253074_(Component.m_237113_(">"), button -> requestPage(this.f_97732_.getCurrentPage() + 1))
                        .m_252987_(x + LIST_X + LIST_WIDTH - 20, y + SEARCH_Y, 20, SEARCH_HEIGHT)
                        .m_253136_()
        );

        // The clear button only opens a confirmation dialog; the clear packet is sent from that
        // dialog's callback.
        this.clearEnergyButton = this.m_142416_(
                Button.m_253074_(
                                Component.m_237115_("screen.wmp.player_energy.clear"),
                                button -> openClearConfirm()
                        )
                        .m_252987_(x + STATS_X, y + SEARCH_Y, 84, SEARCH_HEIGHT)
                        .m_253136_()
        );

        // Sets the buttons' state right away, so they are correct before the first m_181908_ call.
        updatePageButtons();
    }

    /**
     * Each call moves both counters one step: the search debounce counts down and submits on
     * reaching zero, and the refresh counter counts up. Page buttons are re-evaluated last, so
     * they reflect the page and total the menu reports at that moment.
     */
    @Override
    protected void m_181908_() {
        super.m_181908_();

        if (this.searchBox != null) {
            this.searchBox.m_94120_();
            // Follow the menu's keyword while the box is not being edited
            String menuKeyword = this.f_97732_.getSearchKeyword() == null ? "" : this.f_97732_.getSearchKeyword();
            // Taking the menu's keyword also updates lastSentKeyword, so it is not sent back as a
            // new search. While the box is being edited, its own text wins.
            if (!this.searchBox.m_93696_() && !this.searchBox.m_94155_().equals(menuKeyword)) {
                this.searchBox.m_94144_(menuKeyword);
                this.lastSentKeyword = menuKeyword;
            }
        }

        // Each edit resets this to 8, so a search goes out 8 calls after the last keystroke. For
        // example, keys on calls 1 and 3 lead to a submit on call 11.
        if (this.searchCooldown > 0) {
            this.searchCooldown--;
            if (this.searchCooldown == 0) {
                submitSearchIfChanged();
            }
        }

        // The counter resets at 10, so the current page is re-requested on every tenth call
        // whatever the user is doing.
        this.autoRefreshCooldown++;
        if (this.autoRefreshCooldown >= 10) {
            this.autoRefreshCooldown = 0;
            // The refresh carries the box's current trimmed text, not lastSentKeyword.
            requestCurrentPageRefresh();
        }

        updatePageButtons();
    }

    /**
     * Example: with 3 pages on page 2, pressing ">" asks for 3, which clamps to 2, equals the
     * current page, and sends nothing. With 0 pages, min(n, -1) is clamped up to 0. The menu's
     * page is not changed here.
     */
    private void requestPage(int newPage) {
        int clamped = Math.max(0, Math.min(newPage, this.f_97732_.getTotalPages() - 1));
        if (clamped == this.f_97732_.getCurrentPage()) {
            return;
        }

        ModNetwork.CHANNEL.sendToServer(
                new PlayerEnergyRequestPageC2SPacket(
                        getCurrentKeyword(),
                        clamped
                )
        );
    }

    /**
     * Called from both the debounce and Enter. Trimming means added trailing spaces count as no
     * change, and a new keyword always restarts at page 0.
     */
    private void submitSearchIfChanged() {
        String keyword = getCurrentKeyword();
        if (keyword.equals(this.lastSentKeyword)) {
            return;
        }

        this.lastSentKeyword = keyword;
        ModNetwork.CHANNEL.sendToServer(
                new PlayerEnergyRequestPageC2SPacket(keyword, 0)
        );
    }

    /**
     * Keeps the menu's page index and re-sends the box text, so counts and rates on the visible
     * page stay current.
     */
    private void requestCurrentPageRefresh() {
        ModNetwork.CHANNEL.sendToServer(
                new PlayerEnergyRequestPageC2SPacket(
                        getCurrentKeyword(),
                        this.f_97732_.getCurrentPage()
                )
        );
    }

    private void openClearConfirm() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null) {
            return;
        }

        // The dialog replaces this screen. Its callback reopens this screen for both answers, and
        // only a confirmed answer sends the clear.
        minecraft.m_91152_(new ConfirmScreen(
                confirmed -> {
                    minecraft.m_91152_(this);

                    if (!confirmed) {
                        return;
                    }

                    // The clear is sent before the refresh, so if the server handles them in
                    // order, the refreshed page already reflects the cleared pool.
                    ModNetwork.CHANNEL.sendToServer(new ClearPlayerEnergyPoolC2SPacket());
                    requestCurrentPageRefresh();
                },
                Component.m_237115_("screen.wmp.player_energy.clear_confirm_title"),
                Component.m_237115_("screen.wmp.player_energy.clear_confirm_message")
        ));
    }

    /**
     * Before m_7856_ has built the box this gives "", and the keyword is always trimmed.
     */
    private String getCurrentKeyword() {
        return this.searchBox == null ? "" : this.searchBox.m_94155_().trim();
    }

    private void updatePageButtons() {
        if (this.prevPageButton != null) {
            // Previous is enabled only above page 0, and next only below the last page; with a
            // total of 0 pages both come out false.
            this.prevPageButton.f_93623_ = this.f_97732_.getCurrentPage() > 0;
        }

        if (this.nextPageButton != null) {
            this.nextPageButton.f_93623_ = this.f_97732_.getCurrentPage() < (this.f_97732_.getTotalPages() - 1);
        }
    }

    /**
     * Fills are painted in order, each over the last: the whole screen, the 20 px header strip,
     * the inner area inset 2 px from the sides and bottom, then the two sections, the icon, the
     * list header and the rows.
     */
    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = this.f_97735_;
        int y = this.f_97736_;

        graphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, PANEL_BG);
        graphics.m_280509_(x, y, x + this.f_97726_, y + HEADER_HEIGHT, PANEL_HEADER);
        graphics.m_280509_(x + 2, y + HEADER_HEIGHT, x + this.f_97726_ - 2, y + this.f_97727_ - 2, PANEL_INNER);

        drawPanel(graphics, x + STATS_X, y + STATS_Y, STATS_WIDTH, STATS_HEIGHT, Component.m_237115_("screen.wmp.player_energy.section_summary"));
        drawPanel(graphics, x + LIST_X, y + LIST_Y, LIST_WIDTH, LIST_HEIGHT, Component.m_237115_("screen.wmp.player_energy.section_machines"));

        drawSearchIcon(graphics, x + LIST_X + LIST_WIDTH - 14, y + LIST_Y + 1);

        renderListHeader(graphics, x, y);
        renderMachineRows(graphics, x, y, mouseX, mouseY);
    }

    /**
     * The translucent body, a 12 px title bar and a 1 px rule at y + 12 give every section the
     * same top 13 px before its content.
     */
    private void drawPanel(GuiGraphics graphics, int x, int y, int width, int height, Component title) {
        graphics.m_280509_(x, y, x + width, y + height, 0x55313A4D);
        graphics.m_280509_(x, y, x + width, y + 12, 0x88455A7A);
        graphics.m_280614_(this.f_96547_, title, x + 4, y + 2, TEXT_TITLE, false);
        graphics.m_280509_(x, y + 12, x + width, y + 13, PANEL_LINE);
    }

    /**
     * Four bars outline a 7 by 7 square, and a 4 by 4 block hangs from its lower-right corner. The
     * whole shape is 10 px tall, so at y + 1 it fits inside the list's 12 px title bar.
     */
    private void drawSearchIcon(GuiGraphics graphics, int x, int y) {
        graphics.m_280509_(x + 1, y + 1, x + 6, y + 2, PANEL_ACCENT);
        graphics.m_280509_(x + 0, y + 2, x + 1, y + 6, PANEL_ACCENT);
        graphics.m_280509_(x + 6, y + 2, x + 7, y + 6, PANEL_ACCENT);
        graphics.m_280509_(x + 1, y + 6, x + 6, y + 7, PANEL_ACCENT);
        graphics.m_280509_(x + 5, y + 6, x + 9, y + 10, PANEL_ACCENT);
    }

    /**
     * Column offsets 0, 62, 98 and 136 match the text offsets in renderMachineRows. The header
     * sits at y 15, just below the 13 px title bar, with its rule 10 px lower; rows start at 28.
     */
    private void renderListHeader(GuiGraphics graphics, int left, int top) {
        int tableX = left + LIST_X + 4;
        int tableY = top + LIST_Y + 15;

        graphics.m_280614_(this.f_96547_, Component.m_237115_("screen.wmp.player_energy.table_name"), tableX, tableY, TEXT_DIM, false);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("screen.wmp.player_energy.table_type"), tableX + 62, tableY, TEXT_DIM, false);
        graphics.m_280614_(this.f_96547_, Component.m_237113_("EU/t"), tableX + 98, tableY, TEXT_DIM, false);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("screen.wmp.player_energy.table_pos"), tableX + 136, tableY, TEXT_DIM, false);
        graphics.m_280509_(tableX, tableY + 10, tableX + LIST_WIDTH - 8, tableY + 11, PANEL_LINE);
    }

    /**
     * Row i starts at LIST_Y + 28 + 18i; for example, the third row (i = 2) is at top + 94.
     */
    private void renderMachineRows(GuiGraphics graphics, int left, int top, int mouseX, int mouseY) {
        List<PlayerEnergyMenu.MachinePageEntry> entries = this.f_97732_.getPageEntries();

        int baseX = left + LIST_X + 4;
        int baseY = top + LIST_Y + 28;

        // With no entries, only a placeholder line is drawn, and no row fills.
        if (entries.isEmpty()) {
            graphics.m_280614_(this.f_96547_, Component.m_237115_("screen.wmp.player_energy.no_machines"), baseX, baseY + 12, TEXT_DIM, false);
            return;
        }

        for (int i = 0; i < entries.size(); i++) {
            int rowY = baseY + i * ROW_HEIGHT;
            PlayerEnergyMenu.MachinePageEntry entry = entries.get(i);

            // The hover box uses the same left edge (baseX - 2), width and 14 px height as the
            // fill below and as tryClickMachineRow, so the highlight matches the click target.
            boolean hovered = isMouseOverRow(mouseX, mouseY, baseX - 2, rowY - 1, LIST_WIDTH - 8, ROW_HEIGHT - 4);
            int rowColor = hovered ? ROW_HOVER : ROW_BG;
            graphics.m_280509_(baseX - 2, rowY - 1, baseX + LIST_WIDTH - 8, rowY + 13, rowColor);

            // The trim widths keep each column short of the next: 58 < 62, 62 + 28 < 98, 98 + 34 <
            // 136, and 136 + 42 = 178 reaches the list's inner edge.
            String nameText = trimToWidth(entry.getDisplayName(), 58);
            String typeText = trimToWidth(this.f_96547_.m_92834_(entry.getRoleLabel().getString(), 28), 28);
            String rateText = trimToWidth(formatSignedCompactRate(entry), 34);
            String posText = trimToWidth(entry.getX() + "," + entry.getY() + "," + entry.getZ(), 42);

            // Generators are drawn green; every other role, red.
            int typeColor = entry.isGenerator() ? TEXT_GREEN : TEXT_RED;
            int rateColor = entry.isGenerator() ? TEXT_GREEN : TEXT_RED;

            graphics.m_280056_(this.f_96547_, nameText, baseX, rowY + 2, TEXT_NORMAL, false);
            graphics.m_280056_(this.f_96547_, typeText, baseX + 62, rowY + 2, typeColor, false);
            graphics.m_280056_(this.f_96547_, rateText, baseX + 98, rowY + 2, rateColor, false);
            graphics.m_280056_(this.f_96547_, posText, baseX + 136, rowY + 2, TEXT_BLUE, false);
        }
    }

    /**
     * Drawn at x = 13, y = 48 in the same frame as the title at titleLabelX / titleLabelY. Tooltip hit
     * boxes add leftPos / topPos to reach the same spots.
     */
    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // The name shown is the local player's profile name, while the UUID comes from the menu's
        // owner; "Unknown" is used when there is no local player.
        String playerName = Minecraft.m_91087_().f_91074_ != null
                ? Minecraft.m_91087_().f_91074_.m_36316_().getName()
                : "Unknown";

        graphics.m_280614_(this.f_96547_, this.f_96539_, this.f_97728_, this.f_97729_, TEXT_TITLE, false);

        UUID uuid = this.f_97732_.getOwnerUUID();
        String shortUuid = shortenUuid(uuid);
        // Both header lines end 10 px from the right edge; renderUuidTooltip rebuilds the UUID
        // line's box from the same numbers.
        drawRightAligned(graphics, Component.m_237113_(playerName), this.f_97726_ - 10, 3, TEXT_NORMAL);
        drawRightAligned(graphics, Component.m_237113_(shortUuid), this.f_97726_ - 10, 12, TEXT_DIM);

        // x 13 and y 48 equal STATS_X + 3 and STATS_Y + 18. Each stat takes 20 px (label, then
        // value 10 px lower), so the energy value lands at y 78, the box renderSummaryTooltip
        // tests at y + 30.
        int x = 13;
        int y = 48;

        drawStatLine(graphics, Component.m_237115_("screen.wmp.player_energy.owner"), playerName, x, y, TEXT_NORMAL);
        drawStatLine(graphics, Component.m_237115_("screen.wmp.player_energy.energy"), formatCompact(this.f_97732_.getEnergy()) + " EU", x, y + 20, TEXT_GREEN);
        drawStatLine(graphics, Component.m_237115_("screen.wmp.player_energy.input_per_tick"), "+" + formatCompact(this.f_97732_.getTotalInput()) + " EU/t", x, y + 40, TEXT_GREEN);
        drawStatLine(graphics, Component.m_237115_("screen.wmp.player_energy.output_per_tick"), "-" + formatCompact(this.f_97732_.getTotalOutput()) + " EU/t", x, y + 60, TEXT_RED);
        drawStatLine(graphics, Component.m_237115_("screen.wmp.player_energy.bound_machines"), String.valueOf(this.f_97732_.getMachineCount()), x, y + 80, TEXT_YELLOW);

        // The page line sits apart from the stats: its label at 158 and value at 168 keep it
        // inside the panel's bottom edge at 180.
        int pageY = 158;
        drawStatLine(
                graphics,
                Component.m_237115_("screen.wmp.player_energy.page"),
                (this.f_97732_.getCurrentPage() + 1) + " / " + this.f_97732_.getTotalPages(),
                x,
                pageY,
                TEXT_DIM
        );
    }

    private void drawStatLine(GuiGraphics graphics, Component label, String value, int x, int y, int valueColor) {
        graphics.m_280614_(this.f_96547_, label, x, y, TEXT_DIM, false);
        graphics.m_280056_(this.f_96547_, value, x, y + 10, valueColor, false);
    }

    /**
     * Subtracts the measured width, so the text ends at rightX whatever its length.
     */
    private void drawRightAligned(GuiGraphics graphics, Component text, int rightX, int y, int color) {
        int width = this.f_96547_.m_92852_(text);
        graphics.m_280614_(this.f_96547_, text, rightX - width, y, color, false);
    }

    /**
     * Example: 1234567 has 7 digits, so the exponent is 6 and suffixExp is 2. Dividing by 10^6 at
     * one decimal, HALF_UP, gives 1.2, printed "1.2M". Values under 1000 print as plain digits,
     * and null or non-positive values print "0".
     */
    private String formatCompact(BigInteger value) {
        if (value == null || value.signum() <= 0) {
            return "0";
        }

        int digitLength = value.toString().length();
        int maxPrefixExp = 30;

        int exponent = digitLength - 1;
        // Numbers of 32 or more digits go past the last suffix and are shown in scientific form.
        if (exponent > maxPrefixExp) {
            return formatScientific(value);
        }

        int suffixExp = exponent / 3;
        if (suffixExp <= 0) {
            return value.toString();
        }

        if (suffixExp >= SI_SUFFIXES.length) {
            return formatScientific(value);
        }

        BigDecimal number = new BigDecimal(value);
        BigDecimal divisor = BigDecimal.valueOf(1000L).pow(suffixExp);
        // Example: 150000 gives 150.0, which is re-divided at scale 0 to 150 and printed "150k".
        // 20000 gives 20.0, printed "20k" after stripping zeros.
        BigDecimal scaled = number.divide(divisor, 1, RoundingMode.HALF_UP);
        // Three-digit values show no decimal, so they are rounded once, from the value itself.
        if (scaled.compareTo(BigDecimal.valueOf(100L)) >= 0) {
            scaled = number.divide(divisor, 0, RoundingMode.HALF_UP);
        }

        // Rounding may carry over into the next suffix (e.g. 999.95k -> 1000.0k, 999.5k -> 1000k)
        if (scaled.compareTo(BigDecimal.valueOf(1000L)) >= 0) {
            suffixExp++;
            // A carry past the largest suffix (e.g. 999.95Q) falls back to scientific form instead
            // of indexing past the array.
            if (suffixExp >= SI_SUFFIXES.length) {
                return formatScientific(value);
            }
            divisor = BigDecimal.valueOf(1000L).pow(suffixExp);
            scaled = number.divide(divisor, 1, RoundingMode.HALF_UP);
        }

        String text;
        if (scaled.compareTo(BigDecimal.valueOf(100L)) >= 0) {
            text = scaled.setScale(0, RoundingMode.HALF_UP).toPlainString();
        } else {
            text = scaled.stripTrailingZeros().toPlainString();
        }

        return text + SI_SUFFIXES[suffixExp];
    }

    /**
     * Keeps the first digit and at most two more, truncating rather than rounding, and trims
     * trailing zeros and a bare point. Example: a 31-digit value starting 1299 gives "1.29E30",
     * and 10^31 gives "1E31".
     */
    private String formatScientific(BigInteger value) {
        if (value == null || value.signum() <= 0) {
            return "0";
        }

        String plain = value.toString();
        int exponent = plain.length() - 1;

        String mantissa;
        if (plain.length() == 1) {
            mantissa = plain;
        } else if (plain.length() == 2) {
            mantissa = plain.charAt(0) + "." + plain.charAt(1);
        } else {
            mantissa = plain.charAt(0) + "." + plain.substring(1, 3);
        }

        while (mantissa.endsWith("0")) {
            mantissa = mantissa.substring(0, mantissa.length() - 1);
        }
        if (mantissa.endsWith(".")) {
            mantissa = mantissa.substring(0, mantissa.length() - 1);
        }

        return mantissa + "E" + exponent;
    }

    /**
     * Used wherever the exact figure is wanted (tooltips and chat); null or non-positive values
     * print "0", and a formatting failure falls back to plain digits.
     */
    private String formatFull(BigInteger value) {
        if (value == null || value.signum() <= 0) {
            return "0";
        }

        try {
            return GROUPED_FORMAT.format(value);
        } catch (Exception ignored) {
            return value.toString();
        }
    }

    /**
     * A 36-character UUID string becomes its first 8 characters, "..." and its last 4 (15
     * characters in all), short enough for the header line.
     */
    private String shortenUuid(UUID uuid) {
        if (uuid == null) {
            return "N/A";
        }

        String s = uuid.toString();
        if (s.length() <= 13) {
            return s;
        }

        return s.substring(0, 8) + "..." + s.substring(s.length() - 4);
    }

    /**
     * Drops one character at a time until the text plus "..." fits maxWidth. If nothing fits, the
     * result is "..." alone; text that already fits is returned unchanged, with no ellipsis.
     */
    private String trimToWidth(String text, int maxWidth) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        if (this.f_96547_.m_92895_(text) <= maxWidth) {
            return text;
        }
        String ellipsis = "...";
        String result = text;
        while (!result.isEmpty() && this.f_96547_.m_92895_(result + ellipsis) > maxWidth) {
            result = result.substring(0, result.length() - 1);
        }
        return result + ellipsis;
    }

    /**
     * Both bounds are inclusive, so a box of width w covers w + 1 pixels. The summary tooltips
     * also use this test.
     */
    private boolean isMouseOverRow(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
    }

    /**
     * The search box gets the click first and takes focus if it handles it. A click on a machine
     * row is consumed here and never reaches super.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (this.searchBox != null && this.searchBox.m_6375_(mouseX, mouseY, button)) {
            this.m_7522_(this.searchBox);
            return true;
        }

        if (tryClickMachineRow(mouseX, mouseY)) {
            return true;
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // Typed characters go to the box only while it is focused; otherwise super handles them.
        if (this.searchBox != null && this.searchBox.m_93696_() && this.searchBox.m_5534_(codePoint, modifiers)) {
            return true;
        }
        return super.m_5534_(codePoint, modifiers);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (this.searchBox != null && this.searchBox.m_93696_()) {
            // Enter submits at once, bypassing the debounce. When the countdown then runs out,
            // submitSearchIfChanged finds the keyword already sent and does nothing.
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                submitSearchIfChanged();
                return true;
            }
            // While the box is focused it gets keys before super, and only Escape reaches super,
            // so typing is not also read as a container key.
            if (this.searchBox.m_7933_(keyCode, scanCode, modifiers) || keyCode != GLFW.GLFW_KEY_ESCAPE) {
                return true;
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Uses the same geometry as renderMachineRows (LIST_X + 2 equals its baseX - 2). Rows 18 px
     * apart with 15 px inclusive boxes never overlap, so at most one row matches and the first
     * match wins.
     */
    private boolean tryClickMachineRow(double mouseX, double mouseY) {
        int left = this.f_97735_;
        int top = this.f_97736_;
        List<PlayerEnergyMenu.MachinePageEntry> entries = this.f_97732_.getPageEntries();

        int baseX = left + LIST_X + 2;
        int baseY = top + LIST_Y + 28;
        int width = LIST_WIDTH - 8;

        for (int i = 0; i < entries.size(); i++) {
            int rowY = baseY + i * ROW_HEIGHT;
            if (isMouseOverRow(mouseX, mouseY, baseX, rowY - 1, width, ROW_HEIGHT - 4)) {
                sendMachineToChat(entries.get(i));
                return true;
            }
        }

        return false;
    }

    /**
     * Posts five chat lines for the entry: header, dimension, position, role with rate, and a
     * clickable command. Nothing is shown when there is no local player.
     */
    private void sendMachineToChat(PlayerEnergyMenu.MachinePageEntry entry) {
        if (Minecraft.m_91087_().f_91074_ == null) {
            return;
        }

        // Built from the entry's dimension and block coordinates, so the suggested command
        // teleports into the machine's dimension as well as to its position.
        String executeCommand = "/execute in " + entry.getDimension() + " run tp @s "
                + entry.getX() + " " + entry.getY() + " " + entry.getZ();

        MutableComponent header = Component.m_237110_(
                "screen.wmp.player_energy.chat.machine_header",
                entry.getDisplayName()
        );

        MutableComponent line1 = Component.m_237110_(
                "screen.wmp.player_energy.chat.dimension",
                entry.getDimension()
        );

        MutableComponent line2 = Component.m_237110_(
                "screen.wmp.player_energy.chat.position",
                entry.getX() + ", " + entry.getY() + ", " + entry.getZ()
        );

        // The role label is followed by the full grouped rate, unlike the list, which shows the
        // compact form.
        MutableComponent line3 = entry.getRoleLabel().m_6881_()
                .m_7220_(Component.m_237113_(" | " + formatFull(entry.getDisplayedRate()) + " EU/t"));

        // Clicking puts the teleport command into the chat box instead of running it
        MutableComponent clickable = Component.m_237115_("screen.wmp.player_energy.chat.suggest_command")
                .m_130938_(style -> style
                        .m_178520_(0x63C7FF)
                        .m_131162_(true)
                        .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, executeCommand))
                        .m_131144_(new HoverEvent(
                                HoverEvent.Action.f_130831_,
                                Component.m_237115_("screen.wmp.player_energy.chat.suggest_command_hover")
                        ))
                );

        Minecraft.m_91087_().f_91074_.m_213846_(header);
        Minecraft.m_91087_().f_91074_.m_213846_(line1);
        Minecraft.m_91087_().f_91074_.m_213846_(line2);
        Minecraft.m_91087_().f_91074_.m_213846_(line3);
        Minecraft.m_91087_().f_91074_.m_213846_(clickable);
    }

    /**
     * Each helper checks its own hover box and draws independently of the others;
     * renderSummaryTooltip and renderMachineRowTooltip stop at their first match.
     */
    @Override
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
        super.m_280072_(graphics, mouseX, mouseY);
        renderUuidTooltip(graphics, mouseX, mouseY);
        renderSearchTooltip(graphics, mouseX, mouseY);
        renderSummaryTooltip(graphics, mouseX, mouseY);
        renderMachineRowTooltip(graphics, mouseX, mouseY);
    }

    private void renderUuidTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        UUID uuid = this.f_97732_.getOwnerUUID();
        if (uuid == null) {
            return;
        }

        String shortUuid = shortenUuid(uuid);
        int textWidth = this.f_96547_.m_92895_(shortUuid);
        // Repeats the placement in m_280003_ (right edge at f_97726_ - 10, line at y 12) in screen
        // coordinates, with a 9 px tall line box.
        int x = this.f_97735_ + this.f_97726_ - 10 - textWidth;
        int y = this.f_97736_ + 12;

        if (mouseX >= x && mouseX <= x + textWidth && mouseY >= y && mouseY <= y + 9) {
            List<Component> tooltip = new ArrayList<>();
            tooltip.add(Component.m_237115_("screen.wmp.player_energy.tooltip.uuid"));
            tooltip.add(Component.m_237113_(uuid.toString()));
            graphics.m_280666_(this.f_96547_, tooltip, mouseX, mouseY);
        }
    }

    private void renderSearchTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (this.searchBox == null) {
            return;
        }

        // The hover box is the search box's own position and size, so it follows the widget built
        // in m_7856_.
        if (mouseX >= this.searchBox.m_252754_() && mouseX <= this.searchBox.m_252754_() + this.searchBox.m_5711_()
                && mouseY >= this.searchBox.m_252907_() && mouseY <= this.searchBox.m_252907_() + this.searchBox.m_93694_()) {
            graphics.m_280666_(
                    this.f_96547_,
                    List.of(Component.m_237115_("screen.wmp.player_energy.tooltip.search_box")),
                    mouseX,
                    mouseY
            );
        }
    }

    private void renderSummaryTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        int left = this.f_97735_;
        int top = this.f_97736_;

        // These are the stat origin (13, 48) from m_280003_ in screen coordinates. The offsets
        // +30, +50 and +70 below hit the value lines of energy, input and output, since each label
        // sits at +20n and its value 10 px lower.
        int x = left + STATS_X + 3;
        int y = top + STATS_Y + 18;
        int valueWidth = STATS_WIDTH - 16;
        int valueHeight = 10;

        if (isMouseOverRow(mouseX, mouseY, x, y + 30, valueWidth, valueHeight)) {
            graphics.m_280666_(
                    this.f_96547_,
                    List.of(
                            Component.m_237115_("screen.wmp.player_energy.energy"),
                            Component.m_237113_(formatFull(this.f_97732_.getEnergy()) + " EU")
                    ),
                    mouseX,
                    mouseY
            );
            return;
        }

        if (isMouseOverRow(mouseX, mouseY, x, y + 50, valueWidth, valueHeight)) {
            graphics.m_280666_(
                    this.f_96547_,
                    List.of(
                            Component.m_237115_("screen.wmp.player_energy.input_per_tick"),
                            Component.m_237113_(formatFull(this.f_97732_.getTotalInput()) + " EU/t")
                    ),
                    mouseX,
                    mouseY
            );
            return;
        }

        if (isMouseOverRow(mouseX, mouseY, x, y + 70, valueWidth, valueHeight)) {
            graphics.m_280666_(
                    this.f_96547_,
                    List.of(
                            Component.m_237115_("screen.wmp.player_energy.output_per_tick"),
                            Component.m_237113_(formatFull(this.f_97732_.getTotalOutput()) + " EU/t")
                    ),
                    mouseX,
                    mouseY
            );
        }
    }

    private void renderMachineRowTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        int left = this.f_97735_;
        int top = this.f_97736_;
        List<PlayerEnergyMenu.MachinePageEntry> entries = this.f_97732_.getPageEntries();

        // Same row boxes as tryClickMachineRow, so the tooltip appears exactly where a click would
        // post the machine to chat.
        int baseX = left + LIST_X + 2;
        int baseY = top + LIST_Y + 28;
        int width = LIST_WIDTH - 8;

        for (int i = 0; i < entries.size(); i++) {
            int rowY = baseY + i * ROW_HEIGHT;

            if (!isMouseOverRow(mouseX, mouseY, baseX, rowY - 1, width, ROW_HEIGHT - 4)) {
                continue;
            }

            PlayerEnergyMenu.MachinePageEntry entry = entries.get(i);
            List<Component> tooltip = new ArrayList<>();
            tooltip.add(Component.m_237113_(entry.getDisplayName()));
            tooltip.add(Component.m_237110_("screen.wmp.player_energy.tooltip.dimension", entry.getDimension()));
            tooltip.add(Component.m_237110_("screen.wmp.player_energy.tooltip.position", entry.getX() + ", " + entry.getY() + ", " + entry.getZ()));

            // Generators show their input per tick with "+", and all other roles show their output
            // per tick with "-". The list cell instead uses getDisplayedRate with the same sign
            // rule.
            if (entry.isGenerator()) {
                tooltip.add(Component.m_237110_("screen.wmp.player_energy.tooltip.type", entry.getRoleLabel()));
                tooltip.add(Component.m_237110_("screen.wmp.player_energy.tooltip.rate", "+" + formatFull(entry.getInputPerTick()) + " EU/t"));
            } else {
                tooltip.add(Component.m_237110_("screen.wmp.player_energy.tooltip.type", entry.getRoleLabel()));
                tooltip.add(Component.m_237110_("screen.wmp.player_energy.tooltip.rate", "-" + formatFull(entry.getOutputPerTick()) + " EU/t"));
            }

            tooltip.add(Component.m_237115_("screen.wmp.player_energy.tooltip.click_hint"));

            graphics.m_280666_(this.f_96547_, tooltip, mouseX, mouseY);
            return;
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The background goes first and the tooltips last, so the tooltips draw over the panel,
        // slots and labels.
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.m_280072_(graphics, mouseX, mouseY);
    }

    /**
     * The sign comes only from isGenerator. formatCompact returns "0" for zero or negative rates,
     * so such a row reads "+0" or "-0"; for example, a generator at 1500 reads "+1.5k".
     */
    private String formatSignedCompactRate(PlayerEnergyMenu.MachinePageEntry entry) {
        if (entry == null) {
            return "0";
        }

        BigInteger rate = entry.getDisplayedRate();
        String compact = formatCompact(rate);
        return entry.isGenerator() ? "+" + compact : "-" + compact;
    }
}
