// Stand-in for Forge's Event base class (Forge is not available here).
package net.minecraftforge.eventbus.api;

public class Event {
}
