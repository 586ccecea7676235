/*
 * Marks a list item whose clickable state can be read and changed.
 */
package com.lorvitro.view.model;

public interface IListItem {
    public boolean isClickable();
    public void setClickable(boolean clickable_);
}
