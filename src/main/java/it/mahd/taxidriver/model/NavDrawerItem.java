package it.mahd.taxidriver.model;

/**
 * One entry of the drawer: its label and icon.
 */
public class NavDrawerItem {
    private String title;
    private int imgId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getImgId() {
        return imgId;
    }

    /**
     * This is a drawable resource id, which the adapter passes straight to setImageResource.
     */
    public void setImgId(int imgId) {
        this.imgId = imgId;
    }
}
