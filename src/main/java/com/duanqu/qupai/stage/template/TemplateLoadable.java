/*
 * Contract for loaded templates: they receive their source URI and check themselves through
 * validate.
 */
package com.duanqu.qupai.stage.template;

import java.net.URI;

public interface TemplateLoadable {
    void setURI(URI uri);
    boolean validate();
}
