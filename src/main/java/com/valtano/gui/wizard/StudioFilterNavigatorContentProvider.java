/*
 * Navigator content provider that hides some workspace files from the tree: files that
 * AppRuntimeImpl rejects by name, every .properties file, and .item files when the filter flag is
 * on.
 */
package com.valtano.gui.wizard;

import com.valtano.base.AppRuntimeImpl;
import com.valtano.gui.NavigatorContentProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;

public class StudioFilterNavigatorContentProvider extends NavigatorContentProvider {
	
	/** when set, "item" files are hidden as well */
	private boolean applyFilter;
	
	public StudioFilterNavigatorContentProvider(int style) {
		super(style);
	}

	/** the navigator makes its content provider with no arguments */
	public StudioFilterNavigatorContentProvider() {
		super();
	}
	
	public static final List<String> INVALID_FILE_EXT = Arrays.asList("item",
			"properties");
	
	/** extensions hidden even when the filter is not applied */
	public static final List<String> INVALID_FILE_EXT_PROP = Arrays.asList("properties");
	
	/**
	 * Non-file elements such as folders always pass. For example, with applyFilter false, a.item
	 * stays and b.properties is dropped; with it true, both are dropped. A file with no extension
	 * passes, since contains(null) is false.
	 */
	@Override
	protected Object[] filterTDMResources(Object[] objects) {
		ArrayList<Object> result = new ArrayList<Object>();
		for (Object obj : objects) {
			if (obj instanceof IFile) {
				IFile file = (IFile) obj;
				if (!AppRuntimeImpl.isValidFileName(file)){
					continue;
				}
				if (INVALID_FILE_EXT.contains(file.getFileExtension())) {
					if (applyFilter || INVALID_FILE_EXT_PROP.contains(file.getFileExtension())){
						continue;
					}
				}
			}
			result.add(obj);
		}
		return result.toArray();
	}

	public void setApplyFilter(boolean b) {
		applyFilter = b;
	}
}
