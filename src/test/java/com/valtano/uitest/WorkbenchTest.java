package com.valtano.uitest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Marks a test class that runs inside the running workbench (application com.valtano.gui.uitest, see bin/uitest):
 * tagged "workbench" (Surefire excludes the tag, the in-OSGi runner selects it) and every test/lifecycle method
 * runs on the SWT UI thread ({@link UiThreadExtension}).
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Tag(WorkbenchTest.TAG)
@ExtendWith(UiThreadExtension.class)
public @interface WorkbenchTest {
    String TAG = "workbench";
}
