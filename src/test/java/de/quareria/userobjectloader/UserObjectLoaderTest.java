/*
 * Each test starts the example Server on a JUnit temporary folder through start(), feeds it typed
 * lines and checks what System.out printed. copyAssets sends System.out into out before each test.
 * stopServer restores System.out and stops the server, which also waits for the database thread.
 * run returns only the output printed since it began, so a check never sees earlier lines. await
 * repeats a line until the plug-in's own threads have reached the expected state. startPlacement
 * is the shared setup for the tests that start placement.
 */
package de.quareria.userobjectloader;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.risingworld.api.Server;
import net.risingworld.api.utils.ImageInformation;
import net.risingworld.api.utils.ModelInformation;
import net.risingworld.api.worldelements.World3DModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Runs the plug-in in the example game server on a copy of plugin/ and reads what it prints. */
@Timeout(120)
class UserObjectLoaderTest {
  /**
   * This is π/8 radians, the y rotation the tests expect after turning. It is computed as a float
   * so its printed form matches the rotation the server prints.
   */
  private static final float TURN = (float) Math.PI / 8f;

  /**
   * JUnit makes a new folder for each test and deletes it afterwards; it serves as the plug-in
   * folder.
   */
  @TempDir
  Path dir;
  private Server server;
  /**
   * This buffer collects every line of a test, both from the test thread and from the plug-in's
   * threads.
   */
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
  private final PrintStream systemOut = System.out;

  @BeforeEach
  void copyAssets() throws Exception {
    Files.createDirectories(dir.resolve("assets"));
    // Plugin/assets is a path relative to the working folder, so the tests have to run from the
    // project folder.
    try (Stream<Path> assets = Files.list(Path.of("plugin/assets"))) {
      for (Path asset : (Iterable<Path>) assets::iterator) Files.copy(asset, dir.resolve("assets").resolve(asset.getFileName()));
    }
    // Autoflush makes each println land in out at once, so run and await see output from other
    // threads without delay.
    System.setOut(new PrintStream(out, true));
  }

  @AfterEach
  void stopServer() throws Exception {
    // stop calls onDisable and joins the listening threads, so queued models are written before
    // the temporary folder is deleted.
    if (server != null) server.stop();
    System.setOut(systemOut);
  }

  /** (Re)starts the server; the settings are added to the shipped config file. */
  private void start(String... settings) throws Exception {
    if (server != null) server.stop();
    // The settings are appended to the shipped file's text, one per line. For example,
    // start("a=1", "b=2") adds "a=1\nb=2".
    String config = Files.readString(Path.of("plugin/userObjLoader_Config.properties")) + String.join("\n", settings);
    Files.writeString(dir.resolve("userObjLoader_Config.properties"), config);
    // The constructor runs onEnable, so the startup lines are already in out when start returns.
    server = new Server(dir.toString());
  }

  private String run(String... lines) throws Exception {
    // The captured length is taken before the lines run, so the returned text holds only what they
    // and other threads printed meanwhile.
    int from = out.toString().length();
    for (String line : lines) server.handle(line);
    return out.toString().substring(from);
  }

  /** Repeats the line until what it prints is done. */
  private String await(String line, Predicate<String> done) throws Exception {
    // There are up to 200 tries 50 ms apart, about 10 s, which is well inside the 120 s timeout of
    // the class.
    for (int i = 0; i < 200; i++) {
      String printed = run(line);
      if (done.test(printed)) return printed;
      Thread.sleep(50);
    }
    // fail throws; the return only gives the method its String result.
    return fail("never done: " + line);
  }

  /** bob has handed cube to placement; it follows him to (10, 5, 13), and eve sees it. */
  private void startPlacement() throws Exception {
    start();
    run("connect bob admin", "connect eve", "pos bob 10 5 10", "look bob 0 0 1", "bob /dialogbox", "click bob cube", "click bob OK");
    // The move is done by the plug-in's thread, so the test polls until eve sees the model 3 units
    // ahead of bob's view.
    await("show eve", s -> s.contains("eve has cube.obj at (10.0, 5.0, 13.0)"));
  }

  @Test
  void enablePrintsPluginYmlAndDisableStopsListening() throws Exception {
    start();
    assertTrue(out.toString().contains("UOL]  UserObjectLoader  Ver.1.0  plugin loaded successfully!"));
    assertTrue(out.toString().contains("UOL]  UserObjectLoader by Quareria"));
    server.stop();
    // After stop, no listener reacts to a connect, so no greeting may appear.
    String printed = run("connect bob admin");
    // Setting server to null keeps stopServer from stopping the server a second time.
    server = null;
    assertFalse(printed.contains("bob <-"));
  }

  @Test
  void placementIsAllowedForAdminsAndTheConfiguredGroupsAndUsers() throws Exception {
    start("guiCommand=/uol", "allowPlacementGroups=Builder;Mason", "allowPlacementUsers=carl");
    // Eve is in group "mason" while the setting says "Mason", so the test expects group names to
    // match case-sensitively and eve to be refused.
    String printed = run("connect bob admin", "connect dave group Mason", "connect carl", "connect eve group mason", "eve /uol");
    for (String name : List.of("bob", "dave", "carl")) {
      assertTrue(printed.contains(name + " <- 3D Objekte Loader  ist geladen. Benutze  /uol fuer DialogBox"), name);
    }
    assertFalse(printed.contains("eve <- 3D"));
    assertTrue(printed.contains("eve <- [#FF0000]Operation nicht gestattet !!! operation not permitted"));
  }

  @Test
  void anyInGroupsOrUsersAllowsEveryone() throws Exception {
    // Each setting is tried alone on a fresh start, and each must admit a player who has neither
    // admin nor a group.
    for (String setting : List.of("allowPlacementGroups=any", "allowPlacementUsers=any")) {
      start(setting);
      assertTrue(run("connect eve").contains("eve <- 3D Objekte Loader"), setting);
    }
  }

  @Test
  void dialogueListsTheModelFiles() throws Exception {
    // The extra .model file is written before the start. The dialogue lists model files by name
    // without extension and does not list the .obj file itself.
    Files.writeString(dir.resolve("assets/second.model"), "model:cube.obj\ntexture:cube.png\n");
    start();
    List<String> printed = run("connect bob admin", "bob /dialogbox", "show bob").lines().toList();
    assertTrue(printed.contains("bob <- Nu kannst Du deine 3D Objekte laden"));
    assertTrue(printed.containsAll(List.of("bob sees OK", "bob sees cancel", "bob sees cube", "bob sees second")));
    assertFalse(printed.contains("bob sees cube.obj"));
  }

  @Test
  void clickShowsASpinningPreviewToEveryPlayerInFrontOfTheClicker() throws Exception {
    start();
    String printed = run("connect bob admin", "connect eve", "pos bob 10 5 10", "look bob 0 -1 1", "bob /dialogbox", "click bob cube");
    // Bob looks down along (0, -1, 1), yet the expected point keeps his height and lies 4 units
    // further on z.
    assertTrue(printed.contains("bob <- (10.0, 5.0, 14.0)"));
    // A non-zero rotation shows that the preview has started spinning.
    await("show eve", s -> s.contains("eve has cube.obj at (10.0, 5.0, 14.0)") && !s.contains("rotation (0.0, 0.0, 0.0)"));
  }

  @Test
  void modelFileValuesAndRefusals() throws Exception {
    Files.writeString(dir.resolve("assets/turned.model"), "model:cube.obj\ntexture:cube.png\nscale:2.0\nrx:1.5\n");
    Files.writeString(dir.resolve("assets/missing.model"), "model:none.obj\ntexture:cube.png\n");
    Files.writeString(dir.resolve("assets/untextured.model"), "model:cube.obj\n");
    Files.writeString(dir.resolve("assets/big.model"), "model:big.obj\ntexture:cube.png\n");
    // The .obj file is exactly 300 bytes with maxObjFileSize=300, so a file of the maximum size
    // must be refused.
    Files.write(dir.resolve("assets/big.obj"), new byte[300]);
    start("maxObjFileSize=300");
    String printed = run("connect bob admin", "bob /dialogbox", "click bob missing", "click bob untextured", "click bob big", "show bob");
    assertTrue(printed.contains("bob <- [#AB0000]obj file NOT found !!!"));
    assertTrue(printed.contains("bob <- [#AB1200]obj file is to big !   max size is 300 bytes"));
    assertFalse(printed.contains("bob has"));
    printed = run("click bob turned", "show bob");
    // The scale and the x rotation come from turned.model's lines.
    assertTrue(printed.contains("rotation (1.5, ") && printed.contains("scale 2.0"), printed);
  }

  @Test
  void cancelAndCloseRemoveThePreviewAndTheNextCommandBuildsANewDialogue() throws Exception {
    start();
    run("connect bob admin", "connect eve", "bob /dialogbox", "click bob cube", "click bob cancel");
    assertFalse(run("show eve").contains("eve has"));
    // Clicking X closes the dialogue and must also remove the preview for both players.
    run("click bob cube", "click bob X");
    assertFalse(run("show eve", "show bob").contains(" has "));
    Files.writeString(dir.resolve("assets/second.model"), "model:cube.obj\ntexture:cube.png\n");
    // The reopened dialogue lists a file added after the first one, so the dialogue is built anew.
    assertTrue(run("bob /dialogbox", "show bob").contains("bob sees second"));
  }

  @Test
  void okStartsPlacementOnlyWithAPreview() throws Exception {
    start();
    run("connect bob admin", "connect eve", "pos bob 10 5 10", "look bob 0 0 1", "bob /dialogbox", "click bob OK");
    // OK without a preview must leave the dialogue open.
    assertTrue(run("show bob").contains("bob sees OK"));
    run("click bob cube");
    await("show eve", s -> s.contains("has cube.obj") && !s.contains("rotation (0.0, 0.0, 0.0)"));
    String printed = run("click bob OK", "show bob");
    assertFalse(printed.contains("bob sees"));
    await("show eve", s -> s.contains("eve has cube.obj at (10.0, 5.0, 13.0)"));
    run("look bob 1 1 0");
    // This is 3 units along the new view (1, 1, 0) from (10, 5, 10): (13, 8, 10).
    await("show eve", s -> s.contains("eve has cube.obj at (13.0, 8.0, 10.0)"));
    // After 400 ms without a new target the spinning must have stopped.
    assertTrue(run("wait 400", "show eve").contains("rotation (0.0, 0.0, 0.0)"));
    // OK also starts placement when another player has closed the shared dialogue.
    run("connect ann admin", "ann /dialogbox", "bob /dialogbox", "click bob X", "click ann cube", "click ann OK");
    // The first key 25 puts the model down and the second makes the placement final.
    assertTrue(run("key ann 25", "key ann 25").contains("ann <- Objekt ist endgoeltig positioniert."));
  }

  @Test
  void keysTurnScaleAndMoveThePutDownModelUntilTheSecondPutDown() throws Exception {
    startPlacement();
    String printed = run("key bob 25", "key bob 78", "key bob 77", "key bob 205", "key bob 200", "key bob 201", "show eve");
    float y = 5f;
    // Y is increased step by step rather than written as 5.15, so the float equals the three
    // rounded 0.05 steps the plug-in adds.
    y += 0.05f;
    y += 0.05f;
    y += 0.05f;
    String moved = "at (" + (10f + 0.05f) + ", " + y + ", " + (13f + 0.05f) + ")";
    assertTrue(printed.contains("bob <- modelScale:  1.05"));
    assertTrue(printed.contains("eve has cube.obj " + moved + " rotation (0.0, " + TURN + ", 0.0) scale 1.05"), printed);
    // Key 14 must reset rotation and scale but keep the moved position.
    assertTrue(run("key bob 14", "show eve").contains(moved + " rotation (0.0, 0.0, 0.0) scale 1.0"));
    // After this second put-down the model is final, and the following key 205 must not move it.
    printed = run("key bob 25", "key bob 205", "show eve");
    assertTrue(printed.contains("bob <- Objekt ist endgoeltig positioniert."));
    assertTrue(printed.contains(moved));
  }

  @Test
  void interactionPicksUpAgainAndResetsThePutDownCount() throws Exception {
    startPlacement();
    // Eve's interaction must not take the model. Bob's interaction picks it up, and it follows his
    // view again.
    run("key bob 25", "interact eve", "look bob 1 1 0", "interact bob");
    await("show eve", s -> s.contains("eve has cube.obj at (13.0, 8.0, 10.0)"));
    String printed = run("bob /modelPutDown", "bob /uoSetMoveSpeed 0.5");
    assertTrue(printed.contains("bob <- new objMoveToSpeed is  0.5"));
    // Picking the model up resets the put-down count, so one more put-down is not final.
    assertFalse(printed.contains("endgoeltig"));
    assertTrue(run("bob /uolOK").contains("bob <- Objekt ist endgoeltig positioniert."));
  }

  @Test
  void placementEndsOnTheOwnersStopCommandAndOnANewDialogue() throws Exception {
    for (String stop : List.of("bob /PlacementThrStop", "bob /dialogbox")) {
      startPlacement();
      // Either stop command ends placement, so two put-downs afterwards must not make anything
      // final.
      assertFalse(run(stop, "key bob 25", "key bob 25").contains("endgoeltig"), stop);
    }
    startPlacement();
    // Commands from eve, who does not own the placement, must print nothing and leave bob's
    // placement running.
    assertFalse(run("eve /uolOK", "eve /modelPutDown", "eve /uoSetMoveSpeed 2", "eve /PlacementThrStop").contains(" <- "));
    assertTrue(run("key bob 25", "key bob 25").contains("bob <- Objekt ist endgoeltig positioniert."));
  }

  @Test
  void placedModelIsShownToPlayersWhoConnectLaterAlsoAfterARestart() throws Exception {
    startPlacement();
    run("key bob 25", "key bob 77", "key bob 78", "key bob 25");
    String placed = "cube.obj at (10.0, 5.0, 13.0) rotation (0.0, " + TURN + ", 0.0) scale 1.05";
    assertTrue(run("connect carl", "show carl").contains("carl has " + placed));
    // start stops the old server first, which joins the database thread so the row is written. The
    // new server then loads it from the same folder.
    start();
    assertTrue(run("connect dave", "show dave").contains("dave has " + placed));
  }

  @Test
  void okCancelOrCloseAfterPlacementKeepThePlacedModel() throws Exception {
    startPlacement();
    // After the final placement there is no preview, so OK keeps the dialogue open.
    run("key bob 25", "key bob 25", "bob /dialogbox", "click bob OK");
    assertTrue(run("show bob").contains("bob sees OK"));
    run("click bob cancel", "click bob X");
    assertTrue(run("show eve").contains("eve has cube.obj"));
  }

  @Test
  void callsForOtherPlugins() throws Exception {
    start("guiCommand=/uol", "threadStopCommand=/stop");
    UserObjectLoader loader = (UserObjectLoader) UserObjectLoader.plugin;
    loader.saveProperties();
    String saved = Files.readString(dir.resolve("userObjLoader_Config.properties"));
    // The file must hold /dialogbox and /PlacementThrStop, even though start set /uol and /stop.
    assertTrue(saved.contains("guiCommand=/dialogbox") && saved.contains("threadStopCommand=/PlacementThrStop"), saved);
    run("connect bob admin", "connect eve", "bob /dialogbox");
    loader.LoadModel(dir.resolve("assets/cube.model").toFile());
    // Bob stays at the origin, so LoadModel's preview is expected 4 units ahead on z, at (0, 0,
    // 4).
    assertTrue(run("show eve").contains("eve has cube.obj at (0.0, 0.0, 4.0)"));
    loader.setModelToPlace(new World3DModel(new ModelInformation("other.obj"), new ImageInformation("other.png")), loader.currPlayer);
    // setModelToPlace replaces the model in bob's placement, so the put-down key shows other.obj.
    assertTrue(run("key bob 25", "show eve").contains("eve has other.obj"));
  }
}
