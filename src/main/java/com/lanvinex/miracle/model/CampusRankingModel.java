/*
 * Parcelable and Serializable ranking entry for one school: a growth counter, the school ID and
 * the school name. writeToParcel writes counter, ID, then name, and the protected Parcel
 * constructor reads them back in that order. CREATOR calls that constructor for each element
 * Android unparcels.
 */
package com.lanvinex.miracle.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/*
* 校内榜 = 校内榜项目
* */
public class CampusRankingModel implements Parcelable, Serializable {
    /**
     * 成长值
     */
    private int nCounter;
    /**
     * 学校ID
     */
    private int nAgentID;
    /**
     * 学校名称
     */
    private String strAgentName;

    public void setNCounter(int nCounter) {
        this.nCounter = nCounter;
    }

    public void setNAgentID(int nAgentID) {
        this.nAgentID = nAgentID;
    }

    public void setStrAgentName(String strAgentName) {
        this.strAgentName = strAgentName;
    }

    public int getNCounter() {
        return nCounter;
    }

    public int getNAgentID() {
        return nAgentID;
    }

    public String getStrAgentName() {
        return strAgentName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.nCounter);
        dest.writeInt(this.nAgentID);
        dest.writeString(this.strAgentName);
    }

    /**
     * Leaves the counter and the ID at 0 and the name null.
     */
    public CampusRankingModel() {
    }

    /**
     * The reads must follow the write order. Swapping the two readInt calls would put the school
     * ID into nCounter without any error, since both are ints.
     */
    protected CampusRankingModel(Parcel in) {
        this.nCounter = in.readInt();
        this.nAgentID = in.readInt();
        this.strAgentName = in.readString();
    }

    public static final Parcelable.Creator<CampusRankingModel> CREATOR = new Parcelable.Creator<CampusRankingModel>() {
        @Override
        public CampusRankingModel createFromParcel(Parcel source) {
            return new CampusRankingModel(source);
        }

        @Override
        public CampusRankingModel[] newArray(int size) {
            return new CampusRankingModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
