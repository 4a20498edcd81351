// Stand-in for Minecraft's text Style (the game is not available here): colour, underline, click and hover events.
package net.minecraft.network.chat;

public final class Style {
    public static final Style f_131099_ = new Style(null, null, null, null);

    private final Integer color;
    private final Boolean underlined;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(Integer color, Boolean underlined, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.underlined = underlined;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public Style m_178520_(int rgb) {
        return new Style(rgb, underlined, clickEvent, hoverEvent);
    }

    public Style m_131162_(Boolean underlined) {
        return new Style(color, underlined, clickEvent, hoverEvent);
    }

    public Style m_131142_(ClickEvent clickEvent) {
        return new Style(color, underlined, clickEvent, hoverEvent);
    }

    public Style m_131144_(HoverEvent hoverEvent) {
        return new Style(color, underlined, clickEvent, hoverEvent);
    }

    /**
     * Returns the raw rgb Integer, or null when unset, whereas the game's getColor returns a
     * TextColor.
     */
    public Integer getColor() {
        return color;
    }

    public boolean isUnderlined() {
        return Boolean.TRUE.equals(underlined);
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    public HoverEvent getHoverEvent() {
        return hoverEvent;
    }
}
