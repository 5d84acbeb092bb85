package com.valtano.uitest;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.testing.ITestHarness;
import org.eclipse.ui.testing.TestableObject;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.DiscoverySelector;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.engine.support.descriptor.MethodSource;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.LauncherDiscoveryRequest;
import org.junit.platform.launcher.TagFilter;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.namespace.HostNamespace;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

import com.valtano.gui.Application;

/**
 * Application {@code com.valtano.gui.uitest} (contributed by the test fragment's fragment.xml): starts the real application
 * ({@link Application}) and, through the workbench's own test hook ({@link PlatformUI#getTestableObject()}), runs the
 * fragment's {@code @WorkbenchTest} classes with the JUnit Platform once the workbench is up. Exit code: 0 = all passed,
 * 1 = failures (or no tests found), 2 = the tests did not run / the runner broke.
 */
public class UiTestApplication implements IApplication, ITestHarness {

    /** system property: file that receives the final "N passed, N failed" line (printed last by bin/uitest) */
    public static final String SUMMARY_FILE = "uitest.summary";

    private final Application app = new Application();
    private volatile Integer exitCode;

    @Override
    public Object start(IApplicationContext context) throws Exception {
        // the workbench calls runTests() on its "WorkbenchTestable" thread after postStartup / earlyStartup
        PlatformUI.getTestableObject().setTestHarness(this);
        Object appResult = app.start(context);                 // returns when the workbench has been closed
        if (exitCode == null) {
            System.out.println("uitest: the workbench ended before the tests ran (application result " + appResult + ")");
            return Integer.valueOf(2);
        }
        return exitCode;
    }

    @Override
    public void stop() {
        app.stop();
    }

    /** ITestHarness: runs on the "WorkbenchTestable" thread, not the UI thread; the event loop keeps running. */
    @Override
    public void runTests() {
        TestableObject testable = PlatformUI.getTestableObject();
        testable.testingStarting();                           // ErrorDialog.AUTOMATED_MODE, SafeRunnable ignore errors
        int rc = 2;
        try {
            awaitStartupEvents();
            rc = runJUnit();
        } catch (Throwable t) {
            System.out.println("uitest: runner failed: " + t);
            t.printStackTrace(System.out);
        } finally {
            exitCode = rc;
            testable.testingFinished();                       // display.syncExec(workbench.close())
        }
    }

    /**
     * Startup posts e4 events (appStartupComplete...) whose handlers syncExec on the UI thread from the EventAdmin
     * thread; closing the workbench before they are delivered logs "Device is disposed". Async events are delivered in
     * posting order on one thread, so once our own marker event arrives, those earlier ones have been handled.
     */
    private static void awaitStartupEvents() throws InterruptedException {
        BundleContext bc = FrameworkUtil.getBundle(UiTestApplication.class).getBundleContext();
        ServiceReference<EventAdmin> ref = bc.getServiceReference(EventAdmin.class);
        if (ref == null) return;
        String topic = "com/valtano/uitest/startupDrained";
        CountDownLatch latch = new CountDownLatch(1);
        Dictionary<String, Object> props = new Hashtable<>(Map.of(EventConstants.EVENT_TOPIC, topic));
        ServiceRegistration<EventHandler> reg = bc.registerService(EventHandler.class, e -> latch.countDown(), props);
        try {
            bc.getService(ref).postEvent(new Event(topic, Map.of()));
            if (!latch.await(60, TimeUnit.SECONDS)) System.out.println("uitest: EventAdmin queue not drained after 60 s");
        } finally {
            reg.unregister();
            bc.ungetService(ref);
        }
    }

    private int runJUnit() throws Exception {
        Bundle host = FrameworkUtil.getBundle(UiTestApplication.class);   // classes of a fragment belong to its host
        ClassLoader loader = UiTestApplication.class.getClassLoader();
        Thread.currentThread().setContextClassLoader(loader);

        // test classes = *Test.class / *Tests.class entries of the attached fragment(s); no JUnit class-path scanning
        List<DiscoverySelector> selectors = new ArrayList<>();
        for (BundleWire w : host.adapt(BundleWiring.class).getProvidedWires(HostNamespace.HOST_NAMESPACE)) {
            Bundle fragment = w.getRequirer().getBundle();
            for (String pattern : new String[] { "*Test.class", "*Tests.class" }) {
                Enumeration<URL> e = fragment.findEntries("/", pattern, true);
                while (e != null && e.hasMoreElements()) {
                    String path = e.nextElement().getPath();
                    if (path.contains("$")) continue;
                    String name = path.substring(1, path.length() - ".class".length()).replace('/', '.');
                    selectors.add(DiscoverySelectors.selectClass(loader.loadClass(name)));
                }
            }
        }
        LauncherDiscoveryRequest request = LauncherDiscoveryRequestBuilder.request()
                .selectors(selectors)
                .filters(TagFilter.includeTags(WorkbenchTest.TAG))
                .build();
        // no ServiceLoader look-ups (they go through the thread context class loader): the engine is registered by hand
        LauncherConfig config = LauncherConfig.builder()
                .enableTestEngineAutoRegistration(false)
                .enableLauncherSessionListenerAutoRegistration(false)
                .enableLauncherDiscoveryListenerAutoRegistration(false)
                .enablePostDiscoveryFilterAutoRegistration(false)
                .enableTestExecutionListenerAutoRegistration(false)
                .addTestEngines(new JupiterTestEngine())
                .build();
        Launcher launcher = LauncherFactory.create(config);
        SummaryGeneratingListener summaryListener = new SummaryGeneratingListener();
        launcher.execute(request, summaryListener, new ConsoleListener());

        TestExecutionSummary s = summaryListener.getSummary();
        PrintWriter out = new PrintWriter(System.out, true);
        s.printFailuresTo(out, 25);
        s.printTo(out);
        out.flush();
        long passed = s.getTestsSucceededCount();
        long failed = s.getTestsFailedCount() + s.getContainersFailedCount();
        String line = passed + " passed, " + failed + " failed";
        String file = System.getProperty(SUMMARY_FILE);
        if (file != null) writeSummary(Path.of(file), line);
        else System.out.println(line);
        if (s.getTestsFoundCount() == 0) {
            System.out.println("uitest: no @WorkbenchTest tests found");
            return 1;
        }
        return failed == 0 ? 0 : 1;
    }

    private static void writeSummary(Path file, String line) throws IOException {
        Files.writeString(file, line + System.lineSeparator(), StandardCharsets.UTF_8);
    }

    /** one line per test */
    private static final class ConsoleListener implements TestExecutionListener {
        @Override
        public void executionFinished(TestIdentifier id, TestExecutionResult result) {
            if (!id.isTest() && result.getStatus() == TestExecutionResult.Status.SUCCESSFUL) return;
            String status = switch (result.getStatus()) {
                case SUCCESSFUL -> "PASS";
                case FAILED -> "FAIL";
                case ABORTED -> "ABORTED";
            };
            System.out.println("uitest: " + status + " " + name(id)
                    + result.getThrowable().map(t -> " -> " + t).orElse(""));
        }

        @Override
        public void executionSkipped(TestIdentifier id, String reason) {
            System.out.println("uitest: SKIP " + name(id) + " (" + reason + ")");
        }

        private static String name(TestIdentifier id) {
            return id.getSource().filter(MethodSource.class::isInstance).map(MethodSource.class::cast)
                    .map(m -> m.getClassName().substring(m.getClassName().lastIndexOf('.') + 1) + "." + m.getMethodName() + "()")
                    .orElse(id.getDisplayName());
        }
    }
}
