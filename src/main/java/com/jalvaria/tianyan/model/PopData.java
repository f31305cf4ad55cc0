/*
 * Holds the text, check value and bitmap of one selectable pop-up option, exposed both as public
 * fields and through plain getters and setters.
 */
package com.jalvaria.tianyan.model;

import android.graphics.Bitmap;

/**
 * 圈选选项POJO模型
 *
 */
public class PopData {
    public String pop_text;
    public String check;
    public Bitmap pop_image;

    /**
     * Stores the three arguments as given, nulls included, without copying the bitmap.
     */
    public PopData(String pop_text, String check, Bitmap pop_image) {
        this.pop_text = pop_text;
        this.check = check;
        this.pop_image = pop_image;
    }

    public String getPop_text() {
        return pop_text;
    }

    public void setPop_text(String pop_text) {
        this.pop_text = pop_text;
    }

    public String getCheck() {
        return check;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public Bitmap getPop_image() {
        return pop_image;
    }

    public void setPop_image(Bitmap pop_image) {
        this.pop_image = pop_image;
    }
}
