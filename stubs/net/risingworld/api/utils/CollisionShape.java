// Stand-in of the game server's collision shape; there is no physics here.
package net.risingworld.api.utils;

public class CollisionShape {
  public static CollisionShape createHullCollisionShape() {
    return new CollisionShape();
  }
}
