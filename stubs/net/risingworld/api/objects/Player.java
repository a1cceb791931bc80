// Stand-in of the game server's player: what the example Server sets (name, admin flag, group,
// position, view direction) and what the plug-in gives the player (attributes, keys, messages,
// world elements, the GUI labels on the screen).
package net.risingworld.api.objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.risingworld.api.gui.GuiLabel;
import net.risingworld.api.utils.Vector3f;
import net.risingworld.api.worldelements.World3DModel;

public class Player {
  private final String name;
  private final boolean admin;
  private final String group;
  private final Map<String, Object> attributes = new HashMap<>();
  private final Set<Integer> keys = new HashSet<>();
  private boolean listenForKeyInput = false;
  private final List<World3DModel> worldElements = new ArrayList<>();
  public final List<GuiLabel> guiElements = new ArrayList<>();
  public volatile Vector3f position = new Vector3f(0, 0, 0);
  public volatile Vector3f viewDirection = new Vector3f(0, 0, 1);

  public Player(String name, boolean admin, String group) {
    this.name = name;
    this.admin = admin;
    this.group = group;
  }

  public String getName() {
    return name;
  }

  public boolean isAdmin() {
    return admin;
  }

  public String getPermissionGroup() {
    return group;
  }

  public void setAttribute(String key, Object value) {
    attributes.put(key, value);
  }

  public boolean hasAttribute(String key) {
    return attributes.containsKey(key);
  }

  public Object getAttribute(String key) {
    return attributes.get(key);
  }

  /**
   * Printed to standard output in this stub, while the game server shows the message in the
   * player's chat.
   */
  public void sendTextMessage(String message) {
    System.out.println(name + " <- " + message);
  }

  public void addWorldElement(World3DModel element) {
    if (!element.isDestroyed() && !worldElements.contains(element)) worldElements.add(element);
  }

  public void removeWorldElement(World3DModel element) {
    worldElements.remove(element);
  }

  public List<World3DModel> getWorldElements() {
    worldElements.removeIf(World3DModel::isDestroyed);
    return worldElements;
  }

  public void registerKeys(int keyCode) {
    keys.add(keyCode);
  }

  public void setListenForKeyInput(boolean listen) {
    listenForKeyInput = listen;
  }

  /** A key reaches the plug-in only when the player listens for key input and registered it. */
  public boolean sendsKey(int keyCode) {
    return listenForKeyInput && keys.contains(keyCode);
  }

  public Vector3f getPosition() {
    return new Vector3f(position);
  }

  public Vector3f getViewDirection() {
    return new Vector3f(viewDirection);
  }
}
