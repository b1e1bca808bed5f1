/*
 * Checks the MeshBuilder's vertex and index arrays against literal expected values. Each vertex
 * takes 12 floats: position, RGBA colour, normal and two texture coordinates.
 */
package org.ah.libgdx.util;

import static org.junit.Assert.assertArrayEquals;

import com.badlogic.gdx.math.Vector3;

import org.junit.Test;

public class MeshBuilderTest {

  @Test
  public void verticesArePositionColourNormalAndTextureCoordinates() {
    MeshBuilder meshBuilder = new MeshBuilder(3, 0)
      .addVertice(1, 2, 3, .1f, .2f, .3f, .4f, 0, 1, 0, .5f, .6f)
      .addVertice(3, 0, 4, .5f, .25f)
      .addVertice(new Vector3(1, 2, 3), new Vector3(0, 0, -1), 1, 0);
    assertArrayEquals(new float[] {
      1, 2, 3, .1f, .2f, .3f, .4f, 0, 1, 0, .5f, .6f,
      3, 0, 4, 1, 1, 1, 1, .6f, 0, .8f, .5f, .25f,
      1, 2, 3, 1, 1, 1, 1, 0, 0, -1, 1, 0
    }, meshBuilder.vertices(), 1e-6f);
  }

  @Test
  public void twoTrianglesOfACellInEitherWinding() {
    MeshBuilder meshBuilder = new MeshBuilder(6, 24)
      .addTwoTriangles(1, 0, 2, 2, false)
      .addTwoTriangles(0, 1, 2, 2, true);
    // Of the 24 expected indices the first and last six stay zero; the two calls fill the middle
    // twelve, six per call, in opposite windings.
    assertArrayEquals(new short[] {
      0, 0, 0, 0, 0, 0,
      1, 5, 2, 4, 5, 1,
      3, 4, 7, 7, 6, 3,
      0, 0, 0, 0, 0, 0
    }, meshBuilder.indices());
  }
}
