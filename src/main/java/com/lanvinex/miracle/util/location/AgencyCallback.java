/*
 * Receives the agency list that AgencyMatcher finds, or null.
 */
package com.lanvinex.miracle.util.location;

import com.lanvinex.miracle.model.db.Agency;

import java.util.List;

public interface AgencyCallback {
    void onAgencies(List<Agency> agencies);
}
