// Stand-in of the game server's model data: it names the model file; there is no renderer to load it.
package net.risingworld.api.utils;

public class ModelInformation {
  private final String path;

  public ModelInformation(String path) {
    this.path = path;
  }

  public String getPath() {
    return path;
  }
}
