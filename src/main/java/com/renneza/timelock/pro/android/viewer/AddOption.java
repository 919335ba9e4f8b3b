/*
 * Holds one entry of the add menu: the action to run, its label and the icon resource shown beside
 * it.
 */
package com.renneza.timelock.pro.android.viewer;

class AddOption {
    public AddOptionType type;
    public String label;
    public int iconRes;

    public AddOption(AddOptionType addOptionType, String menuLabel, int iconId) {
        type = addOptionType;
        label = menuLabel;
        iconRes = iconId;
    }
}
