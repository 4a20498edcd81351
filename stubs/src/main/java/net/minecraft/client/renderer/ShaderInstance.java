// Stand-in for Minecraft's ShaderInstance (there is no renderer here).
package net.minecraft.client.renderer;

public class ShaderInstance {
}
