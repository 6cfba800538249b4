/*
 * An immutable pair set in the constructor: a float value and its label.
 */
package ue.ykx.util;

/**
 * 横向条形图的一条：数值和文字
 */
public class Item {
    private float data;
    private String text;

    public Item(float data, String text) {
        this.data = data;
        this.text = text;
    }

    public float getData() {
        return data;
    }

    public String getText() {
        return text;
    }
}
