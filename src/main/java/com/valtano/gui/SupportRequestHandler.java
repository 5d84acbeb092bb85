/*
 * A command handler that opens a support request dialog for the application editor with no initial
 * body text, so no details button is shown.
 */
package com.valtano.gui;

import com.valtano.base.BasePlugin;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class SupportRequestHandler extends AbstractHandler {

    public Object execute(ExecutionEvent event) throws ExecutionException {
        SupportRequestDialog.openSupportRequest((GuiAppEditor)BasePlugin.getAppEditor(), null);
        // Null is returned as the command's result.
        return null;
    }
}
