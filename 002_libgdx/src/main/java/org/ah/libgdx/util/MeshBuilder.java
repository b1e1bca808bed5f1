/*
 * Fills flat float and short arrays for an indexed triangle mesh and copies them into a static
 * libGDX `Mesh`. Each vertex takes 12 floats: position, RGBA colour, normal, then texture
 * coordinates, matching the attributes that `build` declares. The `addVertice` overloads funnel
 * into the 12-argument form, filling in white colour and, where no normal is given, the normalised
 * position. `addTwoTriangles` writes a cell's six indices at a slot computed from the cell
 * coordinates, so cells can come in any order. Capacity is fixed at construction.
 */
package org.ah.libgdx.util;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.math.Vector3;

public class MeshBuilder {

  /**
   * Scratch vector reused by the normalising overloads so no vector is allocated per vertex.
   */
  Vector3 verticeTemp = new Vector3();
  /**
   * Next write position in `vertices`, advancing by 12 per vertex. Writing past the constructed
   * count throws `ArrayIndexOutOfBoundsException`.
   */
  int vi = 0;
  float[] vertices;
  int ii = 0;
  short[] indices;
  int numberOfVertices;

  public MeshBuilder(int vertices, int indices) {
    numberOfVertices = vertices;
    // 12 floats per vertex: 3 position, 4 colour, 3 normal, 2 texture.
    this.vertices = new float[vertices * 12];
    this.indices = new short[indices];
  }
  
  public MeshBuilder addVertice(float x, float y, float z, float tx, float ty) {
    verticeTemp.x = x;
    verticeTemp.y = y;
    verticeTemp.z = z;
    // The normal is the direction from the origin to the vertex, which suits a sphere centred
    // there. A vertex at the origin keeps a zero normal, since `nor` leaves a zero vector
    // unchanged.
    verticeTemp.nor();
    return addVertice(x, y, z, verticeTemp.x, verticeTemp.y, verticeTemp.z, tx, ty);
  }
  
  public MeshBuilder addVertice(Vector3 v, float tx, float ty) {
    verticeTemp.x = v.x;
    verticeTemp.y = v.y;
    verticeTemp.z = v.z;
    verticeTemp.nor();
    return addVertice(v.x, v.y, v.z, verticeTemp.x, verticeTemp.y, verticeTemp.z, tx, ty);
  }
  
  public MeshBuilder addVertice(float x, float y, float z, float nx, float ny, float nz, float tx, float ty) {
    return addVertice(x, y, z, 1f, 1f, 1f, 1f, nx, ny, nz, tx, ty);
  }
  
  public MeshBuilder addVertice(Vector3 v, float nx, float ny, float nz, float tx, float ty) {
    return addVertice(v.x, v.y, v.z, 1f, 1f, 1f, 1f, nx, ny, nz, tx, ty);
  }
  
  public MeshBuilder addVertice(Vector3 v, Vector3 n, float tx, float ty) {
    return addVertice(v.x, v.y, v.z, 1f, 1f, 1f, 1f, n.x, n.y, n.z, tx, ty);
  }
  
  public MeshBuilder addVertice(float x, float y, float z, float r, float g, float b, float a, float nx, float ny, float nz, float tx, float ty) {
    vertices[vi++] = x;
    vertices[vi++] = y;
    vertices[vi++] = z;
    vertices[vi++] = r;
    vertices[vi++] = g;
    vertices[vi++] = b;
    vertices[vi++] = a;
    vertices[vi++] = nx;
    vertices[vi++] = ny;
    vertices[vi++] = nz;
    vertices[vi++] = tx;
    vertices[vi++] = ty;
    return this;
  }

  public MeshBuilder addTwoTriangles(int ix, int iy, int nx, int ny, boolean reverse) {
    // Corners come from the row-major grid numbering. With nx=2, cell (1,1) gives `xi0`=4,
    // `xi1`=5, `xi2`=7, `xi3`=8 and slot `i`=18. Indices are stored as `short`.
    int xi0 = (iy * (nx + 1)) + ix;
    int xi1 = xi0 + 1;
    int xi2 = ((iy + 1) * (nx + 1)) + ix;
    int xi3 = xi2 + 1;
    int i = ((iy * nx) + ix) * 6;
    // `reverse` flips the winding of both triangles, turning which face is front.
    if (reverse) {
      indices[i + 0] = (short) xi0;
      indices[i + 1] = (short) xi1;
      indices[i + 2] = (short) xi3;
      indices[i + 3] = (short) xi3;
      indices[i + 4] = (short) xi2;
      indices[i + 5] = (short) xi0;
    }
    else {
      indices[i + 0] = (short) xi0;
      indices[i + 1] = (short) xi3;
      indices[i + 2] = (short) xi1;
      indices[i + 3] = (short) xi2;
      indices[i + 4] = (short) xi3;
      indices[i + 5] = (short) xi0;
    }
    return this;
  }

  public Mesh build() {
    // Uploads the full arrays, so any vertex or index slots not filled go in as zeros.
    Mesh mesh = new Mesh(
      true,
      numberOfVertices,
      indices.length,
      new VertexAttribute[] {
        VertexAttribute.Position(), 
        VertexAttribute.ColorUnpacked(), 
        VertexAttribute.Normal(),
        VertexAttribute.TexCoords(0)
      }
    );
    mesh.setVertices(vertices);
    mesh.setIndices(indices);
    return mesh;
  }

  /**
   * Both accessors return the internal arrays themselves, so changes to them affect later `build`
   * calls.
   */
  public float[] vertices() { return vertices; }
  public short[] indices() { return indices; }
  
}
