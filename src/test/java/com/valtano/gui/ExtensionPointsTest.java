/*
 * Checks that three extension-point managers give fixed defaults when nothing is contributed, and
 * switch to contributed classes once something is. The test first clears the managers' cached
 * singletons through reflection and asserts the defaults. It then adds an XML contribution for the
 * three points to the running extension registry. It resets the managers again so they are built
 * from the new registry state, and asserts the values returned by the nested Tdm, Theme and
 * Schemas classes. The finally block removes the contributions and resets once more, so later
 * tests see the default state.
 */
package com.valtano.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.core.commands.IHandler;
import org.eclipse.core.internal.registry.ExtensionRegistry;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;

import com.valtano.base.BaseNode;
import com.valtano.gui.extensions.ITDMExtension;
import com.valtano.gui.extensions.TDMExtensionManager;
import com.valtano.gui.theme.IThemeService;
import com.valtano.gui.theme.ThemeServiceExtensionManager;
import com.valtano.gui.theme.ThemeServiceUtils;
import com.valtano.uitest.WorkbenchTest;

/** J12: each extension point's manager uses a contributed extension, and gives its defaults with none. */
@WorkbenchTest
public class ExtensionPointsTest {
    /**
     * Shared by the test and Tdm, so assertSame can prove getCurrentProject came from the
     * contribution; getProject only returns a handle, so the project need not exist.
     */
    static final IProject PROJECT = ResourcesPlugin.getWorkspace().getRoot().getProject("tdmProject");

    @Test
    void managersUseTheContributionAndDefaultWithout() throws Exception {
        Display display = Display.getCurrent();
        // The managers keep their instance in a static field, so without this reset an instance
        // built by an earlier test could be reused.
        resetManagers();
        TDMExtensionManager tdm = TDMExtensionManager.getInstance();
        // Each default asserted here is the opposite of what Tdm returns, so the later assertions
        // fail if values still come from the defaults.
        assertTrue(tdm.isTDMItem(null));
        assertFalse(tdm.isE4Handler(null));
        assertNull(tdm.getE4HandlerEnabled("cmd"));
        assertNull(tdm.getCurrentProject());
        assertFalse(tdm.isInRecycleBin(PROJECT));
        assertNull(ThemeServiceExtensionManager.getInstance().getThemeService());
        assertFalse(ThemeServiceUtils.isDarkModeTheme());
        // With no theme service the SWT colour constant passed in becomes the display's system
        // colour; Theme answers blue, so the same red request later tells the two cases apart.
        assertSame(display.getSystemColor(SWT.COLOR_RED), ThemeServiceUtils.getColorFromThemeService("k", SWT.COLOR_RED));
        assertNull(ThemeServiceUtils.getColorFromThemeService("k"));
        assertTrue(StudioSchemaCopyProviderManager.getSchemaObjects().isEmpty());

        IExtensionRegistry registry = Platform.getExtensionRegistry();
        // Contributions are added and removed with the registry's user token;
        // getTemporaryUserToken exists only on the internal ExtensionRegistry, hence the cast, and
        // the same token is needed for removal in finally.
        Object token = ((ExtensionRegistry)registry).getTemporaryUserToken();
        String c = ExtensionPointsTest.class.getName();
        // Class attributes use the binary name with '$' so the nested static classes can be
        // loaded; the removal below looks the ids up with "com.valtano.gui." in front.
        String xml = "<plugin>"
            + "<extension id='testTdm' point='com.valtano.gui.tdm'><tdmExtension class='" + c + "$Tdm'/></extension>"
            + "<extension id='testTheme' point='com.valtano.gui.themeServiceExtension'><themeService class='" + c + "$Theme'/></extension>"
            + "<extension id='testSchemas' point='com.valtano.gui.studioSchemaCopyProviderExtension'>"
            + "<studioSchemaCopyProviderExtension class='" + c + "$Schemas'/></extension></plugin>";
        // The contributor is the com.valtano.gui bundle, and persist is false, so the contribution
        // is not written to the registry cache.
        assertTrue(registry.addContribution(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
            ContributorFactoryOSGi.createContributor(Platform.getBundle("com.valtano.gui")), false, null, null, token));
        try {
            // The singletons created above were built without the contribution and would keep
            // giving defaults.
            resetManagers();
            tdm = TDMExtensionManager.getInstance();
            assertFalse(tdm.isTDMItem(null));
            assertTrue(tdm.isE4Handler(null));
            assertEquals(Boolean.TRUE, tdm.getE4HandlerEnabled("cmd"));
            assertSame(PROJECT, tdm.getCurrentProject());
            assertTrue(tdm.isInRecycleBin(PROJECT));
            assertTrue(ThemeServiceUtils.isDarkModeTheme());
            assertSame(display.getSystemColor(SWT.COLOR_BLUE), ThemeServiceUtils.getColorFromThemeService("k", SWT.COLOR_RED));
            // Schemas returns a one-element list holding null, so a size of 1 proves the provider
            // was asked without needing a real node.
            assertEquals(1, StudioSchemaCopyProviderManager.getSchemaObjects().size());
        } finally {
            // Removed in finally so a failed assertion does not leave these extensions for other
            // tests.
            for (String id : new String[] { "testTdm", "testTheme", "testSchemas" }) {
                registry.removeExtension(registry.getExtension("com.valtano.gui." + id), token);
            }
            resetManagers();
        }
    }

    /**
     * Clears each manager's static instance; the first two name it "singleton",
     * StudioSchemaCopyProviderManager "_singleton", so a wrong name here throws
     * NoSuchFieldException.
     */
    private static void resetManagers() throws Exception {
        for (Class<?> manager : new Class<?>[] { TDMExtensionManager.class, ThemeServiceExtensionManager.class }) {
            java.lang.reflect.Field f = manager.getDeclaredField("singleton");
            f.setAccessible(true);
            f.set(null, null);
        }
        java.lang.reflect.Field f = StudioSchemaCopyProviderManager.class.getDeclaredField("_singleton");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Contributed to the tdm point; each method returns the opposite of the default checked in the
     * test, and setE4HandlerEnabled does nothing.
     */
    public static class Tdm implements ITDMExtension {
        public boolean isTDMItem(TreeItem treeItem) { return false; }
        public boolean isE4Handler(IHandler handler) { return true; }
        public void setE4HandlerEnabled(String cmdId, boolean enabled) { }
        public Boolean getE4HandlerEnabled(String cmdId) { return Boolean.TRUE; }
        public IProject getCurrentProject() { return PROJECT; }
        public boolean isInRecycleBin(IResource res) { return true; }
    }

    /**
     * Returns system blue whatever bundle, key or default is asked for, so it can be told from the
     * red fallback.
     */
    public static class Theme implements IThemeService {
        public boolean isDarkModeTheme() { return true; }
        public Color getColor(String bundleId, String colorId, Color defaultValue) {
            return Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
        }
    }

    public static class Schemas implements StudioSchemaCopyProvider {
        public List<BaseNode> getSchemaObjects() { return java.util.Arrays.asList((BaseNode)null); }
    }
}
