/*
 * Builds half a turn (in longitude) of a sphere as one OpenGL ES triangle strip per stack, and
 * draws those strips. The public constructor checks its arguments, stores the stack count and the
 * per-strip vertex count, then fills one position buffer and one texture-coordinate buffer per
 * stack. draw later walks both lists in the same stack order. For each stack it binds that pair of
 * buffers to the attribute handles the caller passes in, then draws the strip. The flag only picks
 * whether the sweep starts at longitude 0 or at pi.
 */
package app.graphics;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

// Generate triangle vertices and texture coords

public class Sphere {

    /**
     * Index i in this list and in texCoordBuffers holds stack i. Both lists are filled once by the
     * constructor and read by draw.
     */
    private ArrayList<FloatBuffer> vertexBuffers = new ArrayList<>();
    private ArrayList<FloatBuffer> texCoordBuffers = new ArrayList<>();
    private int vertexCount;
    private int stackCount;

    // Buffers are for the renderer, create each vertex and texture coordinate buffer

    private FloatBuffer toFloatBuffer(float[] coords) {
        // The buffer is direct and in native byte order, which is how Android's GLES20 binding
        // reads client-side vertex arrays.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(coords.length * 4 * 2 * 4); // 32 bytes allocated per float
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        // put leaves the position at the end of the data, so the next line rewinds it to 0 for GL
        // to read from the start.
        floatBuffer.put(coords);
        ((Buffer) floatBuffer).position(0);

        return floatBuffer;

    }

    private void generateVertices (float radius, int sectors, boolean fullHemisphere) {

        double longitude;
        if (fullHemisphere) {
            longitude = 0;
        } else {
            longitude = Math.PI;
        }

        // There are sectors/2 stacks, each pi*2/sectors tall, so the bands run from pi/2 down to
        // -pi/2. With 8 sectors each band is pi/4, and stack 3 spans -pi/4 to -pi/2.
        for (int stack=0; stack < sectors / 2; stack++) {
            float stackAngle = (float) (Math.PI / 2 - stack * 2 * Math.PI / sectors);
            float nextAngle = (float) (Math.PI / 2 - (stack + 1) * 2 * Math.PI / sectors);

            float[] vertices = new float[(sectors*4) + 6 + (sectors*2)] ; // x y z for each vertex
            float[] texCoords = new float[(sectors*2) + 4 + (sectors*2)]; // u v for each vertex

            // The bound is inclusive, giving sectors/2+1 columns with two vertices each, which
            // matches vertexCount. The longitude falls by up to pi, covering half a turn.
            for (int index=0; index <= sectors / 2; index++) {

                double longitude1 = (float) (longitude - 2 * Math.PI * index / sectors);
                double longitude2 = (float) (longitude - 2 * Math.PI * index / sectors);

                // Each column writes the lower ring (nextAngle) first and then the upper ring, so
                // the strip zigzags between the two rings.
                vertices[index*6] = (float) (Math.cos(nextAngle) * Math.cos(longitude1)) * radius; // x
                vertices[index*6+1] = (float) Math.sin(nextAngle) * radius; // y
                vertices[index*6+2] = (float) (Math.cos(nextAngle) * Math.sin(longitude1)) * radius; // z

                // u runs from 1 down to 0 across the columns. v is (stack+1)*2/sectors on the
                // lower ring and stack*2/sectors on the upper; for 8 sectors and stack 0 that is
                // 0.25 and 0.
                texCoords[index*4] = 1 - ((index*2f) / sectors); // u
                texCoords[index*4+1] = ((stack+1)*2f) / sectors; // v

                vertices[index*6+3] = radius * (float) (Math.cos(stackAngle) * Math.cos(longitude2)); // x
                vertices[index*6+4] = radius * (float) Math.sin(stackAngle); // y
                vertices[index*6+5] = (float) (Math.cos(stackAngle) * Math.sin(longitude2)) * radius; // z

                texCoords[index*4+2] = 1 - ((index*2f) / sectors); // u
                texCoords[index*4+3] = (stack*2f) / sectors; // v

            }

            vertexBuffers.add(toFloatBuffer(vertices));
            texCoordBuffers.add(toFloatBuffer(texCoords));

        }

    }

    // Draw the sphere

    public void draw(int positionHandle, int textureCoordHandle) {
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glEnableVertexAttribArray(textureCoordHandle);

        for (int i = 0; i < stackCount; i++) {
            // The strides of 12 and 8 bytes mean the floats are tightly packed: three per position
            // and two per texture coordinate.
            GLES20.glVertexAttribPointer(positionHandle, 3,
                    GLES20.GL_FLOAT, false, 3 * 4, vertexBuffers.get(i));
            GLES20.glVertexAttribPointer(textureCoordHandle, 2,
                    GLES20.GL_FLOAT, false, 2 * 4, texCoordBuffers.get(i));

            // vertexCount is 2*(sectors/2+1), e.g. 10 for 8 sectors, which matches the
            // vertices each strip fills.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
        }

        // Both attribute arrays are disabled again after the last strip.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(textureCoordHandle);
    }

    // Default constructor

    private Sphere() {

    }

    // Constructor which creates the sphere

    public Sphere(float radius, int sectors, boolean fullHemisphere) {

        this();

        // sectors must be positive and even, because sectors/2 sets both the stack count and the
        // last column.
        if (radius <= 0 || sectors <= 0 || sectors % 2 != 0) {
            throw new IllegalArgumentException();
        }

        stackCount = sectors / 2;
        // Two vertices per column over sectors/2+1 columns.
        vertexCount = 2 * (sectors / 2 + 1);

        generateVertices(radius, sectors, fullHemisphere);

    }

}
