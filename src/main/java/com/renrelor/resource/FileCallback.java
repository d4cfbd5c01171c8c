/*
 * Request callback type whose successful result is the downloaded File.
 */
package com.renrelor.resource;

import com.renrelor.network.RequestCallback;

import java.io.File;

public interface FileCallback extends RequestCallback<File>{

}
