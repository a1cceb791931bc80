// Stand-in of the game server's event for a player who joins.
package net.risingworld.api.events.player;

import net.risingworld.api.objects.Player;

public class PlayerConnectEvent extends PlayerEvent {
  public PlayerConnectEvent(Player player) {
    super(player);
  }
}
