// Stand-in of the game server's 3D vector.
package net.risingworld.api.utils;

public class Vector3f {
  public float x, y, z;

  public Vector3f(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public Vector3f(Vector3f other) {
    this(other.x, other.y, other.z);
  }

  public float getX() {
    return x;
  }

  public float getY() {
    return y;
  }

  public float getZ() {
    return z;
  }

  public Vector3f addLocal(float addX, float addY, float addZ) {
    x += addX;
    y += addY;
    z += addZ;
    return this;
  }

  @Override
  public String toString() {
    return "(" + x + ", " + y + ", " + z + ")";
  }
}
