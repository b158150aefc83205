/*
 * A fullscreen fragment host that swaps in the modal host layout; BlockPageHandler targets it when
 * the presentation style is MODAL.
 */
package com.lanmetra.thechurchapp.handlers.blockPage;

import com.lanmetra.thechurchapp.FullscreenFragmentActivity;
import com.lanmetra.thechurchapp.ligonier.R;

public final class ModalBlockPageActivity extends FullscreenFragmentActivity {

    @Override
    protected int getLayoutResource() {
        return R.layout.modal_fragment_host_activity;
    }
}
