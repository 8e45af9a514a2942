package com.jalbeza.lw.opengllw;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;

/**
 * The background as a grid of cells with the texture stretched over it. A touch starts a ripple in
 * the cell under it; each frame the ripples spread to the neighbouring cells and fade, and the
 * texture is drawn refracted by their slopes. posx scrolls the grid sideways.
 */
public class WaterRipples {
    /** Screen pixels per cell. */
    public static final int CellSuggestedDimension = 16;
    private static final float DAMPING = 0.9f;
    private static final float DISPLACEMENT = -10f;
    /** How far a unit of slope shifts the texture, in cells. */
    private static final float REFRACTION = 0.05f;

    private static final String VERTEX_SHADER = "attribute vec4 a_position;\n"
            + "attribute vec2 a_texCoord0;\n"
            + "uniform mat4 u_projTrans;\n"
            + "varying vec2 v_texCoords;\n"
            + "void main() {\n"
            + "  v_texCoords = a_texCoord0;\n"
            + "  gl_Position = u_projTrans * a_position;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER = "#ifdef GL_ES\n"
            + "precision mediump float;\n"
            + "#endif\n"
            + "varying vec2 v_texCoords;\n"
            + "uniform sampler2D u_texture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(u_texture, v_texCoords);\n"
            + "}\n";

    /** Horizontal scroll of the grid, in cells. */
    public float posx = 0;

    private float z;
    private final float startX;
    private final float startY;
    private final short width;
    private final short height;
    private final Texture texture;
    private float[][] last;
    private float[][] curr;
    private float[][] next;
    private final float[] vertices;
    private final Mesh mesh;
    private final ShaderProgram shader;
    private final Vector3 touch = new Vector3();

    public WaterRipples(float z, float startX, float startY, short cellsX, short cellsY, Texture texture) {
        this.z = z;
        this.startX = startX;
        this.startY = startY;
        this.width = cellsX;
        this.height = cellsY;
        this.texture = texture;
        last = new float[width + 1][height + 1];
        curr = new float[width + 1][height + 1];
        next = new float[width + 1][height + 1];
        vertices = new float[(width + 1) * (height + 1) * 5];
        short[] indices = new short[width * height * 6];
        int i = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                short corner = (short) (y * (width + 1) + x);
                indices[i++] = corner;
                indices[i++] = (short) (corner + 1);
                indices[i++] = (short) (corner + width + 1);
                indices[i++] = (short) (corner + 1);
                indices[i++] = (short) (corner + width + 2);
                indices[i++] = (short) (corner + width + 1);
            }
        }
        mesh = new Mesh(false, (width + 1) * (height + 1), indices.length,
                new VertexAttribute(VertexAttributes.Usage.Position, 3, ShaderProgram.POSITION_ATTRIBUTE),
                new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"));
        mesh.setIndices(indices);
        shader = new ShaderProgram(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /**
     * Finds the cell under the screen point through the camera; a ripple starts there only when
     * makeRipple is set.
     */
    public void touchScreen(Camera camera, int screenX, int screenY, boolean makeRipple) {
        camera.unproject(touch.set(screenX, screenY, 0));
        int x = Math.round(touch.x - startX - posx);
        int y = Math.round(touch.y - startY);
        if (makeRipple && x > 0 && x < width && y > 0 && y < height) curr[x][y] = DISPLACEMENT;
    }

    /** Draws the grid; unless frozen, the ripples first move on one step. */
    public void render(Camera camera, boolean frozen) {
        if (!frozen) step();
        int i = 0;
        for (int y = 0; y <= height; y++) {
            for (int x = 0; x <= width; x++) {
                float slopeX = x > 0 && x < width ? curr[x - 1][y] - curr[x + 1][y] : 0;
                float slopeY = y > 0 && y < height ? curr[x][y - 1] - curr[x][y + 1] : 0;
                vertices[i++] = startX + posx + x;
                vertices[i++] = startY + y;
                vertices[i++] = z;
                vertices[i++] = (x + slopeX * REFRACTION) / width;
                vertices[i++] = 1 - (y + slopeY * REFRACTION) / height;
            }
        }
        mesh.setVertices(vertices);
        texture.bind();
        shader.bind();
        shader.setUniformMatrix("u_projTrans", camera.combined);
        shader.setUniformi("u_texture", 0);
        mesh.render(shader, GL20.GL_TRIANGLES);
    }

    /** Each inner cell takes half its neighbours' heights less its own previous one, damped. */
    private void step() {
        for (int x = 1; x < width; x++) {
            for (int y = 1; y < height; y++) {
                next[x][y] = ((curr[x - 1][y] + curr[x + 1][y] + curr[x][y - 1] + curr[x][y + 1]) / 2f - last[x][y]) * DAMPING;
            }
        }
        float[][] spare = last;
        last = curr;
        curr = next;
        next = spare;
    }

    public void updateZ(float z) {
        this.z = z;
    }
}
