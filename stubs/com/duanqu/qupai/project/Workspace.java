/*
 * Stand-in for the Qupai video recorder SDK (com.duanqu.qupai.project), which no registry serves:
 * the editor's project store. The stand-in recorder has no editor.
 */
package com.duanqu.qupai.project;

public interface Workspace {
}
