/*
 * Holds a list of PkItemBean behind a getter and setter; the list is stored as given, not copied.
 */
package com.elneria.pk_flutter_ui.model;

import java.util.List;

public class ItemBeanList {
    private List<PkItemBean> beans;

    public List<PkItemBean> getBeans() {
        return beans;
    }

    public void setBeans(List<PkItemBean> beans) {
        this.beans = beans;
    }
}
