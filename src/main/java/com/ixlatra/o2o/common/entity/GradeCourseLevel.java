/*
 * Holds one level of a grade course: an id plus name, description, level image URL and price
 * description, all set by the constructor and exposed only through getters.
 */
package com.ixlatra.o2o.common.entity;

public class GradeCourseLevel {
    private int mId;
    private String mName = "";
    private String mDescription = "";
    private String mLevelImageUrl = "";
    private String mPriceDescription = "";

    /**
     * Arguments are stored as given, so a null replaces the empty-string defaults.
     */
    public GradeCourseLevel(
            int id,
            String name,
            String description,
            String levelImageUrl,
            String priceDescription) {
        mId = id;
        mName = name;
        mDescription = description;
        mLevelImageUrl = levelImageUrl;
        mPriceDescription = priceDescription;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getLevelImageUrl() {
        return mLevelImageUrl;
    }

    public String getPriceDescription() {
        return mPriceDescription;
    }
}
