// Stand-in of the game server's text label on a player's screen: it keeps its text; styling is
// ignored, there is no renderer.
package net.risingworld.api.gui;

public class GuiLabel {
  private final String text;

  public GuiLabel(String text, float x, float y, boolean relative) {
    this.text = text;
  }

  public String getText() {
    return text;
  }

  public void setColorCodesEnabled(boolean enabled) {
  }

  public void setBorderColor(float r, float g, float b, float a) {
  }

  public void setBorderThickness(float thickness, boolean relative) {
  }

  public void setSize(float width, float height, boolean relative) {
  }
}
