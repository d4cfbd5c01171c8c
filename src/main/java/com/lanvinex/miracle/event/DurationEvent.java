package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted when a vote project changed.
 */
public class DurationEvent {

    private final int projectId;

    public DurationEvent(int projectId) {
        this.projectId = projectId;
    }

    public int getProjectId() {
        return projectId;
    }
}
