/*
 * An entry for the boss home screen: a label and an int image value, both set once in the
 * constructor and never changed.
 */
package ue.ykx.util;

/**
 * 老板首页的分析入口：名称和图标
 */
public class HomeBoss {
    private String name;
    private int imageView;

    public HomeBoss(String name, int imageView) {
        this.name = name;
        this.imageView = imageView;
    }

    public String getName() {
        return name;
    }

    public int getImageView() {
        return imageView;
    }
}
