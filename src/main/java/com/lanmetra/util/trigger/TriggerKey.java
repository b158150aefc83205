package com.lanmetra.util.trigger;

import com.google.gson.annotations.SerializedName;

/**
 * The features of the screen a trigger of the setup can point at.
 */
public enum TriggerKey {
    @SerializedName("chat")
    CHAT,

    @SerializedName("googlecast")
    GOOGLECAST,

    @SerializedName("kebabmenu")
    KEBABMENU,

    @SerializedName("kebabmenu_favorites")
    KEBABMENU_FAVORITES,

    @SerializedName("search")
    SEARCH,

    @SerializedName("sidemenu")
    SIDEMENU
}
