/*
 * Receives the clicked PkItemBean together with its row position.
 */
package com.elneria.pk_flutter_ui.callback;

import com.elneria.pk_flutter_ui.model.PkItemBean;

public interface ItemClickListener {
    void onItemClick(PkItemBean pkItemBean, int position);
}
