package com.valtano.gui.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** J5: a sheet's field holds the typed value until OK commits it; Cancel flushes it. */
class BufferedValueModelTest {

    @Test
    void theSubjectChangesOnlyOnCommitAndFlushGoesBackToIt() {
        ValueHolder subject = new ValueHolder();
        subject.setValue("a");
        BufferedValueModel buffer = new BufferedValueModel(subject);
        List<String> changes = new ArrayList<>();
        buffer.addValueChangeListener(e -> changes.add(e.getOldValue() + ">" + e.getNewValue()));

        buffer.setValue("b");
        assertEquals("b", buffer.getValue());
        assertEquals("a", subject.getValue());
        buffer.flush();
        assertEquals("a", buffer.getValue());
        assertEquals(List.of("b>a"), changes);

        buffer.setValue("c");
        buffer.commit();
        assertEquals("c", subject.getValue());
        assertFalse(buffer.isBuffering());
    }
}
