/*
 * Opens three prompts that ask the user to complete a profile or pass verification. Each one is a
 * two-button dialog from Dialog.ShowTwoBtnDialogCoustomBtn with a null body, so only the title and
 * the custom button labels show. Confirm starts SubActivity with a FragmentID extra. The other
 * button dismisses the dialog without calling cancel(), so the empty cancel bodies are never
 * reached from these dialogs.
 */
package com.lanvinex.miracle.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanvinex.miracle.R;
import com.lanvinex.miracle.ui.base.SubActivity;

public class DialogMomentTips {

    public static final int PUBLISH = 0;
    public static final int COMMENT = 1;
    public static final int LIKE = 2;
    public static final int FOCUS = 3;
    public static final int APPLY = 4;
    public static final int GROUP = 5;
    public static final int SUPPORT_ACT = 6;
    public static final int BUY = 7;
    public static final int SHARE = 8;
    public static final int CHAT = 9;

    /**
     * Confirm opens SubActivity with FragmentID 2; the second button, labelled perfect_next, just
     * closes the dialog.
     */
    public static void showDialog(final Context mContext) {
        Dialog.ShowTwoBtnDialogCoustomBtn(
                mContext,
                mContext.getResources().getString(R.string.perfect_info_tips),
                null,
                mContext.getString(R.string.perfect_now),
                mContext.getString(R.string.perfect_next),
                new Dialog.DialogClickListener() {

                    @Override
                    public void confirm() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("FragmentID", 2);
                        mContext.startActivity(new Intent(mContext, SubActivity.class).putExtras(bundle));
                    }

                    @Override
                    public void cancel() {

                    }
                });
    }

    /**
     * Confirm opens SubActivity with FragmentID 117 and isIntegrity set to true.
     */
    public static void showVerifyDialog(final Context mContext) {
        Dialog.ShowTwoBtnDialogCoustomBtn(
                mContext,
                mContext.getResources().getString(R.string.verify_tips),
                null,
                mContext.getString(R.string.verify_now),
                mContext.getString(R.string.verify_next),
                new Dialog.DialogClickListener() {

                    @Override
                    public void confirm() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("FragmentID", 117);
                        bundle.putBoolean("isIntegrity", true);
                        mContext.startActivity(new Intent(mContext, SubActivity.class).putExtras(bundle));
                    }

                    @Override
                    public void cancel() {

                    }
                });
    }

    /**
     * Opens the same FragmentID 117 as showVerifyDialog; apart from the texts, the only difference
     * is isIntegrity false.
     */
    public static void showIntegrityVerifyDialog(final Context mContext) {
        Dialog.ShowTwoBtnDialogCoustomBtn(
                mContext,
                mContext.getResources().getString(R.string.verify_perfect_tips),
                null,
                mContext.getString(R.string.verify_perfect_now),
                mContext.getString(R.string.verify_perfect_next),
                new Dialog.DialogClickListener() {

                    @Override
                    public void confirm() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("FragmentID", 117);
                        bundle.putBoolean("isIntegrity", false);
                        mContext.startActivity(new Intent(mContext, SubActivity.class).putExtras(bundle));
                    }

                    @Override
                    public void cancel() {

                    }
                });
    }
}
