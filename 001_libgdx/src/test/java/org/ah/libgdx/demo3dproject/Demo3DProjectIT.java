/*
 * Loads the 3D demo page once for the whole class and checks a flame effect by counting pixels
 * whose red channel exceeds 60. The page counts as loaded only when the top-left pixel is black
 * and more than 50 such pixels exist, which rules out the white preloader.
 */
package org.ah.libgdx.demo3dproject;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.function.IntPredicate;

import org.ah.libgdx.BrowserPage;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class Demo3DProjectIT {

	private static final IntPredicate LIT = rgb -> BrowserPage.channel(rgb, 16) > 60;

	private static BrowserPage page;

	@BeforeClass
	public static void open () throws Exception {
		// the black background, not the white page of the preloader, and some particles on it
		page = new BrowserPage("Demo3DProject.html",
			image -> (image.getRGB(0, 0) & 0xffffff) == 0 && BrowserPage.pixels(image, LIT)[0] > 50);
	}

	@AfterClass
	public static void close () {
		page.close();
	}

	@Test
	public void flameParticlesAreDrawnAndMove () throws Exception {
		BufferedImage first = page.screenshot();
		long[] lit = BrowserPage.pixels(first, LIT);
		// In an 800x600 screenshot this means fewer than 48000 lit pixels.
		assertTrue("a small flame on the black background", lit[0] < first.getWidth() * first.getHeight() / 10);
		// Mean x of the lit pixels; at 800 wide it must fall below 360.
		assertTrue("at (2,2,2), left of the origin in the middle", lit[1] / lit[0] < first.getWidth() * 0.45);
		Thread.sleep(300);
		// Compares the sum of x rather than the mean, so a change in either the count or the
		// positions of lit pixels passes.
		assertNotEquals(lit[1], BrowserPage.pixels(page.screenshot(), LIT)[1]);
	}

	@Test
	public void canvasFollowsWindow () throws Exception {
		page.assertCanvasFollowsWindow();
	}
}
