package com.valtano.gui;

import com.valtano.base.AppEditor;
import com.valtano.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

/**
 * Manages icons.
 * 
 */
public class IconManager {

  // Name of the directory to look for the icons
  // icons and directory are relative to the package root
  public String _imagesDir;

  // The normal and disabled icons - indexed by number
  private Image[] _iconArray;

  /**
   * Sized with _iconArray, but getDisabledIcon reads only _iconArray.
   */
  private Image[] _iconArrayDisabled;

  // The icons used for menus.
  // ---- the key is the file name
  // ---- the value is the icon object
  private Hashtable _iconFiles = new Hashtable();
  /**
   * Declared next to _iconFiles, but no method here reads or writes it.
   */
  private Hashtable _imageIconFiles = new Hashtable();

  // The mapping from an icon number to its file name - more than one
  // file per icon is allowed (and is composited into one icon)
  private String[][] _iconNumberMap;

  private AppEditor _editor;

  // The size of the iconst to use
  private static final int SIZE = 16;

  // The transparency for disabled icons
  private static final float TRANSPARENCY = 0.6f;

  /**
   * Resources are resolved through the editor's getResource.
   */
  public IconManager(AppEditor editor) {
    _editor = editor;
  }

  /**
   * Must be called before getIcon or getRawIcon, because it sizes the caches; replacing the map
   * drops the old cached images without disposing them.
   */
  public void setIconNumberMap(String[][] map) {
    _iconNumberMap = map;
    _iconArray = new Image[map.length];
    _iconArrayDisabled = new Image[map.length];
  }

  public void setImagesDir(String dir) {
    _imagesDir = dir;
  }

  private URL findImageUrl(String variation) {
    return _editor.getResource(variation);
  }

  /**
   * Tries the extensions in order gif, png, jpg and returns the first match, or null if none is
   * found.
   */
  private URL getImageUrl(String key) {
    // The url of the image may have one of several extensions - we only
    // know how to deal with gif, png and jpg
    key = _imagesDir + "/" + key;
    URL imageUrl = findImageUrl(key + ".gif");
    if (imageUrl == null) {
      imageUrl = findImageUrl(key + ".png");
    }
    if (imageUrl == null) {
      imageUrl = findImageUrl(key + ".jpg");
    }
    return imageUrl;
  }

  private ImageDescriptor getImageDescriptor(String key) {
    URL imageUrl = getImageUrl(key);
    if (imageUrl == null) {
      return null;
    }
    return ImageDescriptor.createFromURL(imageUrl);
  }

  public ImageData getImageData(String key) {
    URL imageUrl = getImageUrl(key);
    if (imageUrl == null) {
      return null;
    }
    try (InputStream in = imageUrl.openStream()) {
      return new ImageData(in);
    }
    catch (IOException e) {
      Util.impossible(e);
    }
    return null;
  }

  /**
   * Images are cached by file key; a missing file gives null and nothing is cached.
   */
  public Image getIconFile(String key) {
    // If this file is already loaded use it
    Image img = (Image)_iconFiles.get(key);
    if (img != null) {
      return img;
    }
    ImageDescriptor descriptor = getImageDescriptor(key);
    if (descriptor != null) {
      img = descriptor.createImage();
      _iconFiles.put(key, img);
    }
    return img;
  }

  /**
   * Gets the image for the icon number, creating and caching it if needed.
   */
  public Image getIcon(int key) {
    // A key outside the map's range throws ArrayIndexOutOfBoundsException.
    Image img = _iconArray[key];
    if (img != null) {
      return img;
    }
    img = createIconImage(key);
    _iconArray[key] = img;
    return img;
  }

  /*
   * Gets just the raw image with the icon, loaded directly from the image
   * data when the icon has a single file.
   */
  public Image getRawIcon(int key) {
    // Shares its cache with getIcon, so whichever is called first for a key decides the cached
    // image.
    Image img = _iconArray[key];
    if (img != null) {
      return img;
    }
    img = createRawIconImage(key);
    _iconArray[key] = img;
    return img;
  }

  /**
   * Given an icon number, return an ImageDescriptor object for this icon number
   */
  public ImageDescriptor getImageDescriptor(int key) {
    return ImageDescriptor.createFromImage(getIcon(key));
  }

  /**
   * Returns the icon to use when disabled; currently the same as the normal
   * icon.
   */
  public Image getDisabledIcon(int key) {
    return getIcon(key);
  }

  private Image createIconImage(int key) {
    // Look up the list of files for this number
    String[] files = _iconNumberMap[key];

    // With one file the image is made directly; several files are layered into one composite.
    if (files.length == 1) {
      // Throws NullPointerException if the single file cannot be found.
      return getImageDescriptor(files[0]).createImage();
    }

    ImageDescriptor[] imageDescs = new ImageDescriptor[files.length];

    for (int i = 0; i < files.length; i++) {
      imageDescs[i] = getImageDescriptor(files[i]);
    }
    return new TransformCompositeImageDescriptor(imageDescs).createImage();
  }

  private Image createRawIconImage(int key) {
    // Look up the list of files for this number
    String[] files = _iconNumberMap[key];

    if (files.length == 1) {
      ImageData imageData = getImageData(files[0]);
      // Needs to run on the UI thread, because Display.getCurrent is null on other threads.
      return new Image(Display.getCurrent(), imageData);
    }
    return createIconImage(key);
  }

  private void disposeIconArray(Image[] iconArray) {
    for (int i = 0; i < iconArray.length; i++) {
      if (iconArray[i] != null) {
        iconArray[i].dispose();
      }
    }
  }

  /**
   * Disposes the icon arrays and the images cached in _iconFiles.
   */
  public void dispose() {
    for (Object img : _iconFiles.values()) {
      ((Image)img).dispose();
    }
    _iconFiles.clear();
    if (_iconArray != null) {
      disposeIconArray(_iconArray);
    }
    if (_iconArrayDisabled != null) {
      disposeIconArray(_iconArrayDisabled);
    }
  }
}
