/*
 * Lets callers hand a display price to any preference row that sells something.
 */
package com.elrolia.wallpaper.space.preferences;

public interface PurchasablePreference
{
    void setPrice(String price);
}
