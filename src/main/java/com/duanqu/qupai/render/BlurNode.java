/*
 * Render node that blurs the texture of its first relied-on node with a normalized Gaussian of
 * sigma 2, from five shader passes built for radii 1, 2, 3, 4 and 7. Each pass bakes its weights
 * and texture-coordinate offsets into shader defines, and neighbouring taps are merged so that one
 * weighted sample stands for two. x and y scale the offsets on each axis, so they set the
 * direction a pass samples along. draw picks a pass by the current radius, and realize must run
 * before draw.
 */
package com.duanqu.qupai.render;

import android.net.Uri;
import android.util.Log;

import java.util.Locale;

import com.duanqu.qupai.gl.DrawingPass;
import com.duanqu.qupai.gl.Pipeline;
import com.duanqu.qupai.gl.ShaderModule;
import com.duanqu.qupai.gl.ShaderProgram;

public final class BlurNode extends Node {

    private static final float SIGMA = 2.f;
    private final int x, y;
    //模糊半径
    private int _BlurRadius = 4;
    private DrawingPass[] _BlurPass;
    private static final String TAG = "BlurNode";

    public BlurNode(int x, int y) {
        super(Node.Kind.IO);
        this.x = x;
        this.y = y;
    }

    public void setBlurRadius(int blurRadius) {
        synchronized (this) {
            this._BlurRadius = blurRadius;
        }
    }

    @Override
    public void realize() {
        super.realize();
        _BlurPass = new DrawingPass[]{
                createDrawingPass(1),
                createDrawingPass(2),
                createDrawingPass(3),
                createDrawingPass(4),
                createDrawingPass(7),
        };
    }

    @Override
    public void draw() {
        _GeometryData.commit();
        // Radius 1 to 4 selects the pass at index radius-1; any radius above 4, such as 5, uses
        // the radius-7 pass at index 4.
        _Impl.draw(_BlurPass[_BlurRadius <= 4 ? _BlurRadius - 1 : 4]);
    }

    @Override
    public void refresh() {

    }

    @Override
    public void unrealize() {
        super.unrealize();
        _BlurPass = null;
    }


    private DrawingPass createDrawingPass(int blurRadius) {
        final float[] gaussian = getGaussian(SIGMA, blurRadius);
        final float[] offset = new float[gaussian.length];
        final ShaderModule.Builder module_describe = new ShaderModule.Builder();
        optimizeSymmetricGaussian(gaussian, offset);
        String str;
        for (int i = 0; i < gaussian.length; i++) {
            module_describe.define(str = "CONVOLVE_1D_CO" + i, String.format(Locale.US, "%f", gaussian[i]));
            // Offsets are in texels and become texture coordinates by dividing by the output width
            // and height, then scaling by x and y. With x=1, y=0 and width 640, an offset of 0.638
            // becomes 0.000997,0.
            str = offset[i] / _OutWidth * x + "," + offset[i] / _OutHeight * y;
            module_describe.define("CONVOLVE_1D_OFF" + i, str);
        }
        module_describe.define("CONVOLVE_1D_VARYING_COUNT", String.format("%d", gaussian.length));
        module_describe.define("VERT_TRANSFORM", "1");
        module_describe.addVertexShader(Uri.parse("assets://Qupai/GLESv2/Shader/Convolve1D.vsh"));
        module_describe.addVertexShader(Uri.parse("assets://Qupai/GLESv2/Shader/Convolve1DMain.vsh"));
        module_describe.addFragmentShader(Uri.parse("assets://Qupai/GLESv2/Shader/Convolve1D.fsh"));
        module_describe.addFragmentShader(Uri.parse("assets://Qupai/GLESv2/Shader/Convolve1DMain.fsh"));

        ShaderProgram.Description shader = module_describe.get();

        ShaderProgram program;
        try {
            program = _ShaderCache.add(shader);
        } catch (Throwable e) {
            Log.e(TAG, "GlProgram create failed", e);
            throw new RuntimeException("GlProgram create failed", e);
        }

        Pipeline pipeline = new Pipeline
                .Builder()
                .setProgram(program)
                .get();

        DrawingPass drawingPass = new DrawingPass
                .Builder()
                .setPipeline(pipeline)
                .get();

        int aPositionLoc = drawingPass.findAttrib("aPosition");
        int aTexCoord0Loc = drawingPass.findAttrib("aTexCoord0");
        drawingPass.vertexAccessorList[aPositionLoc] = POSITION_ACCESSOR;
        drawingPass.vertexAccessorList[aTexCoord0Loc] = TEX_COORD_ACCESSOR;
        drawingPass.vertexBufferList[aPositionLoc] = _GeometryData.id;
        drawingPass.vertexBufferList[aTexCoord0Loc] = _GeometryData.id;
        drawingPass.setSamplerData(drawingPass.findSampler("sTexture"), _RelyNodes.get(0).getRenderTarget().getTexture(), TEXTURE_SAMPLER);
        drawingPass.vertexCount = 4;
        drawingPass.vertexOffset = 0;
        return drawingPass;
    }


    /**
     * Samples the Gaussian at 0..radius, then divides by the centre plus twice each side tap so
     * the mirrored kernel sums to 1. With sigma 2 and radius 1 this gives 0.3617 and 0.3192, since
     * 0.3617 + 2*0.3192 = 1.
     */
    private static float[] getGaussian(float sigma, int radius) {
        final float[] solution = new float[radius + 1];
        float sum;
        for (int i = 0; i < solution.length; ++i) {
            solution[i] = (float) gaussian(sigma, i);
        }
        sum = solution[0];
        for (int i = 1; i < solution.length; ++i) {
            sum += 2.f * solution[i];
        }
        for (int i = 0; i < solution.length; ++i) {
            solution[i] /= sum;
        }
        return solution;
    }

    /**
     * With an even tap count, the centre weight is halved so it pairs with tap 1 like any other
     * pair. With an odd count, the centre stays alone at offset 0 and pairing starts at 1. Each
     * pair becomes two equal weights at plus and minus (i + next/sum). Continuing radius 1: centre
     * 0.1808 plus 0.3192 gives 0.5 at offsets 0.638 and -0.638.
     */
    private static void optimizeSymmetricGaussian(float[] mask,
                                                  float[] offset) {

        int start = 0;
        if (mask.length % 2 == 0) {
            mask[0] /= 2.f;
        } else {
            offset[0] = 0.f;
            start = 1;
        }

        // merge neighbouring taps pairwise into one weighted sample
        for (int i = start; i < mask.length; i += 2) {
            float next = mask[i + 1];
            float sum = mask[i] + next;
            mask[i] = sum;
            mask[i + 1] = sum;

            offset[i] = i + next / sum;

            offset[i + 1] = -offset[i];
        }
    }

    private static double gaussian(double sigma, double x) {
        return 1. / (Math.sqrt(2. * Math.PI) * sigma) * Math.exp(-x * x / (2 * sigma * sigma));
    }
}
