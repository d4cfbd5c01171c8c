/*
 * Callback that Observable2 invokes with itself and the argument it was notified with.
 */
package com.duanqu.qupai.common;

@Deprecated
public interface Observer {

    void update(Observable2 observable2, Object arg);
}
