// Stand-in for Minecraft's chat Component (the game is not available here): literal and translatable text.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    /** getStyle */
    Style m_7383_();

    default MutableComponent m_6881_() {
        return ((MutableComponent) this).copyOf();
    }

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}
