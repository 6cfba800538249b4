/*
 * Filters the cart as the user types: non-empty text shows searchForKeyword matches, and empty
 * text restores the full billings list.
 */
package ue.ykx.order;

import ue.ykx.util.YkxTextWatcher;

/**
 * 自动搜索框进行比对
 */
class SearchTextWatcher extends YkxTextWatcher {
    final NewShoppingCartFragment fragment;

    SearchTextWatcher(NewShoppingCartFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void input(String text, int start, int Before, int count) {
        if (text.length() > 0) {
            fragment.adapter.notifyDataSetChanged(fragment.searchForKeyword(text));
        } else {
            fragment.adapter.notifyDataSetChanged(fragment.billings);
        }
    }
}
