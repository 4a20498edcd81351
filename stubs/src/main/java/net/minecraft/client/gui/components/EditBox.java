// Stand-in for Minecraft's EditBox (the game is not available here): a text field taking typed characters while focused,
// telling its responder of each change.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean canLoseFocus = true;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            m_94144_(value.substring(0, maxLength));
        }
    }

    public void m_94182_(boolean bordered) {
        this.bordered = bordered;
    }

    public void m_94194_(boolean visible) {
        this.f_93624_ = visible;
    }

    public void m_94186_(boolean canLoseFocus) {
        this.canLoseFocus = canLoseFocus;
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) {
            responder.accept(value);
        }
    }

    public String m_94155_() {
        return value;
    }

    /** tick: the cursor blink, which nothing here shows. */
    public void m_94120_() {
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!f_93624_) {
            return false;
        }
        boolean inside = clicked(mouseX, mouseY);
        if (canLoseFocus) {
            m_93692_(inside);
        }
        return m_93696_() && inside && button == 0;
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!f_93624_ || !m_93696_()) {
            return false;
        }
        // Characters that pass the check are added to the end of the value, while Minecraft's
        // EditBox inserts them at the cursor and replaces any selection.
        if (codePoint >= ' ' && codePoint != 127 && codePoint != '\u00A7') {
            m_94144_(value + codePoint);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!f_93624_ || !m_93696_()) {
            return false;
        }
        // Backspace is the only key handled, and it removes the last character, while Minecraft
        // also handles Delete, the arrow keys, Home, End, and select-all, copy, cut and paste, and
        // deletes at the cursor.
        if (keyCode == 259) {
            if (!value.isEmpty()) {
                m_94144_(value.substring(0, value.length() - 1));
            }
            return true;
        }
        return false;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (bordered) {
            graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
        }
        graphics.m_280056_(font, value, m_252754_() + 4, m_252907_() + (f_93619_ - 8) / 2, 0xE0E0E0, true);
    }
}
