// Replacement of the GUI library's layout (written from MyDlgBox's calls): it keeps its labels with
// their ids and data, and its child layouts; styling is ignored, there is no renderer.
package com.vistamaresoft.rwgui;

import java.util.ArrayList;
import java.util.List;

import net.risingworld.api.gui.GuiLabel;

public class GuiLayout {
  record Child(GuiLabel label, int id, Object data) {
  }

  private final List<Child> children = new ArrayList<>();
  private final List<GuiLayout> layouts = new ArrayList<>();

  /** Type 2 is a vertical layout, any other a plain one. */
  public GuiLayout addNewLayoutChild(int type, int flags) {
    GuiLayout layout = type == 2 ? new GuiVerticalLayout() : new GuiLayout();
    layouts.add(layout);
    return layout;
  }

  public void addChild(GuiLabel element, int id) {
    addChild(element, id, null);
  }

  public void addChild(GuiLabel element, int id, Object data) {
    children.add(new Child(element, id, data));
  }

  /** The labels of this layout and of all its child layouts. */
  List<Child> allChildren() {
    List<Child> all = new ArrayList<>(children);
    for (GuiLayout layout : layouts) all.addAll(layout.allChildren());
    return all;
  }

  public void setMargin(int margin) {
  }

  public void setPadding(int padding) {
  }

  public void setColor(float r, float g, float b, float a) {
  }

  public void setBorderColor(int color) {
  }

  public void setBorderThickness(float thickness, boolean relative) {
  }

  public void refresh() {
  }
}
