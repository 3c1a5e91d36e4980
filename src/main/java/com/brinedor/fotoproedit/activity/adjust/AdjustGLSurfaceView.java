package com.brinedor.fotoproedit.activity.adjust;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import unnamed.AdjustOperateDelegate;

/**
 * Shows the current image with eight tone and colour adjustments applied. The adjustment is done
 * in Java on the pixels (createAdjustedBitmap); the GL renderer only shows the result as a
 * texture, and saveImage() hands the same result to the delegate.
 */
public class AdjustGLSurfaceView extends GLSurfaceView {
    private static final String VERTEX_SHADER =
            "attribute vec2 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = vec4(aPosition, 0.0, 1.0);\n"
            + "    vTexCoord = aTexCoord;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";

    private AdjustOperateDelegate delegate;
    // Guarded by this; the GL thread reads them in onDrawFrame.
    private Bitmap image;
    private float gamma = 1.0F;
    private float whiteBalance = 1.0F;
    private float saturation = 1.0F;
    private float sharpness = 0.0F;
    private float contrast = 1.0F;
    private float shadow = 0.0F;
    private float highlight = 1.0F;
    private float colorTemperature = 6600.0F;
    // true when the texture must be rebuilt from the image and values
    private boolean dirty = true;

    public AdjustGLSurfaceView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(new AdjustRenderer());
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setOriImage(Bitmap bitmap) {
        updateOriImage(bitmap);
    }

    public synchronized void updateOriImage(Bitmap bitmap) {
        image = bitmap;
        changed();
    }

    public void setOperateDelegate(AdjustOperateDelegate delegate) {
        this.delegate = delegate;
    }

    public synchronized void setGamma(float value) {
        gamma = value;
        changed();
    }

    public synchronized void setWhiteblance(float value) {
        whiteBalance = value;
        changed();
    }

    public synchronized void setSaturation(float value) {
        saturation = value;
        changed();
    }

    public synchronized void setSharpness(float value) {
        sharpness = value;
        changed();
    }

    public synchronized void setContrast(float value) {
        contrast = value;
        changed();
    }

    public synchronized void setShadow(float value) {
        shadow = value;
        changed();
    }

    public synchronized void setHighlight(float value) {
        highlight = value;
        changed();
    }

    public synchronized void setColortemprature(float value) {
        colorTemperature = value;
        changed();
    }

    /**
     * Hands a new bitmap carrying every current adjustment to the delegate, on this thread.
     */
    public void saveImage() {
        delegate.didSaveImage(createAdjustedBitmap());
    }

    /**
     * A software draw of the window (a screenshot) leaves out the GL surface's content, so there
     * the view draws the same picture itself; on a hardware canvas the surface shows it.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!canvas.isHardwareAccelerated() && image != null) {
            canvas.drawBitmap(createAdjustedBitmap(), null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }

    // Called with the lock held.
    private void changed() {
        dirty = true;
        requestRender();
    }

    /**
     * Makes a new ARGB_8888 bitmap from the current image and values. Per channel, through a
     * 256-entry table: gamma, then the white balance and colour temperature gains, contrast,
     * shadow and highlight. Then saturation around the luma, then the 3x3 unsharp mask.
     */
    private synchronized Bitmap createAdjustedBitmap() {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);

        double[] temperatureGains = temperatureGains(colorTemperature);
        double[] gains = {
                whiteBalance * temperatureGains[0], temperatureGains[1], temperatureGains[2] / whiteBalance};
        int[][] tables = new int[3][256];
        for (int c = 0; c < 3; c++) {
            for (int v = 0; v < 256; v++) {
                double x = Math.pow(v / 255.0, gamma);
                x = clamp(x * gains[c]);
                x = clamp((x - 0.5) * contrast + 0.5);
                // lifts dark tones most, leaves white where it is
                x = x + shadow * 0.5 * (1.0 - x) * (1.0 - x);
                // pulls bright tones down most, leaves black where it is
                x = x - (1.0 - highlight) * 0.5 * x * x;
                tables[c][v] = (int) Math.round(clamp(x) * 255.0);
            }
        }

        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = tables[0][(p >> 16) & 0xFF];
            int g = tables[1][(p >> 8) & 0xFF];
            int b = tables[2][p & 0xFF];
            if (saturation != 1.0F) {
                double luma = 0.299 * r + 0.587 * g + 0.114 * b;
                r = clamp255(luma + (r - luma) * saturation);
                g = clamp255(luma + (g - luma) * saturation);
                b = clamp255(luma + (b - luma) * saturation);
            }
            pixels[i] = (p & 0xFF000000) | (r << 16) | (g << 8) | b;
        }

        if (sharpness != 0.0F) {
            pixels = sharpen(pixels, width, height, sharpness);
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * out = in + amount * (in - mean of the 3x3 neighbourhood), per channel, edges repeated.
     * amount -1 gives the 3x3 box blur; flat areas are left as they are.
     */
    private static int[] sharpen(int[] src, int width, int height, float amount) {
        int[] out = new int[src.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int sumR = 0;
                int sumG = 0;
                int sumB = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    int row = Math.min(height - 1, Math.max(0, y + dy)) * width;
                    for (int dx = -1; dx <= 1; dx++) {
                        int q = src[row + Math.min(width - 1, Math.max(0, x + dx))];
                        sumR += (q >> 16) & 0xFF;
                        sumG += (q >> 8) & 0xFF;
                        sumB += q & 0xFF;
                    }
                }
                int p = src[y * width + x];
                int r = (p >> 16) & 0xFF;
                int g = (p >> 8) & 0xFF;
                int b = p & 0xFF;
                r = clamp255(r + amount * (r - sumR / 9.0));
                g = clamp255(g + amount * (g - sumG / 9.0));
                b = clamp255(b + amount * (b - sumB / 9.0));
                out[y * width + x] = (p & 0xFF000000) | (r << 16) | (g << 8) | b;
            }
        }
        return out;
    }

    /**
     * Red, green and blue gains (0..1) of a black body at the given temperature, from Tanner
     * Helland's fit. All three are 1 at 6600 K; lower is warmer, higher is cooler.
     */
    private static double[] temperatureGains(float kelvin) {
        double t = kelvin / 100.0;
        double r;
        double g;
        double b;
        if (t <= 66.0) {
            r = 255.0;
            g = 99.4708025861 * Math.log(t) - 161.1195681661;
        } else {
            r = 329.698727446 * Math.pow(t - 60.0, -0.1332047592);
            g = 288.1221695283 * Math.pow(t - 60.0, -0.0755148492);
        }
        if (t >= 66.0) {
            b = 255.0;
        } else if (t <= 19.0) {
            b = 0.0;
        } else {
            b = 138.5177312231 * Math.log(t - 10.0) - 305.0447927307;
        }
        return new double[] {clamp(r / 255.0), clamp(g / 255.0), clamp(b / 255.0)};
    }

    private static double clamp(double x) {
        return Math.min(1.0, Math.max(0.0, x));
    }

    private static int clamp255(double x) {
        return (int) Math.min(255L, Math.max(0L, Math.round(x)));
    }

    // Draws the adjusted picture as a texture on a quad filling the view.
    private class AdjustRenderer implements GLSurfaceView.Renderer {
        // x, y, s, t for a triangle strip; bitmap row 0 is at the top
        private final FloatBuffer quad = ByteBuffer.allocateDirect(16 * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        private int program;
        private int positionLocation;
        private int texCoordLocation;
        private int texture;
        private boolean hasTexture;

        AdjustRenderer() {
            quad.put(new float[] {
                    -1.0F, -1.0F, 0.0F, 1.0F,
                    1.0F, -1.0F, 1.0F, 1.0F,
                    -1.0F, 1.0F, 0.0F, 0.0F,
                    1.0F, 1.0F, 1.0F, 0.0F});
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
            GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
            GLES20.glLinkProgram(program);
            positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
            texCoordLocation = GLES20.glGetAttribLocation(program, "aTexCoord");

            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            texture = ids[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            hasTexture = false;
            // a new context has no texture yet
            synchronized (AdjustGLSurfaceView.this) {
                dirty = true;
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            Bitmap adjusted = null;
            synchronized (AdjustGLSurfaceView.this) {
                if (dirty && image != null) {
                    dirty = false;
                    adjusted = createAdjustedBitmap();
                }
            }
            if (adjusted != null) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, adjusted, 0);
                adjusted.recycle();
                hasTexture = true;
            }

            GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            if (!hasTexture) {
                return;
            }
            GLES20.glUseProgram(program);
            quad.position(0);
            GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 16, quad);
            GLES20.glEnableVertexAttribArray(positionLocation);
            quad.position(2);
            GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 16, quad);
            GLES20.glEnableVertexAttribArray(texCoordLocation);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }

        private int loadShader(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            return shader;
        }
    }
}
