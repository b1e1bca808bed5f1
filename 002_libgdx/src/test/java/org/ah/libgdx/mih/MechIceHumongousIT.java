/*
 * Tests one page load of the game by classifying screenshot pixels as yellow player, bright grey
 * arena or mid grey shadow and comparing counts and mean x before and after input. Tests run in
 * name order, so the scene check runs first, then the window resize, then drag and scroll, then
 * keys; each later test starts from the state the earlier ones left, including the 1000x700
 * window. The moved, playerX and hold helpers hold keys for 300 ms and measure the player's mean
 * x.
 */
package org.ah.libgdx.mih;

import static org.ah.libgdx.BrowserPage.channel;
import static org.ah.libgdx.BrowserPage.pixels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.function.IntPredicate;

import org.ah.libgdx.BrowserPage;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.interactions.WheelInput.ScrollOrigin;

/** One page load: the scene is checked first, before the keys move the player. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MechIceHumongousIT {

  /**
   * Red and green above 120 with blue below 80.
   */
  private static final IntPredicate YELLOW = rgb -> channel(rgb, 16) > 120 && channel(rgb, 8) > 120 && channel(rgb, 0) < 80;
  /**
   * Equal channels: the colour must equal its blue byte times 0x010101, as 0x808080 is 0x80 times
   * 0x010101.
   */
  private static final IntPredicate GREY = rgb -> rgb == (channel(rgb, 0) * 0x010101);
  private static final IntPredicate ARENA = GREY.and(rgb -> channel(rgb, 0) > 0xc0);
  /**
   * Mid greys from 0x41 to 0x9f; the arena's greys start above 0xc0, so the two sets never
   * overlap.
   */
  private static final IntPredicate SHADOW = GREY.and(rgb -> channel(rgb, 0) > 0x40 && channel(rgb, 0) < 0xa0);

  private static BrowserPage page;

  @BeforeClass
  public static void open() throws Exception {
    // Loaded once more than 100 yellow pixels show.
    page = new BrowserPage("MechIceHumongous.html", image -> pixels(image, YELLOW)[0] > 100);
  }

  @AfterClass
  public static void close() {
    page.close();
  }

  @Test
  public void arenaAndPlayerWithShadowAreDrawn() throws Exception {
    BufferedImage image = page.screenshot();
    long[] player = pixels(image, YELLOW);
    assertTrue("arena", pixels(image, ARENA)[0] > image.getWidth() * image.getHeight() / 3);
    assertTrue("shadow", pixels(image, SHADOW)[0] > 100);
    // Mean x within a twentieth of the width from the centre; at 800 wide, 400 give or take 40.
    assertEquals("player in the middle", image.getWidth() / 2, player[1] / player[0], image.getWidth() / 20);
  }

  @Test
  public void keysMoveAndTurnThePlayer() throws Exception {
    assertTrue("W moves the player right on screen", moved("w") > 20);
    // With both keys held the player must move left, so S must override W.
    assertTrue("S wins over W", moved("s", "w") < -20);
    assertTrue("A moves the player left on screen", moved("a") < -20);
    assertTrue("D wins over A", moved("d", "a") > 20);
    for (String key : new String[] {"e", "q"}) {
      long[] before = pixels(page.screenshot(), YELLOW);
      hold(key);
      long[] after = pixels(page.screenshot(), YELLOW);
      // Mean x may shift by at most 10 pixels while turning, yet the yellow pixel counts or sums
      // must change.
      assertEquals(key + " turns the player in place", before[1] / before[0], after[1] / after[0], 10);
      assertFalse(key + " turns the player", Arrays.equals(before, after));
    }
  }

  @Test
  public void dragTurnsAndScrollZoomsTheCameraAndRResetsIt() throws Exception {
    // The arena pixel count stands for the camera's view; the reset check needs it to match
    // exactly after R.
    long first = arena(page.screenshot());
    // Drags from (300, 200) by 150 right and 40 down.
    new Actions(page.driver).moveToLocation(300, 200).clickAndHold().moveByOffset(150, 40).release().perform();
    Thread.sleep(200);
    long dragged = arena(page.screenshot());
    assertNotEquals("drag turns the camera", first, dragged);
    new Actions(page.driver).scrollFromOrigin(ScrollOrigin.fromViewport(300, 200), 0, 300).perform();
    Thread.sleep(200);
    assertNotEquals("scroll zooms", dragged, arena(page.screenshot()));
    hold("r");
    assertEquals("R resets the camera", first, arena(page.screenshot()));
  }

  /** The arena's pixels, inside the focus outline that the click leaves around the canvas. */
  private static long arena(BufferedImage image) {
    // Cuts 10 pixels from each edge, so an 800x600 image gives a 780x580 region.
    return pixels(image.getSubimage(10, 10, image.getWidth() - 20, image.getHeight() - 20), ARENA)[0];
  }

  @Test
  public void canvasFollowsWindow() throws Exception {
    page.assertCanvasFollowsWindow();
  }

  /** How far the player moves along the screen's x while the keys are held. */
  private static double moved(CharSequence... keys) throws Exception {
    double x = playerX();
    hold(keys);
    return playerX() - x;
  }

  private static double playerX() throws Exception {
    long[] player = pixels(page.screenshot(), YELLOW);
    // Divides as double to keep the fractional mean; with no yellow pixels the result is NaN,
    // which fails every comparison.
    return player[1] / (double) player[0];
  }

  private static void hold(CharSequence... keys) throws Exception {
    Actions actions = new Actions(page.driver);
    for (CharSequence key : keys) {
      actions.keyDown(key);
    }
    // All keys go down together, stay held 300 ms, then come up, in one performed sequence.
    actions.pause(300);
    for (CharSequence key : keys) {
      actions.keyUp(key);
    }
    actions.perform();
    // Waits 200 ms after release so the next screenshot shows the result.
    Thread.sleep(200);
  }
}
