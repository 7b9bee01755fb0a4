/*
 * Contract for a holder that fills itself in when load() is called.
 */
package com.mellenor.ui.component.fastscroll;

public interface IViewHolder {

    void load();
}
