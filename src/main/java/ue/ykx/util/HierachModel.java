/*
 * Tree node for the hierarchical report list. It holds a name, an id, child nodes, a fold state,
 * an indent depth, an index and three money values kept as display strings. HierachAdapter reads
 * id to choose between a fold marker and blank padding, and reads unfold to pick which marker. The
 * fields are public, so callers may bypass the accessors.
 */
package ue.ykx.util;

import java.util.List;

public class HierachModel {
    public String name;
    public String id;
    public boolean unfold;//是否展开
    public List<HierachModel> childs;
    /**
     * Indent depth; HierachAdapter puts this many spaces before the row's marker.
     */
    public int space;
    public int currentIndex;
    public String sale_money;//销售金额
    public String returned_money;//退货金额
    public String returned_pr;//退货率

    public List<HierachModel> getChilds() {
        return childs;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getReturned_money() {
        return returned_money;
    }

    public String getReturned_pr() {
        return returned_pr;
    }

    public String getSale_money() {
        return sale_money;
    }

    public int getSpace() {
        return space;
    }

    public boolean isUnfold() {
        return unfold;
    }

    public void setChilds(List<HierachModel> childs) {
        this.childs = childs;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReturned_money(String returned_money) {
        this.returned_money = returned_money;
    }

    public void setReturned_pr(String returned_pr) {
        this.returned_pr = returned_pr;
    }

    public void setSale_money(String sale_money) {
        this.sale_money = sale_money;
    }

    public void setSpace(int space) {
        this.space = space;
    }

    public void setUnfold(boolean unfold) {
        this.unfold = unfold;
    }
}
