/*
 * Immutable carrier of the chosen school's id and name; both are fixed in the constructor and
 * subscribers only read them back through the getters.
 */
package com.lanvinex.miracle.event;

/**
 * EventBus event. Posted when a school was chosen.
 */
public class NoticeEvent {

    private final int agencyId;
    private final String agencyName;

    public NoticeEvent(int agencyId, String agencyName) {
        this.agencyId = agencyId;
        this.agencyName = agencyName;
    }

    public int getAgencyId() {
        return agencyId;
    }

    public String getAgencyName() {
        return agencyName;
    }
}
