package com.lanvinex.miracle.view.guideview;

import android.view.LayoutInflater;
import android.view.View;

/**
 * What a Guide shows next to its highlighted target, usually a short explanation.
 */
public interface Component {

    View getView(LayoutInflater inflater);
}
