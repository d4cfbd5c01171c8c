/*
 * Holds the render nodes and orders them by dependency. addNode hooks each node's data-change
 * callback so changes are posted as refresh messages to the render Handler, and commit posts a
 * rebuild request; both messages are dropped while no Handler is set. topologicalsort runs Kahn's
 * algorithm over each node's _RelyNodes, giving the draw order the processor uses.
 */
package com.duanqu.qupai.render;

import android.os.Handler;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;

public class NodeGraph {
    private  Handler _RenderHandler;
    private List<Node> _NodeList = new ArrayList<Node>();
    private final HashMap<Node, Integer> _InDegree = new HashMap<Node, Integer>();

    public NodeGraph() {

    }

    public void setRenderHandler(Handler renderHandler) {
        _RenderHandler = renderHandler;
    }

    public synchronized void addNode(final Node node) {
        // Adding the same node twice is ignored, so its listener is installed only once.
        if (!_NodeList.contains(node)) {
            node.setDataChangedListener(new Node.DataChangedListener() {
                @Override
                public void onDataChanged(Node n) {
                    if (_RenderHandler != null)
                        _RenderHandler.obtainMessage(RendererProcessor.WHAT_RENDER_DATA_REFRESH, n).sendToTarget();
                }
            });
            _NodeList.add(node);
        }
    }

    public synchronized void removeNode(Node node) {
        if (!_NodeList.contains(node)) {
            return;
        }
        _NodeList.remove(node);
        node.setDataChangedListener(null);
    }

    public void commit() {
        if (_RenderHandler != null)
            _RenderHandler.obtainMessage(RendererProcessor.WHAT_RENDER_VERIFY).sendToTarget();
    }

    public synchronized Node[] topologicalsort() {
        Deque<Node> zeroQueue = new ArrayDeque<Node>();
        Deque<Node> topQueNode = new ArrayDeque<Node>();
        for (Node node : _NodeList) {
            // A node's in-degree is the number of nodes it relies on. A dependency outside this
            // list is never dequeued, so a node that relies on one, and anything after it, is left
            // out of the result.
            _InDegree.put(node, node._RelyNodes.size());
        }
        for (Node node : _NodeList) {
            if (_InDegree.get(node) == 0)
                zeroQueue.add(node);
        }
        // Example: A relies on nothing, B on A, and C on A and B, so the degrees start at 0, 1 and
        // 2. Popping A drops B to 0 and C to 1, and popping B drops C to 0, giving A, B, C. Nodes
        // in a cycle never reach zero and are omitted.
        while (!zeroQueue.isEmpty()) {
            Node curNode = zeroQueue.getFirst();
            zeroQueue.removeFirst();
            topQueNode.addLast(curNode);
            for (Node node : _NodeList) {
                if (node._RelyNodes.contains(curNode)) {
                    _InDegree.put(node, _InDegree.get(node) - 1);
                    if (_InDegree.get(node) == 0)
                        zeroQueue.addLast(node);
                }
            }
        }
        return topQueNode.toArray(new Node[topQueNode.size()]);
    }
}
