// Stand-in of the game server (a host program, not rebuilt) and the example start. main() takes the
// plug-in folder, creates the class named by plugin.yml's "main", calls onEnable() and turns each
// typed line into what the game server would do:
//   connect NAME [admin] [group GROUP] | NAME /command words | click NAME TEXT | key NAME CODE
//   interact NAME (with the nearest model) | look NAME X Y Z | pos NAME X Y Z | show NAME
//   wait MS | quit
// Each text message a player gets is printed as "NAME <- message".
package net.risingworld.api;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.risingworld.api.events.Event;
import net.risingworld.api.events.EventMethod;
import net.risingworld.api.events.Listener;
import net.risingworld.api.events.player.PlayerCommandEvent;
import net.risingworld.api.events.player.PlayerConnectEvent;
import net.risingworld.api.events.player.PlayerElementInteractionEvent;
import net.risingworld.api.events.player.PlayerGuiElementClickEvent;
import net.risingworld.api.events.player.PlayerKeyEvent;
import net.risingworld.api.gui.GuiLabel;
import net.risingworld.api.objects.Player;
import net.risingworld.api.utils.Vector3f;
import net.risingworld.api.worldelements.World3DModel;

public class Server {
  private final Map<String, Player> players = new LinkedHashMap<>();
  /** Copied on each change, so a listener may unregister while an event is delivered. */
  final List<Listener> listeners = new CopyOnWriteArrayList<>();
  private final Plugin plugin;

  public Server(String pluginFolder) throws Exception {
    Map<String, String> description = new HashMap<>();
    try (BufferedReader yml = new BufferedReader(new InputStreamReader(Server.class.getResourceAsStream("/plugin.yml")))) {
      for (String line; (line = yml.readLine()) != null; ) {
        int colon = line.indexOf(':');
        if (colon > 0) description.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
      }
    }
    plugin = (Plugin) Class.forName(description.get("main")).getDeclaredConstructor().newInstance();
    plugin.server = this;
    plugin.path = new File(pluginFolder).getAbsolutePath();
    plugin.description = description;
    plugin.onEnable();
  }

  public Collection<Player> getAllPlayers() {
    return new ArrayList<>(players.values());
  }

  public boolean isPlayerConnected(String name) {
    return players.containsKey(name);
  }

  void triggerEvent(Event evt) {
    for (Listener listener : listeners) {
      for (Method method : listener.getClass().getMethods()) {
        if (!method.isAnnotationPresent(EventMethod.class) || method.getParameterCount() != 1) continue;
        if (!method.getParameterTypes()[0].isInstance(evt)) continue;
        try {
          method.invoke(listener, evt);
        } catch (InvocationTargetException ex) {
          ex.getCause().printStackTrace();
        } catch (IllegalAccessException ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  /** Does what one typed line asks; false for quit. */
  public boolean handle(String line) throws InterruptedException {
    String[] words = line.trim().split(" +", 3);
    String rest = words.length > 2 ? words[2] : "";
    if (words[0].isEmpty()) return true;
    if (words[0].equals("quit")) return false;
    if (words[0].equals("wait")) {
      Thread.sleep(Long.parseLong(words[1]));
      return true;
    }
    if (words[0].equals("connect")) {
      List<String> options = Arrays.asList(rest.split(" "));
      int group = options.indexOf("group");
      Player player = new Player(words[1], options.contains("admin"), group >= 0 && group + 1 < options.size() ? options.get(group + 1) : null);
      players.put(player.getName(), player);
      triggerEvent(new PlayerConnectEvent(player));
      return true;
    }
    if (words.length > 1 && players.containsKey(words[0]) && words[1].startsWith("/")) {
      triggerEvent(new PlayerCommandEvent(players.get(words[0]), line.trim().split(" +", 2)[1]));
      return true;
    }
    Player player = words.length > 1 ? players.get(words[1]) : null;
    if (player == null) {
      System.out.println("unknown line or player: " + line);
      return true;
    }
    switch (words[0]) {
      case "click":
        for (GuiLabel label : new ArrayList<>(player.guiElements)) {
          if (shownText(label).equals(rest)) {
            triggerEvent(new PlayerGuiElementClickEvent(player, label));
            return true;
          }
        }
        System.out.println(player.getName() + " sees no " + rest);
        break;
      case "key":
        int keyCode = Integer.parseInt(rest);
        if (player.sendsKey(keyCode)) {
          triggerEvent(new PlayerKeyEvent(player, keyCode, true));
          triggerEvent(new PlayerKeyEvent(player, keyCode, false));
        }
        break;
      case "interact":
        Vector3f at = player.getPosition();
        triggerEvent(new PlayerElementInteractionEvent(player, player.getWorldElements().stream()
            .min(Comparator.comparingDouble(model -> squaredDistance(at, model.getPosition()))).orElse(null)));
        break;
      case "look":
        player.viewDirection = vector(rest);
        break;
      case "pos":
        player.position = vector(rest);
        break;
      case "show":
        for (World3DModel model : player.getWorldElements()) {
          System.out.println(player.getName() + " has " + new File(model.getModelInformation().getPath()).getName() + " at "
              + model.getPosition() + " rotation " + model.getRotation() + " scale " + model.getScale());
        }
        for (GuiLabel label : player.guiElements) System.out.println(player.getName() + " sees " + shownText(label));
        break;
      default:
        System.out.println("unknown line: " + line);
    }
    return true;
  }

  /** onDisable(), then waits for the plug-in's listening threads to finish their work. */
  public void stop() throws InterruptedException {
    plugin.onDisable();
    for (Listener listener : listeners) {
      if (listener instanceof Thread) ((Thread) listener).join();
    }
  }

  /** A label's text as the player reads it, without colour codes. */
  private static String shownText(GuiLabel label) {
    return label.getText().replaceAll("\\[#[0-9A-Fa-f]{6}\\]", "").trim();
  }

  private static float squaredDistance(Vector3f a, Vector3f b) {
    return (a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y) + (a.z - b.z) * (a.z - b.z);
  }

  private static Vector3f vector(String xyz) {
    String[] v = xyz.split(" +");
    return new Vector3f(Float.parseFloat(v[0]), Float.parseFloat(v[1]), Float.parseFloat(v[2]));
  }

  public static void main(String[] args) throws Exception {
    Server server = new Server(args.length > 0 ? args[0] : "plugin");
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = in.readLine()) != null; ) {
      try {
        if (!server.handle(line)) break;
      } catch (RuntimeException ex) {
        System.out.println("error: " + ex);
      }
    }
    server.stop();
    System.exit(0);
  }
}
