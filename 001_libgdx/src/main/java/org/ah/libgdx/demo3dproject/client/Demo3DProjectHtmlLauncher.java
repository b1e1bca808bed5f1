/*
 * Starts the demo in a browser with a canvas sized to the whole client area of the window, and
 * follows later window resizes. getConfig keeps the configuration it builds, and the resize
 * handler added after startup reads that stored size to scroll the page.
 */
package org.ah.libgdx.demo3dproject.client;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.gwt.GwtApplication;
import com.badlogic.gdx.backends.gwt.GwtApplicationConfiguration;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.user.client.Window;

import org.ah.libgdx.demo3dproject.Demo3DProject;

public class Demo3DProjectHtmlLauncher extends GwtApplication {

	private Demo3DProject game;
	private GwtApplicationConfiguration configuration;

	@Override
	public GwtApplicationConfiguration getConfig () {
		int height = Window.getClientHeight();
		int width = Window.getClientWidth();

		game.resize(width, height);

		Window.enableScrolling(false);
		Window.setMargin("0");

		configuration = new GwtApplicationConfiguration(width, height);
		return configuration;
	}

	@Override
	public ApplicationListener createApplicationListener () {
		game = new Demo3DProject();
		return game;
	}

	@Override
	public ApplicationListener getApplicationListener() {
		return game;
	}

	@Override
	public void onModuleLoad() {
		super.onModuleLoad();
		Window.addResizeHandler(new ResizeHandler() {
			public void onResize(ResizeEvent event) {
				int width = event.getWidth();
				int height = event.getHeight();

				Gdx.gl.glViewport(0, 0, width, height);
				game.resize( width, height );

				// Scrolls by half the difference between the starting and the new size; for
				// example, 1280 wide at start and 1000 now gives a horizontal scroll of 140.
				Window.scrollTo((configuration.width - width) / 2, (configuration.height - height) / 2);
				Gdx.graphics.setWindowedMode(event.getWidth(), event.getHeight());
			}
		});
	}
}
