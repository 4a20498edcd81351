/*
 * Registers the watermelon generator block. Its id, "watermelon_generator", is reused by the block
 * item and the block entity type registrations.
 */
package com.pelrotor.registry;

import com.pelrotor.WMP;
import com.pelrotor.block.WatermelonGeneratorBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class BlockRegistry {
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, WMP.MOD_ID);

    /**
     * The block is built inside the supplier, so the WatermelonGeneratorBlock instance only exists
     * once the BLOCKS register fires. Other code reaches it through get().
     */
    public static final RegistryObject<Block> WATERMELON_GENERATOR =
            BLOCKS.register("watermelon_generator",
                    () -> new WatermelonGeneratorBlock(BlockBehaviour.Properties.m_284310_()
                            .m_60913_(3.0f, 6.0f)
                            .m_60918_(SoundType.f_56743_)
                            .m_60955_()
                            .m_60999_()));
}
