// Stand-in for Minecraft's network Connection (the game is not available here): one player's link between the integrated server and the client.
package net.minecraft.network;

public class Connection {
}
