/*
 * Registers the block entity type for the watermelon generator block under the mod's id.
 */
package com.pelrotor.registry;

import com.pelrotor.WMP;
import com.pelrotor.blockentity.WatermelonGeneratorBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class BlockEntityRegistry {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, WMP.MOD_ID);

    /**
     * The supplier calls BlockRegistry.WATERMELON_GENERATOR.get(), so it must only run after the
     * block register has been filled. The resulting type is valid on that one block only.
     */
    public static final RegistryObject<BlockEntityType<WatermelonGeneratorBlockEntity>> WATERMELON_GENERATOR_BE =
            BLOCK_ENTITIES.register("watermelon_generator",
                    () -> BlockEntityType.Builder.m_155273_(WatermelonGeneratorBlockEntity::new,
                            BlockRegistry.WATERMELON_GENERATOR.get()).m_58966_(null));
}
