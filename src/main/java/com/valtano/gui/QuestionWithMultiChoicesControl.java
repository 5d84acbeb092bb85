package com.valtano.gui;

import com.valtano.base.AppEditor;
import com.valtano.gui.eclipse.GridData;
import com.valtano.gui.eclipse.GridLayout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A SWT control that contains a question consisting of multiple response choices.
 * 
 */
public class QuestionWithMultiChoicesControl implements AppEditor.DialogBodyCreator {

    // The possible answers
    private String[] choices;

    // Index of the selected answer
    private int choice = -1;

    /**
     * An initialChoice outside the choices range leaves no button selected, and getChoice returns
     * it unchanged until the user picks one.
     */
    public QuestionWithMultiChoicesControl(String[] choices, int initialChoice) {
        this.choices = choices;
        this.choice = initialChoice;
    }

    @Override
    public Object createDialogBody(Object parent) {

        Composite compo = new Composite((Composite)parent, SWT.NONE);

        GridLayout layout = new GridLayout();
        layout.marginLeft = 50;
        layout.marginHeight = 10;
        layout.verticalSpacing = 10;
        compo.setLayout(layout);

        Button[] buttons = new Button[choices.length];

        for (int i = 0; i < buttons.length; i++) {
            final int index = i;
            final Button button = new Button(compo, SWT.RADIO);
            button.setText(choices[i]);

            button.setSelection(i == choice);

            button.setLayoutData(
                new GridData(org.eclipse.swt.layout.GridData.HORIZONTAL_ALIGN_BEGINNING));

            button.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // The radio button that loses the selection gets this event too, so only the
                    // selected one decides the answer.
                    if (button.getSelection()) {
                        choice = index;
                    }
                }
            });
        }
        return compo;
    }

    public int getChoice() {
        return choice;
    }
}
