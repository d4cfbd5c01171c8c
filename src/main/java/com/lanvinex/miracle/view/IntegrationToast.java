/*
 * Shows a short, centred toast built from the toast_integration layout, with the given number
 * written into its number TextView. showToast is static and builds a new view and Toast on each
 * call, so it needs only a Context.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvinex.miracle.R;

public class IntegrationToast {

    Toast toast;

    public static void showToast(Context context, int num) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.toast_integration, null);
        TextView numTextView = (TextView) layout.findViewById(R.id.toast_integration_num);
        // String.valueOf makes the int appear as text. A bare int passed to setText would be taken
        // as a string resource id.
        numTextView.setText(String.valueOf(num));
        TextView smile = (TextView) layout.findViewById(R.id.toast_integration_tag);


        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(layout);
        toast.show();

    }

}
