package com.game.sdk.domain.nsbean;

import java.io.Serializable;
import java.util.List;

/** Play-time records kept while the server could not be reached. */
public class NSGameTimeData implements Serializable {
    private List<NSGameTimeDuration> data;

    public List<NSGameTimeDuration> getData() {
        return data;
    }

    public void setData(List<NSGameTimeDuration> data) {
        this.data = data;
    }
}
