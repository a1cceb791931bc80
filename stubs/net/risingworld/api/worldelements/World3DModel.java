// Stand-in of the game server's 3D model in the world: it keeps what the plug-in sets; lighting,
// collision and crosshair only matter to a renderer, and there is none.
package net.risingworld.api.worldelements;

import net.risingworld.api.utils.CollisionShape;
import net.risingworld.api.utils.Crosshair;
import net.risingworld.api.utils.ImageInformation;
import net.risingworld.api.utils.ModelInformation;
import net.risingworld.api.utils.Vector3f;

public class World3DModel {
  private final ModelInformation model;
  private final ImageInformation texture;
  private volatile Vector3f position = new Vector3f(0, 0, 0);
  private volatile Vector3f rotation = new Vector3f(0, 0, 0);
  private volatile float scale = 1f;
  private boolean interactable = false;
  private boolean destroyed = false;

  public World3DModel(ModelInformation model, ImageInformation texture) {
    this.model = model;
    this.texture = texture;
  }

  public ModelInformation getModelInformation() {
    return model;
  }

  public ImageInformation getTextureInformation() {
    return texture;
  }

  public void setLightingEnabled(boolean enabled) {
  }

  public void setCollisionShape(CollisionShape shape) {
  }

  public void setHittable(boolean hittable) {
  }

  public void setInteractionCrosshair(Crosshair crosshair) {
  }

  public void setInteractable(boolean interactable) {
    this.interactable = interactable;
  }

  public boolean isInteractable() {
    return interactable;
  }

  public void setPosition(float x, float y, float z) {
    position = new Vector3f(x, y, z);
  }

  public Vector3f getPosition() {
    return position;
  }

  public void setRotation(float x, float y, float z) {
    rotation = new Vector3f(x, y, z);
  }

  public Vector3f getRotation() {
    return rotation;
  }

  public void setScale(float scale) {
    this.scale = scale;
  }

  public float getScale() {
    return scale;
  }

  /** Without a renderer to glide it there, the model is at the target at once. */
  public void moveTo(Vector3f target, float speed) {
    setPosition(target.x, target.y, target.z);
  }

  public void refresh() {
  }

  /** Afterwards no player has the model any more. */
  public void destroy() {
    destroyed = true;
  }

  public boolean isDestroyed() {
    return destroyed;
  }
}
