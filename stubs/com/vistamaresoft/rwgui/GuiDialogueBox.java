// Replacement of the GUI library's dialogue box (written from MyDlgBox's calls): a title and a close
// control "X" above its layouts. A click on one of its labels calls the callback with that label's
// id and data; the close control closes the box and calls it with id -1.
package com.vistamaresoft.rwgui;

import java.util.ArrayList;
import java.util.List;

import net.risingworld.api.Plugin;
import net.risingworld.api.events.EventMethod;
import net.risingworld.api.events.Listener;
import net.risingworld.api.events.player.PlayerGuiElementClickEvent;
import net.risingworld.api.gui.GuiLabel;
import net.risingworld.api.objects.Player;

public class GuiDialogueBox extends GuiLayout implements Listener {
  private final Plugin plugin;
  private final GuiLabel title;
  private final GuiLabel closeControl = new GuiLabel("X", 0, 0, false);
  private RWGui.RWGuiCallback callback;
  private final List<Player> shownTo = new ArrayList<>();
  private float posX = 0.5f, posY = 0.5f;

  public GuiDialogueBox(Plugin plugin, String titleText, int layoutType, RWGui.RWGuiCallback callback) {
    this.plugin = plugin;
    this.title = new GuiLabel(titleText, 0, 0, false);
    this.callback = callback;
    plugin.registerEventListener(this);
  }

  public void setCallback(RWGui.RWGuiCallback callback) {
    this.callback = callback;
  }

  public void setPosition(float x, float y, boolean relative) {
    posX = x;
    posY = y;
  }

  public float getPositionX() {
    return posX;
  }

  public float getPositionY() {
    return posY;
  }

  public float getWidth() {
    return 400f;
  }

  public void show(Player player) {
    if (shownTo.contains(player)) return;
    shownTo.add(player);
    player.guiElements.addAll(labels());
  }

  public void close(Player player) {
    shownTo.remove(player);
    player.guiElements.removeAll(labels());
  }

  /** The title, the close control and the labels of all layouts. */
  private List<GuiLabel> labels() {
    List<GuiLabel> labels = new ArrayList<>(List.of(title, closeControl));
    for (Child child : allChildren()) labels.add(child.label());
    return labels;
  }

  public void destroy() {
    for (Player player : new ArrayList<>(shownTo)) close(player);
    plugin.unregisterEventListener(this);
  }

  @EventMethod
  public void onClick(PlayerGuiElementClickEvent evt) {
    Player player = evt.getPlayer();
    if (!shownTo.contains(player)) return;
    if (evt.getGuiElement() == closeControl) {
      close(player);
      callback.onCall(player, -1, null);
      return;
    }
    for (Child child : allChildren()) {
      if (child.label() == evt.getGuiElement()) callback.onCall(player, child.id(), child.data());
    }
  }
}
