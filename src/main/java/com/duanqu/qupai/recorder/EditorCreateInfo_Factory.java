/*
 * Dagger factory handing out a fresh EditorCreateInfo per get(); create() returns the shared enum
 * singleton.
 */
package com.duanqu.qupai.recorder;

import dagger.internal.Factory;

public enum EditorCreateInfo_Factory implements Factory<EditorCreateInfo> {
  INSTANCE;

  @Override
  public EditorCreateInfo get() {
    return new EditorCreateInfo();
  }

  public static Factory<EditorCreateInfo> create() {
    return INSTANCE;
  }
}
