/*
 * Holds the data for one row of a list: an icon resource, title, subtitle, an extra subtitle, text
 * colours, and switch, checked, enabled and clickable flags. Each constructor sets one combination
 * of these and leaves the rest at their defaults, and the getters and setters let the row change
 * after it is created.
 */
package com.lorvitro.view.model;

/**
 * @Description: listview列表展示项
 */
public class BasicItem implements IListItem {
    /**
     * -1 means no drawable for mDrawable and no colour for mColor; constructors without those
     * arguments keep that value.
     */
    private int    mDrawable = -1;
    private int mColor = -1;
    private String mTitle;
    private String mSubtitle;
    private String mSubwifetitle;
    /**
     * New items are clickable and enabled, with the switch hidden and unchecked, unless a
     * constructor or setter changes that.
     */
    private boolean  mClickable = true;
    /**
     * No constructor sets mSubcolor, so it stays -1 until setmSubcolor is called.
     */
    private int mSubcolor = -1;
    private boolean mSwitchVisible = false;
    private boolean mChecked = false;
    private boolean mEnable = true;

    public BasicItem(int _drawable, String _title, String _subtitle) {
        mDrawable = _drawable;
        mTitle = _title;
        mSubtitle = _subtitle;
    }

    public BasicItem(int _drawable, String _title, String _subtitle,
                     int _color) {
        mDrawable = _drawable;
        mTitle = _title;
        mSubtitle = _subtitle;
        mColor = _color;
    }

    public BasicItem(String _title) {
        mTitle = _title;
    }

    public BasicItem(String _title, String _subtitle) {
        mTitle = _title;
        mSubtitle = _subtitle;
    }

    public BasicItem(String _title, String _subtitle, int _color) {
        mTitle = _title;
        mSubtitle = _subtitle;
        mColor = _color;
    }

    /**
     * This is the only constructor that sets mSubwifetitle; all the others leave it null.
     */
    public BasicItem(String title, String subtitle, String subwifetitle,
                     int _color) {
        mTitle = title;
        mSubtitle = subtitle;
        mSubwifetitle = subwifetitle;
        mColor = _color;
    }

    /**
     * For rows with a switch: the subtitle stays null and the drawable and colour stay -1.
     */
    public BasicItem(String title, boolean switchvisible, boolean checked) {
        mSwitchVisible = switchvisible;
        mTitle = title;
        mChecked = checked;
    }


    public int getDrawable() {
        return mDrawable;
    }

    public void setDrawable(int drawable) {
        mDrawable = drawable;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public void setSubtitle(String summary) {
        mSubtitle = summary;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int mColor) {
        this.mColor = mColor;
    }

    public String getmSubwifetitle() {
        return mSubwifetitle;
    }

    public void setmSubwifetitle(String mSubwifetitle) {
        this.mSubwifetitle = mSubwifetitle;
    }
    public int getmSubcolor() {
        return mSubcolor;
    }

    public void setmSubcolor(int mSubcolor) {
        this.mSubcolor = mSubcolor;
    }

    public boolean isSwitchVisible(){
        return mSwitchVisible;
    }

    public void setSwitchVisible(boolean mSwitchVisible){
        this.mSwitchVisible = mSwitchVisible;
    }

    public boolean isChecked(){
        return mChecked;
    }

    public void setChecked(boolean mChecked){
        this.mChecked = mChecked;
    }
    public boolean isEnable() {
        return mEnable;
    }

    public void setEnable(boolean mEnable) {
        this.mEnable = mEnable;
    }
    /**
     * isClickable and setClickable are the two methods IListItem requires; the rest belong to this
     * class alone.
     */
    @Override
    public boolean isClickable() {
        return mClickable;
    }

    @Override
    public void setClickable(boolean clickable_) {
        mClickable = clickable_;
    }
}
