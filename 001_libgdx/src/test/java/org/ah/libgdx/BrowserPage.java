/*
 * Opens a headless Chromium through chromedriver, loads a page from localhost:8080 and polls
 * screenshots until a caller's predicate accepts one, so each test class builds one BrowserPage,
 * inspects it and must call close to quit the browser. The static pixels and channel helpers turn
 * a screenshot into counts and mean positions of pixels of a chosen colour. The resize check
 * compares the canvas with the document element's client size before and after setting the window
 * size.
 */
package org.ah.libgdx;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.openqa.selenium.Dimension;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;

/** A game's page, served on localhost by the build, in headless Chromium. */
public class BrowserPage {

	public final ChromeDriver driver;

	/**
	 * Throws AssertionError if no screenshot satisfies loaded within two minutes; the driver is
	 * already started then, so the browser stays open.
	 */
	public BrowserPage (String page, Predicate<BufferedImage> loaded) throws Exception {
		ChromeOptions options = new ChromeOptions();
		options.setBinary("/usr/bin/chromium");
		// SwiftShader gives WebGL a software renderer without a GPU, and the fixed 800x600 window
		// keeps pixel thresholds in tests comparable.
		options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--use-angle=swiftshader",
			"--enable-unsafe-swiftshader", "--disable-background-networking", "--disable-component-update", "--disable-sync",
			"--no-first-run", "--disable-quic", "--window-size=800,600");
		driver = new ChromeDriver(
			new ChromeDriverService.Builder().usingDriverExecutable(new File("/usr/bin/chromedriver")).build(), options);
		driver.get("http://localhost:8080/" + page);
		// The deadline is 120000 ms from now, checked after each failed screenshot, with a 500 ms
		// pause between tries.
		long end = System.currentTimeMillis() + 120000;
		while (!loaded.test(screenshot())) {
			if (System.currentTimeMillis() > end) throw new AssertionError(page + " drew nothing");
			Thread.sleep(500);
		}
	}

	public BufferedImage screenshot () throws IOException {
		return ImageIO.read(new ByteArrayInputStream(driver.getScreenshotAs(OutputType.BYTES)));
	}

	/** Counts the pixels of the image that match, and sums their coordinates: { count, sum x, sum y }. */
	public static long[] pixels (BufferedImage image, IntPredicate rgb) {
		long[] found = new long[3];
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				// Dropping the alpha byte means predicates always see 0xRRGGBB.
				if (rgb.test(image.getRGB(x, y) & 0xffffff)) {
					found[0]++;
					found[1] += x;
					found[2] += y;
				}
			}
		}
		return found;
	}

	/**
	 * Shift 16 gives red, 8 green, 0 blue; for 0x3c7f10 and shift 8 the result is 0x7f, 127.
	 */
	public static int channel (int rgb, int shift) {
		return (rgb >> shift) & 0xff;
	}

	/** The canvas has the window's size at start and follows it when the window is resized. */
	public void assertCanvasFollowsWindow () throws Exception {
		assertCanvasSize();
		driver.manage().window().setSize(new Dimension(1000, 700));
		// Gives the page a second to react to the resize before the size is read again.
		Thread.sleep(1000);
		assertCanvasSize();
	}

	private void assertCanvasSize () {
		Object sizes = driver.executeScript("var c = document.querySelector('canvas'), d = document.documentElement;"
			+ "return [c.width - d.clientWidth, c.height - d.clientHeight];");
		// The script's array arrives as a list whose text form is compared, so both differences
		// must be exactly zero.
		assertEquals("canvas size less window size", "[0, 0]", sizes.toString());
	}

	public void close () {
		driver.quit();
	}
}
