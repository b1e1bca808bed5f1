/*
 * Shows one flame particle effect in a 3D scene. create builds the camera, the batches and the
 * particle system, then queues the effect for loading. render checks the asset manager on each
 * frame until the effect is ready and sets it up once. From then on, each frame updates and draws
 * the particle system through the model batch, with the loadingAssets flag switching render
 * between the two phases.
 */
package org.ah.libgdx.demo3dproject;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffectLoader;
import com.badlogic.gdx.graphics.g3d.particles.ParticleSystem;
import com.badlogic.gdx.graphics.g3d.particles.batches.BillboardParticleBatch;
import com.badlogic.gdx.graphics.g3d.particles.batches.ModelInstanceParticleBatch;
import com.badlogic.gdx.graphics.g3d.particles.emitters.RegularEmitter;
import com.badlogic.gdx.math.Matrix4;

public class Demo3DProject extends ApplicationAdapter {
	private final static String FLAME_PFX = "flame.pfx";

	private boolean loadingAssets;

	private AssetManager assetManager;
	private PerspectiveCamera camera;
	private ModelBatch modelBatch;

	private ParticleSystem particleSystem;
	private ParticleEffect effect;
	private ModelInstanceParticleBatch modelInstanceParticleBatch;
	private BillboardParticleBatch billboardParticleBatch;

	@Override
	public void create() {
		int width = Gdx.graphics.getWidth();
		int height = Gdx.graphics.getHeight();

		assetManager = new AssetManager();
		modelBatch = new ModelBatch();

		camera = new PerspectiveCamera(67, width, height);
		camera.near = 0.1f;
		camera.far = 500f;
		camera.viewportWidth = width;
		camera.viewportHeight = height;

		camera.position.set(10, 10, -5);
		camera.up.set(0, 1, 0);
		camera.lookAt(0, 0, 0);
		camera.update();

		// create a particle system and a model instance batch
		particleSystem = ParticleSystem.get();
		modelInstanceParticleBatch = new ModelInstanceParticleBatch();
		particleSystem.add(modelInstanceParticleBatch);

		// create a billboard particle batch.
		billboardParticleBatch = new BillboardParticleBatch();
		// Both batches must be registered before getBatches is read below, since only the batches
		// present at that point are handed to the loader.
		particleSystem.add(billboardParticleBatch);

		// the effect is loaded against the batches registered with the particle system
		ParticleEffectLoader.ParticleEffectLoadParameter loadParam = new ParticleEffectLoader.ParticleEffectLoadParameter( particleSystem.getBatches() );
		assetManager.load(FLAME_PFX, ParticleEffect.class, loadParam);

		loadingAssets = true;
	}

	@Override
	public void render() {
		// update advances the queued load and returns true once it has finished, so this block
		// runs on a single frame, after which the flag stays false.
		if (loadingAssets && assetManager.update()) {
			ParticleEffect originalEffect = assetManager.get(FLAME_PFX);
			effect = originalEffect.copy();
			effect.init();
			// The cast below needs the first controller's emitter to be a RegularEmitter; any
			// other emitter type throws ClassCastException here.
			particleSystem.add(effect);

			((RegularEmitter)effect.getControllers().first().emitter)
				.setEmissionMode(RegularEmitter.EmissionMode.Enabled);

			// Puts the effect 2 units along each axis from the origin the camera looks at.
			final Matrix4 effectTransform = new Matrix4();
			effectTransform.setToTranslation(2, 2, 2);
			effect.setTransform(effectTransform);

			loadingAssets = false;
		}

		if (!loadingAssets) {
			particleSystem.update();

			Gdx.gl.glClearColor(0, 0, 0, 1);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

			modelBatch.begin(camera);

			// Render the particles. In this example all available particle batches that have been added to the particle
			// system will be rendered.
			billboardParticleBatch.setCamera(camera);
			// The billboard batch gets the camera first so its quads can face the viewer; begin,
			// draw and end then fill the batches, and modelBatch.render submits them as
			// renderables inside the open modelBatch pass.
			particleSystem.begin();
			particleSystem.draw();
			particleSystem.end();
			modelBatch.render(particleSystem);

			modelBatch.end();
		}
	}
}
