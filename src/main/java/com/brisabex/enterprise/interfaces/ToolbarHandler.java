/*
 * Contract for setting a toolbar's title and its background color.
 */
package com.brisabex.enterprise.interfaces;

public interface ToolbarHandler {

    void setTitle(String title);
    void setToolbarBackgroundColor (int colorCode);
}
