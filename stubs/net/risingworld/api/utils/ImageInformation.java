// Stand-in of the game server's image data: it names the image file; there is no renderer to load it.
package net.risingworld.api.utils;

public class ImageInformation {
  private final String path;

  public ImageInformation(String path) {
    this.path = path;
  }

  public String getPath() {
    return path;
  }
}
