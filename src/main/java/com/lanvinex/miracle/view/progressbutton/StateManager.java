/*
 * Snapshots a CircularProgressButton's enabled flag and progress, and re-applies whichever of the
 * two has since changed.
 */
package com.lanvinex.miracle.view.progressbutton;

class StateManager {

    private boolean mIsEnabled;
    private int mProgress;

    public StateManager(CircularProgressButton button) {
        mIsEnabled = button.isEnabled();
        mProgress = button.getProgress();
    }

    public void saveProgress(CircularProgressButton button) {
        mProgress = button.getProgress();
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Progress is compared first; the enabled state is re-applied only when progress is unchanged,
     * so each call takes at most one branch.
     */
    public void checkState(CircularProgressButton button) {
        if (button.getProgress() != getProgress()) {
            button.setProgress(button.getProgress());
        } else if (button.isEnabled() != isEnabled()) {
            button.setEnabled(button.isEnabled());
        }
    }

}
