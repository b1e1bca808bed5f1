/*
 * Runs a small libGDX 3D scene: a textured flat arena and a two-sphere player, lit by ambient
 * light and one shadow-casting directional light. `create` builds the rendering objects and queues
 * one texture. `render` then polls the `AssetManager` each frame until loading ends and calls
 * `finishLoading`, which builds the arena, the player and the `GameInputProcessor`. After that,
 * each frame runs `update`, `simulate` and `doRender` in turn. The `loadingAssets` flag keeps that
 * order, because arena, player and input processor are null until loading ends.
 */
package org.ah.libgdx.mih;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalShadowLight;
import com.badlogic.gdx.graphics.g3d.utils.DepthShaderProvider;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.SphereShapeBuilder;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import org.ah.libgdx.util.MeshBuilder;

public class MechIceHumongous extends ApplicationAdapter {

  /**
   * Used both to queue and to fetch the arena texture, so the two calls must name the same asset.
   */
  private static final String CHECKED_PNG = "checked.png";
  private int width;
  private int height;
  private boolean alreadyResized;
  /**
   * True from queuing the texture until `finishLoading`; while it is true, `render` draws nothing.
   */
  private boolean loadingAssets;
  private AssetManager assetManager;
  private PerspectiveCamera camera;
  private ModelBatch modelBatch;
  private ShapeRenderer shapeRenderer;
  private SpriteBatch spriteBatch;
  private BitmapFont font;
  private Environment environment;
  private GameInputProcessor gameInputProcessor;
  private ModelInstance arena;
  private Texture terrainTexture;
  private ModelInstance player;
  private DirectionalShadowLight shadowLight;
  private ModelBatch shadowBatch;

	@Override
  public void create() {

    assetManager = new AssetManager();

    if (!alreadyResized) {
      width = Gdx.graphics.getWidth();
      height = Gdx.graphics.getHeight();
    }

    modelBatch = new ModelBatch();
    shapeRenderer = new ShapeRenderer();
    shapeRenderer.setAutoShapeType(true);
    spriteBatch = new SpriteBatch();

    // 67-degree field of view; near and far are replaced when `GameInputProcessor` calls
    // `resetCamera`.
    camera = new PerspectiveCamera(67, width,  height);
    camera.near = .1f;
    camera.far = 500f;
    camera.viewportWidth = width;
    camera.viewportHeight = height;

    font = new BitmapFont(true);

    environment = new Environment();
    environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.4f, 0.4f, 0.4f, 1f));
    // 1024x1024 shadow map covering a 30x30 world-unit area, with depth range 1 to 100.
    shadowLight = new DirectionalShadowLight(1024, 1024, 30f, 30f, 1f, 100f);
    // Grey colour of 0.8, shining along direction (-1, -0.8, -0.2).
    shadowLight.set(0.8f, 0.8f, 0.8f, -1f, -.8f, -.2f);
    environment.add(shadowLight);
    // Setting `shadowMap` lets the default shader sample the depth map that `shadowBatch` draws.
    environment.shadowMap = shadowLight;

    shadowBatch = new ModelBatch(new DepthShaderProvider());
    
    prepareResourcesForLoading();
  }

  @Override
  public void resize(int width, int height) {
    this.width = width;
    this.height = height;
    // Skips the camera when it has not been built yet; the stored size is still kept for `create`.
    if (camera != null) {
      camera.viewportWidth = width;
      camera.viewportHeight = height;
      camera.update();
    }
  }

  private void prepareResourcesForLoading() {
    assetManager.load(CHECKED_PNG, Texture.class);
    loadingAssets = true;
  }

  private void finishLoading() {
    createArena(assetManager, 2, 2, 50, 50);
    createPlayer(assetManager);
    gameInputProcessor = new GameInputProcessor(
      arena,
      player,
      camera
    );

    Gdx.input.setInputProcessor(gameInputProcessor);
    loadingAssets = false;
  }

	@Override
	public void render () {
    
    // `update()` loads assets step by step and returns true once all queued ones are done. The
    // `&&` stops polling after loading ends.
    if (this.loadingAssets && this.assetManager.update()) {
      finishLoading();
    }

    // Checked again, so the frame in which loading finishes is already drawn.
    if (!this.loadingAssets) {
      float deltaTime = Gdx.graphics.getDeltaTime();
      update(deltaTime);
      simulate(deltaTime);
      doRender();
    }

  }

  private void doRender() {

    Gdx.gl.glEnable(GL20.GL_CULL_FACE);
    Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
    Gdx.gl.glClearColor(0, 0, 0, 1);
    // Clears colour and depth, plus the coverage buffer when the buffer format uses coverage
    // sampling.
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT |
      (Gdx.graphics.getBufferFormat().coverageSampling ? 
        GL20.GL_COVERAGE_BUFFER_BIT_NV :
        0
        ) |
        GL20.GL_DEPTH_BUFFER_BIT
        );

    // Centres the shadow area on the origin. Only the player is drawn into the depth map, so the
    // arena casts no shadow but receives the player's.
    shadowLight.begin(Vector3.Zero, camera.direction);
    shadowBatch.begin(shadowLight.getCamera());
    shadowBatch.render(player);
    shadowBatch.end();
    shadowLight.end();

    modelBatch.begin(camera);
    modelBatch.render(arena, environment);
    modelBatch.render(player, environment);
    modelBatch.end();

  }

  protected void update(float deltaTime) {
    gameInputProcessor.update(deltaTime);
  }
  
  /**
   * Called each frame after `update`; does nothing in this class.
   */
  protected void simulate(float deltaTime) {

  }
  
  /**
   * Builds `nx` by `ny` cells covering `width` by `height` on the XZ plane at y=0. UVs run 0 to 1
   * across the whole grid, so the texture is stretched once over it. With 2, 2, 50, 50: cells are
   * 25 units, 9 vertices and 24 indices.
   */
  protected void createArena(AssetManager assetManager, int nx, int ny, float width, float height) {
    ModelBuilder modelBuilder = new ModelBuilder();
    
    float x = 0;
    float y = 0;
    float z = 0;
    float sw = width / nx;
    float sh = height / ny;
    
    int numberOfVerteces = (nx + 1) * (ny + 1);
    int numberOfIndices = nx * ny * 3 * 2;
    MeshBuilder meshBuilder = new MeshBuilder(numberOfVerteces, numberOfIndices);
    // Rows of constant `iz`, with `ix` inner, give vertex index iz*(nx+1)+ix, the numbering
    // `addTwoTriangles` assumes. Each vertex is white with normal (0, 1, 0).
    for  (int iz = 0; iz < (ny + 1); iz ++) {
      for  (int ix = 0; ix < (nx + 1); ix++) {
        meshBuilder.addVertice(x + (ix * sw), y, z + (iz * sh), 1f, 1f, 1f, 1f, 0f, 1f, 0f, ((float)ix) / nx, ((float)iz) / ny);
      }
    }

    for  (int iy = 0; iy < ny; iy ++) {
      for  (int ix = 0; ix < nx; ix++) {
        // The first triangle of cell (0,0) is (0,0,0), (25,0,25), (25,0,0). Its cross product
        // points along +Y, so with culling on, the top face is the visible one.
        meshBuilder.addTwoTriangles(ix, iy, nx, ny, false);
      }
    }
    
    Mesh terrainMesh = meshBuilder.build();
    // Needs the texture fully loaded, which `finishLoading` guarantees by running only after
    // `update()` returned true.
    terrainTexture = assetManager.get(CHECKED_PNG);
    Material textureMaterial = new Material(
      TextureAttribute.createDiffuse(terrainTexture)
    );
    modelBuilder.begin();
    modelBuilder.part(
      "arena",
      terrainMesh,
      GL20.GL_TRIANGLES,
      textureMaterial
    );
    Model terrainModel = modelBuilder.end();
    this.arena = new ModelInstance(terrainModel);
    // Shifts by half the size to centre the grid on the origin: with 50, it spans -25 to 25 on X
    // and Z.
    this.arena.transform.translate(-width / 2, 0, -height / 2);
  }

  /**
   * Two spheres share one yellow material: a body of diameter 1 at the origin and a head of
   * diameter 0.5 centred at (-0.25, 0.5, 0).
   */
  protected void createPlayer(AssetManager assetManager) {
    Material colorMaterial = new Material(
      ColorAttribute.createDiffuse(
        0.9f,
        0.9f,
        0.2f,
        1f
      )
    );
    ModelBuilder modelBuilder = new ModelBuilder();
    modelBuilder.begin();
    MeshPartBuilder bodyBuilder = modelBuilder.part(
      "Body",
      GL20.GL_TRIANGLES,
      Usage.Position | Usage.ColorUnpacked | Usage.Normal | Usage.TextureCoordinates,
      colorMaterial
    );
    SphereShapeBuilder.build(
      bodyBuilder,
      1f, 1f, 1f,
      24, 24
    );
    MeshPartBuilder headBuilder = modelBuilder.part(
      "Head",
      GL20.GL_TRIANGLES,
      Usage.Position | Usage.ColorUnpacked | Usage.Normal | Usage.TextureCoordinates,
      colorMaterial
    );
    // The vertex transform applies only to the head part's vertices.
    headBuilder.setVertexTransform(
      new Matrix4().translate(-.25f, .5f, 0)
    );
    SphereShapeBuilder.build(
      headBuilder,
      .5f, .5f, .5f,
      24, 24
    );
    Model playerModel = modelBuilder.end();
    this.player = new ModelInstance(playerModel);
    // Lifts the body sphere (radius 0.5) so it rests on the arena surface at y=0.
    this.player.transform.translate(0, .5f, 0);
  }
}
