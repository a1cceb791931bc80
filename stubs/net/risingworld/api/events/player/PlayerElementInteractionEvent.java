// Stand-in of the game server's event for a player who interacts with a world element.
package net.risingworld.api.events.player;

import net.risingworld.api.objects.Player;
import net.risingworld.api.worldelements.World3DModel;

public class PlayerElementInteractionEvent extends PlayerEvent {
  private final World3DModel worldElement;

  public PlayerElementInteractionEvent(Player player, World3DModel worldElement) {
    super(player);
    this.worldElement = worldElement;
  }

  public World3DModel getWorldElement() {
    return worldElement;
  }
}
