/*
 * Carries a profile item name as a row for the multilevel RecyclerView library, passing the row
 * type integer straight to RecyclerViewItem.
 */
package in.syvovo.doctorcphlebotomists.models;

import com.multilevelview.models.RecyclerViewItem;

public class ProfileItemRecyclerItem extends RecyclerViewItem {
    private String profileItemName;

    public String getProfileItemName() {
        return profileItemName;
    }

    public void setProfileItemName(String profileItemName) {
        this.profileItemName = profileItemName;
    }

    public ProfileItemRecyclerItem(int type) {
        super(type);
    }
}
