/*
 * Runs a NodeGraph on the thread that calls realize. It sorts the nodes, feeds the camera input
 * into the first one, gives offscreen targets to nodes drawn before the final output, and draws
 * them each frame. A Handler on that thread's Looper recompiles on commit and refreshes single
 * nodes on data change. compile and draw synchronize on this object, so a rebuild cannot
 * interleave with a frame.
 */
package com.duanqu.qupai.render;

import android.content.res.AssetManager;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.duanqu.qupai.gl.GLES20Util;
import com.duanqu.qupai.gl.ResourceCache;
import com.duanqu.qupai.gl.Texture;

public class RendererProcessor implements RenderStage {
    private static final String TAG = "RendererProcessor";
    public static final int WHAT_RENDER_VERIFY = 1;
    public static final int WHAT_RENDER_DATA_REFRESH = 2;
    private int _PreWidth;
    private int _PreHeight;
    private ResourceCache _Cache;
    private int _OutLocation = 0;
    private Rect _Crop;
    private boolean _NeedBlend = false;
    private float[] _TexTransform;
    private Texture _InputTexture;
    private NodeGraph _Client;
    private Node[] _NodeList;
    private FrameListener _Output;
    private Handler.Callback CALLBACK = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case WHAT_RENDER_VERIFY:
                    compile();
                    break;
                case WHAT_RENDER_DATA_REFRESH:
                    ((Node) message.obj).refresh();
                    break;
            }
            return false;
        }
    };

    public RendererProcessor(NodeGraph nodeGraph, AssetManager assets) {
        _Client = nodeGraph;
        _Cache = new ResourceCache(assets);
    }

    public ResourceCache getCache() {
        return _Cache;
    }

    @Override
    public void setInputSize(int width, int height, Rect crop) {
        _PreWidth = width;
        _PreHeight = height;
        _Crop = crop;
    }

    @Override
    public void setInputTexture(Texture texture) {
        _InputTexture = texture;
    }

    @Override
    public void setInputTransform(float matrix[]) {
        _TexTransform = matrix;
        // Once compiled, a new transform reaches the camera node at once, without a recompile.
        if (_NodeList != null && _NodeList[0] instanceof CameraInputNode) {
            ((CameraInputNode) _NodeList[0]).setTexTransform(_TexTransform);
        }
    }

    @Override
    public void realize() {
        // setInputSize must run first, because compile reads the crop. Compiling before the
        // Handler is installed means graph messages posted before this point are dropped by
        // NodeGraph.
        compile();
        _Client.setRenderHandler(new Handler(Looper.myLooper(), CALLBACK));
    }

    @Override
    public void unrealize() {
        _Cache.clear();
        for (Node node : _NodeList) {
            node.unrealize();
        }
        _Client.setRenderHandler(null);
    }

    @Override
    public void setRenderOutput(FrameListener output) {
        _Output = output;
    }

    @Override
    public synchronized void draw() {
        // Nodes before _OutLocation each draw into their own offscreen target; the rest draw into
        // the output between beginFrame and endFrame.
        for (int i = 0; i < _OutLocation; i++) {
            _NodeList[i].getRenderTarget().BindTarget();
            _NodeList[i].draw();
        }
        _Output.beginFrame();
        if (_NeedBlend) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20Util.checkGLError();
            // Additive blending with ONE, ONE adds overlay colors onto the existing output, so a
            // black overlay pixel leaves the frame unchanged.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
            GLES20Util.checkGLError();
        }
        for (int j = _OutLocation; j < _NodeList.length; j++) {
            _NodeList[j].draw();
        }
        if (_NeedBlend) {
            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20Util.checkGLError();
        }
        _Output.endFrame();
    }

    private synchronized void compile() {
        _NodeList = _Client.topologicalsort();
        if (_NodeList[0] == null || !(_NodeList[0] instanceof CameraInputNode)) {
            throw new IllegalArgumentException();
        }
        // Only the first sorted node receives the input texture, size, crop and transform, so the
        // camera node must be the one that relies on nothing.
        CameraInputNode cn = (CameraInputNode) _NodeList[0];
        cn.setInputTexture(_InputTexture);
        cn.setInputSize(_PreWidth, _PreHeight, _Crop);
        cn.setTexTransform(_TexTransform);
        int count = _NodeList.length;
        int lastOut = 0;
        int lastBlend = 0;
        _NeedBlend = false;
        // Scanning backward leaves lastOut as the highest index of a non-BLEND node and lastBlend
        // as the lowest index of a BLEND node.
        for (int i = count - 1; i >= 0; i--) {
            if (_NodeList[i].getKind() == Node.Kind.BLEND) {
                _NeedBlend = true;
                lastBlend = i;
            } else if (i > lastOut) {
                lastOut = i;
            }
        }
        // Example: camera, filter, overlay (BLEND), filter sorted as 0 to 3 gives lastOut 3 and
        // lastBlend 2, so _OutLocation is 2. Nodes 0 and 1 then get offscreen targets, and nodes 2
        // and 3 draw to the output. Without a BLEND node, _OutLocation is the last index.
        _OutLocation = (_NeedBlend && lastBlend < lastOut) ? lastBlend : lastOut;
        for (int i = 0; i < count; i++) {
            // Each node is sized to the crop rectangle, not to the full input size.
            _NodeList[i].setSize(_Crop.width(), _Crop.height());
            _NodeList[i].realize();
            if (i < _OutLocation)
                _NodeList[i].createRenderTarget();
        }
    }
}
