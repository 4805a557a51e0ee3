package com.app.share.models;

import java.io.Serializable;

/**
 * Base of the rows the history lists show; the type tells a row's kind (12 is a date header, 0 an
 * item).
 */
public class BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
