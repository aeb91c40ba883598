package com.game.sdk.domain.nsbean;

import java.io.Serializable;
import java.util.List;

/** Custom events kept while the server could not be reached. */
public class CustomEventData implements Serializable {
    private List<CustomEventBean> data;

    public List<CustomEventBean> getData() {
        return data;
    }

    public void setData(List<CustomEventBean> data) {
        this.data = data;
    }
}
