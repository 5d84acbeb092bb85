/*
 * Tests the map model's rules with no workbench running, on a runtime whose capability check
 * always says yes. Each test reads the MAP text into a new main node through read and finds nodes
 * by name with child. It then checks one group of rules: reading and writing back the XML file,
 * naming nodes, whether a paste is allowed, and pasting with undo and redo. No test uses a node
 * made by another test.
 */
package com.valtano.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The model's rules without a workbench: the file format, names, and what may be pasted where. */
class ModelRulesTest {

    /** The program's node types; every capability is given */
    final AppRuntimeImpl _runtime = new AppRuntimeImpl(null) {
        // Every category and function is granted, so no capability check in the model turns a test
        // off.
        @Override
        public boolean hasCapability(int category, int function) {
            return true;
        }
    };

    /**
     * Its createBaseNode makes the empty main node that read fills.
     */
    final BaseTypeNode _mapType = _runtime.getNodeTypeManager().getNodeTypeForRepType("maps");

    /**
     * The XML text is read as UTF-8 bytes into a new main node; a root that is not a Map makes
     * this throw.
     */
    BaseMainNodeImpl read(String xml) throws Exception {
        BaseMainNodeImpl map = (BaseMainNodeImpl) _mapType.createBaseNode();
        map.read(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return map;
    }

    /**
     * Gives no XML declaration line, so the round-trip check compares against MAP without its
     * first line.
     */
    String write(BaseNode node) {
        StringBuilder sb = new StringBuilder();
        BaseMainNodeImpl.appendXml(sb, node, "");
        return sb.toString();
    }

    /**
     * The first child with exactly this name; when there is none, the test fails with an
     * AssertionError.
     */
    BaseNodeImpl child(BaseNode node, String name) {
        for (Object child : node.allChildrenArray()) {
            if (name.equals(((BaseNode) child).getName())) {
                return (BaseNodeImpl) child;
            }
        }
        throw new AssertionError(name + " not under " + node);
    }

    /**
     * A Map "a" whose description holds the &quot; and &amp; entities, an element x with a ref and
     * a child y, and an element z.
     */
    static final String MAP = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<node type=\"Map\" name=\"a\" description=\"the &quot;a&quot; &amp; more\">\n"
            + "  <node type=\"Element\" name=\"x\" ref=\"/proj/maps/b.xml\">\n"
            + "    <node type=\"Element\" name=\"y\"/>\n"
            + "  </node>\n"
            + "  <node type=\"Element\" name=\"z\"/>\n"
            + "</node>\n";

    @Test
    void mainNodeFileIsReadAndWrittenBackWithoutDeletedNodes() throws Exception {
        BaseMainNodeImpl map = read(MAP);
        map.setName("a");
        // The entities are decoded on reading.
        assertEquals("the \"a\" & more", map.getDescription());
        BaseNodeImpl x = child(map, "x");
        assertEquals("/proj/maps/b.xml", x.getRef());
        assertEquals("y", x.getChildAt(0).getName());
        // The names from the main node down, joined by '/'.
        assertEquals("a/x/y", x.getChildAt(0).getIdentifyingPath());

        assertEquals(MAP.substring(MAP.indexOf('\n') + 1), write(map));

        // A deleted node is left out of the written text, so reading that text back gives only x.
        child(map, "z").setDeleted(true);
        String written = write(map);
        assertFalse(written.contains("\"z\""), written);
        assertEquals(1, read(written).getChildCount());

        // A root Element is refused and the message names the type, a Map inside a Map is refused,
        // and text that is not XML fails too.
        IOException notAMap = assertThrows(IOException.class, () -> read("<node type=\"Element\"/>"));
        assertTrue(notAMap.getMessage().contains("Element"), notAMap.getMessage());
        assertThrows(IOException.class, () -> read("<node type=\"Map\"><node type=\"Map\"/></node>"));
        assertThrows(Exception.class, () -> read("not a map"));
    }

    @Test
    void namesMustBeGivenAndUniqueAmongLiveSiblings() throws Exception {
        BaseMainNodeImpl map = read(MAP);
        BaseNodeImpl x = child(map, "x");
        BaseNodeImpl z = child(map, "z");

        // A blank name counts as empty and a live sibling's name counts as DUPLICATE; after both
        // refusals z keeps "z".
        InvalidNameException empty = assertThrows(InvalidNameException.class, () -> z.setName(" "));
        assertEquals(Messages.BaseNodeImpl_NameEmpty, empty.getMessage());
        assertEquals(InvalidNameException.DUPLICATE,
                assertThrows(InvalidNameException.class, () -> z.setName("x")).getReason());
        assertEquals("z", z.getName());

        BaseNodeImpl fresh = (BaseNodeImpl) z.getBaseTypeNode().createBaseNode();
        map.insert(fresh, -1);
        // restoreName takes "x" without the check setName makes, so only checkForDuplicateName
        // finds the clash, and it stops finding it once x is deleted.
        fresh.restoreName("x");
        assertThrows(DuplicateNameException.class, () -> map.checkForDuplicateName(fresh));
        x.setDeleted(true);
        map.checkForDuplicateName(fresh);

        assertEquals(InvalidNameException.BAD_CHARACTER,
                assertThrows(InvalidNameException.class, () -> ReposDelegate.checkName("a/b")).getReason());
        assertThrows(InvalidNameException.class, () -> map.setName(""));
    }

    @Test
    void pasteAllowsOnlyChildTypesAndNoMoveIntoItself() throws Exception {
        BaseMainNodeImpl map = read(MAP);
        BaseMainNodeImpl other = read("<node type=\"Map\"/>");
        BaseNodeImpl x = child(map, "x");
        BaseNodeImpl y = child(x, "y");
        BaseNodeImpl z = child(map, "z");
        int move = BaseNodeImpl.MOVE;
        int copy = BaseNodeImpl.COPY;

        // Copying x under z and moving y up to the map are allowed; a main node under an element,
        // an empty list and moving x into its own child are refused.
        assertTrue(z.isPasteAllowed(null, List.of(x), copy));
        assertTrue(map.isPasteAllowed(null, List.of(y), move));
        assertFalse(x.isPasteAllowed(null, List.of(other), copy), "a main node under an element");
        assertFalse(y.isPasteAllowed(null, List.of(x), move), "a node into its own child");
        assertTrue(y.isPasteAllowed(null, List.of(x), copy));
        assertFalse(x.isPasteAllowed(null, List.of(), copy));
        // As parent: z (from the clipboard) goes in y's place, y under it; a main node has no place
        assertTrue(z.isPasteAllowed(null, List.of(y), copy | BaseNodeImpl.AS_PARENT));
        assertFalse(z.isPasteAllowed(null, List.of(map), copy | BaseNodeImpl.AS_PARENT));
        // A deleted target takes no paste.
        z.setDeleted(true);
        assertFalse(z.isPasteAllowed(null, List.of(x), copy), "a deleted node");

        PasteException ex = assertThrows(PasteException.class,
                () -> x.doPaste(null, other, copy, -1, null, null));
        assertTrue(ex.isShowUser());
    }

    @Test
    void moveDeletesTheSourceCopiesGetFreeNamesAndUndoPutsAllBack() throws Exception {
        BaseMainNodeImpl map = read(MAP);
        BaseNodeImpl x = child(map, "x");
        BaseNodeImpl y = child(x, "y");

        // The composite collects both pastes, so one undo or redo covers them together.
        TreeActionComposite c = new TreeActionComposite("Paste", null);
        // Copied into x beside the live y, the new node gets the free name y_1.
        x.doPaste(null, y, BaseNodeImpl.COPY, 0, null, c);
        assertEquals("y_1", x.getChildAt(0).getName());
        // The moved source is only marked deleted, and the new node keeps "y" because the map has
        // no live y.
        map.doPaste(null, y, BaseNodeImpl.MOVE, 1, null, c);
        assertTrue(y.isDeleted());
        assertEquals("y", map.getChildAt(1).getName());

        // Undo brings y back and takes out both new nodes; redo puts back the map's moved y,
        // giving x, y and z.
        c.undo(null, null);
        assertFalse(y.isDeleted());
        assertEquals(1, x.getAllChildCount());
        assertEquals(2, map.getChildCount());
        c.redo(null, null);
        assertEquals(3, map.getChildCount());

        // Pasted as the parent of y, a copy of z takes y's place and a copy of y goes under it
        BaseNode newParent = map.getChildAt(1).doPasteParent(null, child(map, "z"), BaseNodeImpl.COPY, null);
        // The copy of z becomes z_1 because z is still live, and the copied y under it keeps its
        // name.
        assertEquals("z_1", newParent.getName());
        assertEquals("y", newParent.getChildAt(0).getName());
        assertEquals(List.of("x", "z_1", "z"),
                List.of(map.getChildAt(0).getName(), map.getChildAt(1).getName(), map.getChildAt(2).getName()));
    }
}
