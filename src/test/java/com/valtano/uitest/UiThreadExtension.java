/*
 * Intercepts each JUnit invocation kind (constructor, lifecycle, test, factory, template and
 * dynamic test) and runs it through onUiThread. onUiThread executes the invocation on the
 * workbench display's thread and hands back its result or its exception. processEvents lets a test
 * running there flush queued UI work.
 */
package com.valtano.uitest;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.extension.DynamicTestInvocationContext;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;

/**
 * Runs test-class constructors, test and lifecycle methods on the workbench's UI thread (Display.syncExec from the
 * JUnit thread); between invocations the UI thread is back in the workbench's event loop. Inside a test, call
 * {@link #processEvents()} to let pending asyncExecs / repaints run.
 */
public class UiThreadExtension implements InvocationInterceptor {

    /** dispatch all pending UI events (call on the UI thread) */
    public static void processEvents() {
        // Display.getCurrent is null off the UI thread, in which case nothing is dispatched.
        Display d = Display.getCurrent();
        // readAndDispatch returns false once no event is waiting, which ends the loop.
        if (d != null) while (d.readAndDispatch()) { /* drain */ }
    }

    @SuppressWarnings("unchecked")
    private static <T> T onUiThread(Invocation<T> invocation) throws Throwable {
        Display display = PlatformUI.getWorkbench().getDisplay();
        // Already on the UI thread, the invocation runs directly, without syncExec.
        if (display.getThread() == Thread.currentThread()) return invocation.proceed();
        // One-element arrays carry the result and the failure out of the lambda, which can only
        // capture effectively final locals.
        Object[] result = new Object[1];
        Throwable[] error = new Throwable[1];
        // syncExec blocks the calling thread until the runnable has run on the UI thread, so both
        // arrays are set when it returns.
        display.syncExec(() -> {
            try {
                result[0] = invocation.proceed();
            } catch (Throwable t) {
                error[0] = t;                      // rethrown unwrapped below: JUnit reports the original failure
            }
        });
        if (error[0] != null) throw error[0];
        // The unchecked cast hands back whatever proceed returned, e.g. the test instance for a
        // constructor.
        return (T) result[0];
    }

    /**
     * The overrides differ only in invocation kind; those with a value, the constructor and the
     * factory method, return it.
     */
    @Override
    public <T> T interceptTestClassConstructor(Invocation<T> invocation, ReflectiveInvocationContext<Constructor<T>> ic,
            ExtensionContext ec) throws Throwable {
        return onUiThread(invocation);
    }

    @Override
    public void interceptBeforeAllMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> ic,
            ExtensionContext ec) throws Throwable {
        onUiThread(invocation);
    }

    @Override
    public void interceptBeforeEachMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> ic,
            ExtensionContext ec) throws Throwable {
        onUiThread(invocation);
    }

    @Override
    public void interceptTestMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> ic,
            ExtensionContext ec) throws Throwable {
        onUiThread(invocation);
    }

    @Override
    public <T> T interceptTestFactoryMethod(Invocation<T> invocation, ReflectiveInvocationContext<Method> ic,
            ExtensionContext ec) throws Throwable {
        return onUiThread(invocation);
    }

    @Override
    public void interceptTestTemplateMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> ic,
            ExtensionContext ec) throws Throwable {
        onUiThread(invocation);
    }

    @Override
    public void interceptDynamicTest(Invocation<Void> invocation, DynamicTestInvocationContext ic, ExtensionContext ec)
            throws Throwable {
        onUiThread(invocation);
    }

    @Override
    public void interceptAfterEachMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> ic,
            ExtensionContext ec) throws Throwable {
        onUiThread(invocation);
    }

    @Override
    public void interceptAfterAllMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> ic,
            ExtensionContext ec) throws Throwable {
        onUiThread(invocation);
    }
}
