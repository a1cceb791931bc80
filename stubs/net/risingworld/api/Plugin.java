// Stand-in of the game server's plug-in base class (the game server is not rebuilt): the example
// Server fills in the plug-in's folder, its plugin.yml entries and itself.
package net.risingworld.api;

import java.util.Map;

import net.risingworld.api.events.Event;
import net.risingworld.api.events.Listener;

public abstract class Plugin {
  Server server;
  String path;
  Map<String, String> description;

  public abstract void onEnable();

  public abstract void onDisable();

  public String getPath() {
    return path;
  }

  public Server getServer() {
    return server;
  }

  public String getDescription(String key) {
    return description.get(key);
  }

  public void registerEventListener(Listener listener) {
    server.listeners.add(listener);
  }

  public void unregisterEventListener(Listener listener) {
    server.listeners.remove(listener);
  }

  public void triggerEvent(Event evt) {
    server.triggerEvent(evt);
  }
}
