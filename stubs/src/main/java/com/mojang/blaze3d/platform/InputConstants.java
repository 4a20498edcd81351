// Stand-in for Mojang's blaze3d InputConstants (not available here).
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE
    }
}
