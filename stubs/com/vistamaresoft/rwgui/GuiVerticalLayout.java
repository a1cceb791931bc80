// Replacement of the GUI library's vertical layout; without a renderer every row is listed.
package com.vistamaresoft.rwgui;

public class GuiVerticalLayout extends GuiLayout {
  public void setMaxVisibleRows(int rows) {
  }
}
