// Stand-in for Forge's FMLEnvironment (Forge is not available here): one process plays the integrated server and the client.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;
}
