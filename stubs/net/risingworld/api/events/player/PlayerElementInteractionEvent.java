// Stand-in of the game server's event for a player who interacts with a world element.
package net.risingworld.api.events.player;

import net.risingworld.api.objects.Player;

public class PlayerElementInteractionEvent extends PlayerEvent {
  public PlayerElementInteractionEvent(Player player) {
    super(player);
  }
}
