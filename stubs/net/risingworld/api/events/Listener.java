// Stand-in of the game server's listener: its @EventMethod methods get the events whose type they take.
package net.risingworld.api.events;

public interface Listener {
}
