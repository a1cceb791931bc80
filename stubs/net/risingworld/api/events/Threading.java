// Stand-in of the game server's threading choice for an event method; the example server delivers
// every event on its own thread.
package net.risingworld.api.events;

public enum Threading {
  Sync
}
