package com.valtano.gui.eclipse;

/**
 * Page to retrieve information from another page.
 * 
 */
public interface IPageInfos {

    /**
     * Reports whether the next button was pressed on the page.
     */
    boolean isNextPressed();
}
