/*
 * Binds an integer model to an SWT text field by wrapping the model in a converter, which
 * TextAdaptor uses as its value model. Model values are formatted as digit strings for display,
 * and edited text is parsed back and stored as an Integer.
 */
package com.valtano.gui.adapterswt;

import com.valtano.gui.model.ConverterBase;
import com.valtano.gui.model.ValueModel;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParseException;

import org.eclipse.swt.widgets.Text;

/**
 * An adaptor for an integer that has a TextControl to collect the input
 */
public class IntegerAdaptor extends TextAdaptor {
    public IntegerAdaptor(Text text, ValueModel vm) {
        // The pattern has no grouping separators, so 1234 displays as "1234".
        super(text, new StringConverter(vm, new DecimalFormat("######")));
    }

    // Converts between the integer in the model and its text form
    public static class StringConverter extends ConverterBase {
        private final Format format;

        private StringConverter(ValueModel subj, Format f) {
            super(subj);
            if (f == null) {
                throw new NullPointerException("The format must not be null.");
            }
            this.format = f;
        }

        @Override
        public Object convertFromSubject(Object subjectValue) {
            if (subjectValue == null) {
                // A null model value stays null, which TextAdaptor shows as empty text.
                return null;
            }
            return this.format.format(subjectValue);
        }

        @Override
        public void setValue(Object value) {
            try {
                if (value != null) {
                    Object number = this.format.parseObject((String) value);
                    Integer intValue;
                    // DecimalFormat parses whole numbers to Long and others to Double, so "3.7"
                    // yields 3.7, which is truncated to 3.
                    if (number instanceof Double) {
                        intValue = ((Double) number).intValue();
                    } else {
                        intValue = ((Long) number).intValue();
                    }
                    getValueModel().setValue(intValue);
                } else {
                    // TextAdaptor passes null for empty text, so clearing the field stores 0.
                    getValueModel().setValue(0);
                }
            } catch (ParseException e) {
                // Unparseable input leaves the model unchanged
            }
        }

    }
}
