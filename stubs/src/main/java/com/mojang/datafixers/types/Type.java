// Stand-in for Mojang's DataFixerUpper Type (not available here); the mod passes null for it.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
