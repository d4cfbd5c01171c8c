package com.lanvinex.miracle.model.db.category;

import com.lanvinex.miracle.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Titles of the dictionary pickers: the quoted table name a picker is opened with, mapped to the
 * string resource of its title.
 */
public class CategoryDb {

    public static final Map<String, Integer> CATEGORY_RES_IDS;

    static {
        Map<String, Integer> ids = new HashMap<String, Integer>();
        ids.put("'54qj_category_edu_major'", R.string.qj_category_edu_major);
        ids.put("'54qj_category_type'", R.string.qj_category_type);
        ids.put("'54qj_category_trade'", R.string.qj_category_trade);
        ids.put("'54qj_category_salary'", R.string.qj_category_salary);
        CATEGORY_RES_IDS = Collections.unmodifiableMap(ids);
    }
}
