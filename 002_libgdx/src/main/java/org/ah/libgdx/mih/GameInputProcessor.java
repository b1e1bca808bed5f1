/*
 * Tracks which keys are held and, in each `update` call, moves and turns the player model from
 * that state. Every input event is also passed to a libGDX `CameraInputController` built on the
 * same camera. `keyDown` and `keyUp` keep the boolean table that `update` reads, and the
 * constructor places the camera in a fixed starting pose. Every handler returns false.
 */
package org.ah.libgdx.mih;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.utils.CameraInputController;

public class GameInputProcessor implements InputProcessor {

  private CameraInputController cameraInputController;
  /**
   * Indexed by libGDX key code: true between `keyDown` and `keyUp`, so `update` sees keys held
   * across frames, not single presses.
   */
  private boolean[] keys = new boolean[256];
  private PerspectiveCamera camera;
  private ModelInstance arena;
  private ModelInstance player;

  public GameInputProcessor (ModelInstance arena, ModelInstance player, PerspectiveCamera camera) {
    this.arena = arena;
    this.player = player;
    this.camera = camera;
    cameraInputController = new CameraInputController(camera);
    resetCamera();
  }

  public void update(float time) {
    // Nothing moves when no arena was given; `player` is not checked separately.
    if (arena != null) {
      
      if (keys[Keys.R]) {
        resetCamera();
      }

      // Rates are per second and scaled by frame time: 180 degrees and 15 units, so `time` 0.016
      // gives about 2.88 degrees and 0.24 units this frame.
      float da = 180 * time;
      float dp = 15 * time;
      // S wins over W when both are held, as D over A and E over Q below. `translate` acts in the
      // player's local axes, so after a turn it moves along the rotated directions.
      if (keys[Keys.S]) {
        player.transform.translate(dp, 0, 0);
      }
      else if (keys[Keys.W]) {
        player.transform.translate(-dp, 0, 0);
      }
      
      if (keys[Keys.D]) {
        player.transform.translate(0, 0, -dp);
      }
      else if (keys[Keys.A]) {
        player.transform.translate(0, 0, dp);
      }

      // Turns about the player's own Y axis, E by a negative angle and Q by a positive one.
      if (keys[Keys.E]) { 
        player.transform.rotate(0, 1, 0, -da);
      }
      else if (keys[Keys.Q]) {
        player.transform.rotate(0, 1, 0, da);
      }

    }
  }
  
  @Override
  public boolean keyDown(int keycode) {
    keys[keycode] = true;
    cameraInputController.keyDown(keycode);
    // Returning false reports the event as unhandled, as every handler here does.
    return false;
  }

  @Override
  public boolean keyUp(int keycode) {
    keys[keycode] = false;
    cameraInputController.keyUp(keycode);
    return false;
  }

  @Override
  public boolean keyTyped(char character) {
    cameraInputController.keyTyped(character);
    return false;
  }

  @Override
  public boolean touchDown(int screenX, int screenY, int pointer, int button) {
    cameraInputController.touchDown(screenX, screenY, pointer, button);
    return false;
  }

  @Override
  public boolean touchUp(int screenX, int screenY, int pointer, int button) {
    cameraInputController.touchUp(screenX, screenY, pointer, button);
    return false;
  }

  @Override
  public boolean touchDragged(int screenX, int screenY, int pointer) {
    cameraInputController.touchDragged(screenX, screenY, pointer);
    return false;
  }

  @Override
  public boolean mouseMoved(int screenX, int screenY) {
    cameraInputController.mouseMoved(screenX, screenY);
    return false;
  }

  @Override
  public boolean scrolled(int amount) {
    cameraInputController.scrolled(amount);
    return false;
  }

  /**
   * The far plane becomes 4000 and replaces any earlier value, and `camera.update` recomputes the
   * matrices after these changes.
   */
  public void resetCamera() {
    camera.far = 4000;
    camera.near = .1f;
    camera.position.set(10f, 10f, -5f);
    camera.up.set(0, 1f, 0);
    camera.lookAt(0, 0, 0);
    camera.update();
  }

}
