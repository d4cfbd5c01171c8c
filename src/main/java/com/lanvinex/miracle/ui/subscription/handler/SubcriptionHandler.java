package com.lanvinex.miracle.ui.subscription.handler;

import android.os.Handler;

/**
 * The main-thread handler of the moment list screen (SubcriptionFragment), which declares one but
 * sends it no messages.
 */
public class SubcriptionHandler extends Handler {
}
