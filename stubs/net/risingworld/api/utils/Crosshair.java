// Stand-in of the game server's crosshair kinds.
package net.risingworld.api.utils;

public enum Crosshair {
  Pickup
}
