/*
 * Starts the MechIceHumongous game in a browser on a fixed 480 by 320 canvas, with no resize
 * handling.
 */
package org.ah.libgdx.mih.client;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.gwt.GwtApplication;
import com.badlogic.gdx.backends.gwt.GwtApplicationConfiguration;

import org.ah.libgdx.mih.MechIceHumongous;

public class HtmlLauncher extends GwtApplication {

	@Override
	public GwtApplicationConfiguration getConfig () {
		return new GwtApplicationConfiguration(480, 320);
	}

	@Override
	public ApplicationListener createApplicationListener () {
		return new MechIceHumongous();
	}
}
