package com.lanvinex.miracle.nets;

/**
 * The callback a screen gives MyAsyncTask for its result.
 */
public interface ActivityCallback extends CompleteListener {
}
