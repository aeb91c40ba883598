package com.game.sdk.domain.nsbean;

import java.io.Serializable;
import java.util.List;

/** Statistics records kept while the server could not be reached. */
public class NSStatisticData implements Serializable {
    private List<NSStatisticsBean> data;

    public List<NSStatisticsBean> getData() {
        return data;
    }

    public void setData(List<NSStatisticsBean> data) {
        this.data = data;
    }
}
