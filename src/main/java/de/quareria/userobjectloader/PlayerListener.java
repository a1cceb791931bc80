package de.quareria.userobjectloader;

import net.risingworld.api.events.EventMethod;
import net.risingworld.api.events.Listener;
import net.risingworld.api.events.Threading;
import net.risingworld.api.events.player.PlayerCommandEvent;
import net.risingworld.api.events.player.PlayerConnectEvent;
import net.risingworld.api.objects.Player;

public class PlayerListener implements Listener {
	private UserObjectLoader plugin = null;

	public PlayerListener(UserObjectLoader oPlugin) {
		plugin = oPlugin;
	}

	// This event is triggered when any player connects to the server
	@EventMethod(Threading.Sync)
	public void onPlayerConnect(PlayerConnectEvent evt) {
		Player player = evt.getPlayer();
		// The attribute starts false on every connect, and allowPlacement() overwrites it with the
		// result of its checks.
		player.setAttribute("allowPlacement", false);

		// Models are loaded for every connecting player before the permission check, so players
		// who may not place objects still get them.
		plugin.onPlayerConnect(player);

		// Check if player is allowed to place objects
		if (!allowPlacement(player))
			return;

		System.out.println("UOL]  " + player.getName() + " allowPlacement = true ");
		System.out.println("UOL]   Spieler " + player.getName() + " darf Objekte plazieren ");
		player.sendTextMessage("3D Objekte Loader  ist geladen. Benutze  " + plugin.getProp("guiCommand") + " fuer DialogBox");

		// Register keys
		player.registerKeys(1);	   // ESC key
		player.registerKeys(25);   // P key
		player.registerKeys(78);   // KEY_ADD
		player.registerKeys(74);   // KEY_SUBTRACT
		player.registerKeys(75);   // num4 left
		player.registerKeys(77);   // num6 right
		player.registerKeys(79);   // num1
		player.registerKeys(71);   // num7
		player.registerKeys(81);   // num3
		player.registerKeys(73);   // num9
		player.registerKeys(203);  // LEFT
		player.registerKeys(205);  // Right
		player.registerKeys(200);  // UP
		player.registerKeys(208);  // DOWN
		player.registerKeys(201);  // PageUp
		player.registerKeys(209);  // PageDown
		player.registerKeys(14);   // Backspace

		// Key presses only reach the plugin after this is enabled, and only for the codes
		// registered above, so a new key code must also be added to that list.
		player.setListenForKeyInput(true);

	}

	@EventMethod
	public void onCommand(PlayerCommandEvent event) {
		Player myPlayer = event.getPlayer();
		// cmd[0] is the whole command if it has no spaces; other words are ignored.
		String[] cmd = event.getCommand().split(" ");

		// Check for DialogBox command which is allowed for admins and the groups / users
		// defined in userObjLoader_Config.properties
		if (cmd[0].equals(plugin.getProp("guiCommand"))) {
			// Check if player is allowed to place objects
			if (!allowPlacement(myPlayer)) {
				myPlayer.sendTextMessage(
						"[#FF0000]Operation nicht gestattet !!! operation not permitted"
				);
				return;
			}
			plugin.showDialogBox(myPlayer);
			return;
		}
	}

	// Default check is == true if user is admin
	// Additional allowed groups and single user names can be added
	// in config file userObjLoader_Config.properties
	// Groups must be separated by a semicolon. Group names are case-sensitive
	public boolean allowPlacement(Player playerToCheck) {
		// This value stays false; every grant returns early from inside a check.
		boolean isAllow = false;
		// Default check is == true if user is admin
		if (playerToCheck.isAdmin()) {
			playerToCheck.setAttribute("allowPlacement", true);
			return true;
		}

		// check additional defined groups
		for (int iGr = 0; iGr < plugin.allowPlacementGroups.length; iGr++) {
			// Comparison is exact and case-sensitive against the permission group name.
			if (plugin.allowPlacementGroups[iGr].equals(playerToCheck.getPermissionGroup())) {
				playerToCheck.setAttribute("allowPlacement", true);
				return true;
			}
		}

		// check if anybody is allowed
		if (plugin.allowPlacementGroups[0].equals("any")) {
			playerToCheck.setAttribute("allowPlacement", true);
			return true;
		}
		if (plugin.allowPlacementUsers[0].equals("any")) {
			playerToCheck.setAttribute("allowPlacement", true);
			return true;
		}

		// check for single user names
		for (int iU = 0; iU < plugin.allowPlacementUsers.length; iU++) {
			// User names are matched exactly against player.getName(), case-sensitive.
			if (plugin.allowPlacementUsers[iU].equals(playerToCheck.getName())) {
				playerToCheck.setAttribute("allowPlacement", true);
				return true;
			}
		}

		// all checks done. Not allowed
		playerToCheck.setAttribute("allowPlacement", isAllow);
		System.out.println("UOL]  " + getClass() + "  allowPlacement( " + playerToCheck.getName() + " ) ");
		System.out.println("UOL]     =>  isAllow = " + isAllow);

		return isAllow;
	}



}
