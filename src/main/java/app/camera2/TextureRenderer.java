/*
 * Sets up GLES 2.0 state for drawing camera frames. It builds an external-OES program that
 * transforms texture coordinates by uTexMatrix and a rotation matrix, a plain 2D texture program,
 * and direct float buffers for a full-screen quad with normal and vertically flipped texture
 * coordinates. The static helpers compile, link and upload data, and return 0 for a shader or
 * program that failed. Every GL call needs a GL context current on the calling thread, so
 * construction must happen on that thread.
 */
package app.camera2;

import android.opengl.GLES20;
import android.util.Log;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class TextureRenderer {

    /**
     * Returns 0 when linking fails, and callers must treat 0 as "no program". The shaders are
     * deleted either way, and a program that failed to link with them.
     */
    public static int createProgram(@NonNull String vertexSource, @NonNull String fragmentSource) {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        // A shader that failed to compile comes back as 0 but is still attached; only the link
        // status decides the result.
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // 检查链接状态，避免静默渲染失败。
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Log.e("TextureRenderer", "GL 程序链接失败：" + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            return 0;
        }
        // Deleting the shaders after a successful link only flags them; GL frees them when the
        // program is deleted.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    /**
     * Returns 0 when compilation fails, after reporting the info log and deleting the shader.
     */
    public static int compileShader(int type, @NonNull String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        // 检查编译状态，避免静默渲染失败。
        int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
        if (compileStatus[0] != GLES20.GL_TRUE) {
            Log.e("TextureRenderer", "GL 着色器编译失败：" + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    public static java.nio.FloatBuffer createFloatBuffer(float[] data) {
        // Four bytes per float in native byte order, in direct memory that GL can read: 8 floats
        // take 32 bytes. The position is reset so readers start at the first value.
        java.nio.FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data);
        buffer.position(0);
        return buffer;
    }

    public final int width;
    public final int height;
    public final int oesProgram;
    public final int program;
    public final java.nio.FloatBuffer vertexBuffer;
    public final java.nio.FloatBuffer texCoordBuffer;
    public final java.nio.FloatBuffer flippedBuffer;
    /**
     * 16-float column-major storage for uTexMatrix, all zeros at construction.
     */
    public final float[] texMatrix;
    public final float[] rotationMatrix;

    public TextureRenderer(int width, int height, int sensorRotation) {
        this.width = width;
        this.height = height;

        // Either program field may hold 0 when compiling or linking failed.
        oesProgram = createProgram(
                "\n                uniform mat4 uTexMatrix;\n                uniform mat4 uRotation;\n                attribute vec4 aPosition;\n                attribute vec4 aTexCoord;\n                varying vec2 vTexCoord;\n                void main() {\n                    gl_Position = aPosition;\n                    vTexCoord = (uTexMatrix * uRotation * aTexCoord).xy;\n                }\n            ",
                "\n                #extension GL_OES_EGL_image_external : require\n                precision mediump float;\n                uniform samplerExternalOES sTexture;\n                varying vec2 vTexCoord;\n                void main() {\n                    gl_FragColor = texture2D(sTexture, vTexCoord);\n                }\n            "
        );
        int program = createProgram(
                "\n                attribute vec4 aPosition;\n                attribute vec4 aTexCoord;\n                varying vec2 vTexCoord;\n                void main() {\n                    gl_Position = aPosition;\n                    vTexCoord = aTexCoord.xy;\n                }\n            ",
                "\n                precision mediump float;\n                uniform sampler2D sTexture;\n                varying vec2 vTexCoord;\n                void main() {\n                    gl_FragColor = texture2D(sTexture, vTexCoord);\n                }\n            "
        );

        // Clip-space corners in the order bottom-left, bottom-right, top-left, top-right, two
        // floats each, which a triangle strip draws as a full-screen quad.
        float[] vertices = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
        float[] texCoords = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
        // The same corners with v reversed, so the bottom-left vertex samples v = 1 and the image
        // comes out upside down.
        float[] flippedTexCoords = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

        vertexBuffer = createFloatBuffer(vertices);
        texCoordBuffer = createFloatBuffer(texCoords);
        flippedBuffer = createFloatBuffer(flippedTexCoords);
        this.program = program;

        texMatrix = new float[16];
        rotationMatrix = new float[16];

        // 使用传入的旋转角度初始化旋转矩阵：
        // 1. 中心化：(u, v) 减去 (0.5, 0.5)，让原点到中心。
        // 2. 旋转：绕 Z 轴旋转给定角度。
        // 3. 还原：逆向平移并恢复到 [0,1] 区间。
        android.opengl.Matrix.setIdentityM(rotationMatrix, 0);
        // android.opengl.Matrix post-multiplies, so a coordinate is first shifted by -0.5, then
        // rotated, then shifted back; with 90 degrees, (1, 0.5) becomes (0.5, 0), then (0, 0.5),
        // then (0.5, 1).
        android.opengl.Matrix.translateM(rotationMatrix, 0, 0.5f, 0.5f, 0.0f);
        android.opengl.Matrix.rotateM(rotationMatrix, 0, sensorRotation, 0.0f, 0.0f, 1.0f);
        android.opengl.Matrix.translateM(rotationMatrix, 0, -0.5f, -0.5f, 0.0f);
    }

    public static void enableVertexAttrib(int location, @NonNull java.nio.FloatBuffer buffer) {
        // A negative location, which glGetAttribLocation returns for a missing attribute, is
        // ignored.
        if (location < 0) return;
        buffer.position(0);
        GLES20.glEnableVertexAttribArray(location);
        // Two floats per vertex, tightly packed (stride 0), read from the buffer's current
        // position, which is why the position is reset first.
        GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, buffer);
    }

    public int textureId;

}
