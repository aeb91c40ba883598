package com.game.sdk.domain.nsbean;

import java.io.Serializable;
import java.util.List;

/** Error events kept while the server could not be reached. */
public class ErrorEventData implements Serializable {
    private List<ErrorEventBean> data;

    public List<ErrorEventBean> getData() {
        return data;
    }

    public void setData(List<ErrorEventBean> data) {
        this.data = data;
    }
}
