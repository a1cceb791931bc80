// Stand-in of the game server's event for a click on a GUI element of the player's screen.
package net.risingworld.api.events.player;

import net.risingworld.api.gui.GuiLabel;
import net.risingworld.api.objects.Player;

public class PlayerGuiElementClickEvent extends PlayerEvent {
  private final GuiLabel element;

  public PlayerGuiElementClickEvent(Player player, GuiLabel element) {
    super(player);
    this.element = element;
  }

  public GuiLabel getGuiElement() {
    return element;
  }
}
