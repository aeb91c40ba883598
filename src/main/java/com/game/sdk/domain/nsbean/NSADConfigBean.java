/*
 * Models an ad configuration read with Gson: a cache time plus one AdConfigInfo per user group,
 * with the JSON keys "new", "old", "day7" and "day14" mapped onto Java field names by
 * @SerializedName. Each AdConfigInfo holds an interstitial block and a rewarded block, and each
 * block holds a type, an idfa string and a list of NSAdInfoBean entries. Any group or block
 * missing from the JSON stays null, so readers must check each level before going down to the
 * next.
 */
package com.game.sdk.domain.nsbean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NSADConfigBean implements Serializable{

    /**
     * 缓存时间
     */
    private int exptime;

    /**
     * The annotation is required on this field because new is a Java keyword and cannot be a field
     * name; the other groups use it to get descriptive field names.
     */
    @SerializedName("new")
    private AdConfigInfo newData;//新用户

    @SerializedName("old")
    private AdConfigInfo oldData;//老用户

    @SerializedName("day7")
    private AdConfigInfo daySevenData;//第七日用户

    @SerializedName("day14")
    private AdConfigInfo dayFourteenData;//第十四日用户

    public int getExptime() {
        return exptime;
    }

    public void setExptime(int exptime) {
        this.exptime = exptime;
    }

    public AdConfigInfo getNewData() {
        return newData;
    }

    public void setNewData(AdConfigInfo newData) {
        this.newData = newData;
    }

    public AdConfigInfo getOldData() {
        return oldData;
    }

    public void setOldData(AdConfigInfo oldData) {
        this.oldData = oldData;
    }

    public AdConfigInfo getDaySevenData() {
        return daySevenData;
    }

    public void setDaySevenData(AdConfigInfo daySevenData) {
        this.daySevenData = daySevenData;
    }

    public AdConfigInfo getDayFourteenData() {
        return dayFourteenData;
    }

    public void setDayFourteenData(AdConfigInfo dayFourteenData) {
        this.dayFourteenData = dayFourteenData;
    }

    /**
     * AdConfigInfo has getters but no setters, so its two blocks are filled by Gson's field
     * binding from the "chaping_data" and "jili_data" keys.
     */
    public static class AdConfigInfo implements Serializable {
        //插屏
        @SerializedName("chaping_data")
        private AdDataMessage interstital;
        //激励
        @SerializedName("jili_data")
        private AdDataMessage stimulate;

        public AdDataMessage getInterstital() {
            return interstital;
        }

        public AdDataMessage getStimulate() {
            return stimulate;
        }

        public static class AdDataMessage implements Serializable {
            private String type;
            private String idfa;
            /**
             * Stays null when the JSON has no data key, and an empty JSON array gives an empty
             * list, so callers need to handle both cases.
             */
            private List<NSAdInfoBean> data;

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getIdfa() {
                return idfa;
            }

            public void setIdfa(String idfa) {
                this.idfa = idfa;
            }

            public List<NSAdInfoBean> getData() {
                return data;
            }

            public void setData(List<NSAdInfoBean> data) {
                this.data = data;
            }
        }

    }

}
