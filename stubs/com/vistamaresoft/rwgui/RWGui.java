// Replacement of the GUI library (written from MyDlgBox's calls): the callback a dialogue box calls.
package com.vistamaresoft.rwgui;

import net.risingworld.api.objects.Player;

public class RWGui {
  public interface RWGuiCallback {
    void onCall(Player player, int id, Object data);
  }
}
