package com.game.sdk.domain.nsbean;

import java.io.Serializable;
import java.util.List;

/** Level events kept while the server could not be reached. */
public class NSLevelData implements Serializable {
    private List<LevelEventBean> data;

    public List<LevelEventBean> getData() {
        return data;
    }

    public void setData(List<LevelEventBean> data) {
        this.data = data;
    }
}
